/* Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.ComboProp: a combo (drop-down) field, value a String; not a TextProp. */
package kd.bos.entity.property;

import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class ComboProp extends DynamicSimpleProperty {
    private List<?> comboItems;

    public void setComboItems(List<?> comboItems) {
        this.comboItems = comboItems;
    }

    public Object getDefValue() {
        return getDefaultValue();
    }

    @Override
    public Class<?> getPropertyType() {
        return String.class;
    }
}
