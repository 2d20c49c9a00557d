/*
 * Makes a single-line text column. A TextProp gets a maximum length and a non-null default and is
 * registered as a simple property on the entity. A TextField gets the same length and an edit
 * style.
 */
package kd.sit.sitbp.business.dynamic.grid;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.TextProp;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.TextField;

/**
 * <p>{@link FieldParamContainer}动态专用字段对象,
 * 对应元素模型的{@link kd.bos.entity.property.TextProp}和{@link TextField}
 * </p>
 */
public class TextFieldParamContainer extends FieldParamContainer{
    
    private static final long serialVersionUID = 5115000709108473366L;

    /**
     * Defaults to 50, and the same value goes to both the property and the field unless set to 0.
     */
    private int maxLength = 50;

    private int editStyle ;//录入方式

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public int getEditStyle() {
        return editStyle;
    }

    public void setEditStyle(int editStyle) {
        this.editStyle = editStyle;
    }

    @Override
    <T extends DynamicProperty> T createProp() {
        return (T)new TextProp();
    }

    @Override
    <T extends DynamicProperty> void setPropProperty(T prop) {

        TextProp textProp = (TextProp)prop;
        textProp.setMaxLenth(maxLength == 0? 50: maxLength);
        textProp.setDefaultValue(this.getDefValue() == null ? "" : this.getDefValue());
    }

    @Override
    <T extends DynamicProperty> void doRegisterProp(T prop, EntityType entityType) {
        entityType.registerSimpleProperty((TextProp)prop);
    }

    @Override
    <T extends Field> T createField() {
        return (T) new TextField();
    }

    @Override
    protected <T extends Field> void setFieldProperties(T field) {
        super.setFieldProperties(field);
        TextField textField = (TextField)field;
        textField.setMaxLength(maxLength);
        textField.setEditStyle(editStyle);
    }

}
