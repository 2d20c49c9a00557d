/* Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.BooleanProp: a check-box field (value a Boolean). */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class BooleanProp extends DynamicSimpleProperty {

    @Override
    public Class<?> getPropertyType() {
        return Boolean.class;
    }
}
