/* Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.entity.commonfield.ComboField: a design-time combo (drop-down) field holding its items. */
package kd.bos.metadata.entity.commonfield;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.property.ComboProp;

public class ComboField extends Field<ComboProp> {
    private final List<ComboItem> items = new ArrayList<>();

    public List<ComboItem> getItems() {
        return items;
    }
}
