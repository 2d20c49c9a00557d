/* Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.LongProp: a long field (value a Long); also the "<field>_id" companion of a basedata field. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class LongProp extends DynamicSimpleProperty {

    @Override
    public Class<?> getPropertyType() {
        return Long.class;
    }
}
