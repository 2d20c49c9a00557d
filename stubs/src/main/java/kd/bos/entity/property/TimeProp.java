/* Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.TimeProp: a time field (value a java.util.Date here). */
package kd.bos.entity.property;

import java.util.Date;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class TimeProp extends DynamicSimpleProperty {

    @Override
    public Class<?> getPropertyType() {
        return Date.class;
    }
}
