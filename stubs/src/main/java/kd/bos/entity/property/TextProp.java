/* Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.TextProp: a text field (value a String). */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class TextProp extends DynamicSimpleProperty {
    private int maxLenth;

    public int getMaxLenth() {
        return maxLenth;
    }

    public void setMaxLenth(int maxLenth) {
        this.maxLenth = maxLenth;
    }

    @Override
    public Class<?> getPropertyType() {
        return String.class;
    }
}
