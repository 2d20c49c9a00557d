/*
 * A parameter container for a dropdown field in a dynamic grid, holding a default code and an
 * ordered list of code-to-name pairs. The same list feeds both the runtime property, as value map
 * items, and the design-time field, as combo items numbered by list position. Items must therefore
 * be added before either the property or the field is built.
 */
package kd.sit.sitbp.business.dynamic.grid;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.xdb.util.Pair;

public class ComboFieldParamContainer extends FieldParamContainer {

    private static final long serialVersionUID = 5115000709108473366L;

    private String defValue;
    /**
     * 映射关系
     * key：编码
     * value：名称
     */
    private List<Pair<String, String>> items = new ArrayList<>();

    @Override
    public String getDefValue() {
        return defValue;
    }

    public void setDefValue(String defValue) {
        this.defValue = defValue;
    }

    /**
     * 动态添加映射
     */
    public boolean addItems(Pair<String,String>... comboItems) {
        // Pairs are appended in argument order with no duplicate check, and the method always
        // returns true.
        for (Pair<String,String> comboItem : comboItems) {
            items.add( comboItem);
        }
        return true;
    }
    @Override
    <T extends DynamicProperty> T createProp() {
        return (T) new ComboProp();
    }

    @Override
    <T extends DynamicProperty> void setPropProperty(T prop) {
        ComboProp comboProp = (ComboProp) prop;
        // Each pair becomes a value map item built from the pair's code and its name wrapped in a
        // LocaleString, keeping list order.
        List<ValueMapItem> mapItems= items.stream().map(ele -> new ValueMapItem("",ele.getKey(), new LocaleString(ele.getValue()))).collect(Collectors.toList());
        comboProp.setComboItems(mapItems);
    }

    @Override
    <T extends DynamicProperty> void doRegisterProp(T prop, EntityType entityType) {
        // A combo value is registered as a simple property on the entity type.
        entityType.registerSimpleProperty((ComboProp) prop);
    }

    @Override
    <T extends Field> T createField() {
        return (T) new ComboField();
    }

    @Override
    protected <T extends Field> void setFieldProperties(T field) {
        super.setFieldProperties(field);
        ComboField comboField = (ComboField) field;
        // The sequence number is the list index. For pairs (A, x) and (B, y), item 0 is built from
        // name x and code A, and item 1 from name y and code B. The field also receives the entity
        // metadata and the default code.
        for (int i = 0; i < items.size(); i++) {
            Pair<String, String> pair = items.get(i);
            ComboItem item = new ComboItem(i, new LocaleString(pair.getValue()), pair.getKey());
            comboField.getItems().add(item);
        }
        comboField.setEntityMetadata(getEntityMetadata());
        comboField.setDefValue(defValue);
    }
}
