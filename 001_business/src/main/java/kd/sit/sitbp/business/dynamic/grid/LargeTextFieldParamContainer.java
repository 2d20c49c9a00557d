/*
 * Makes a large-text column: a LargeTextProp registered as a simple property, and a LargeTextField
 * that keeps the text container's length and edit-style settings and adds an editing mode.
 */
package kd.sit.sitbp.business.dynamic.grid;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.LargeTextField;

/**
 * <p>{@link FieldParamContainer}动态专用字段对象,
 * 对应元素模型的{@link kd.bos.entity.property.LargeTextProp}和{@link LargeTextField}
 * </p>
 */
public class LargeTextFieldParamContainer extends TextFieldParamContainer{
    
    private static final long serialVersionUID = 5115033709108473366L;
    /**
     * 编辑模式, 取值范围 summary | detail
     */
    private String editingMode = "summary";

    @Override
    <T extends DynamicProperty> T createProp() {
        return (T)new LargeTextProp();
    }

    @Override
    <T extends DynamicProperty> void setPropProperty(T prop) {

        LargeTextProp largeTextProp = (LargeTextProp)prop;
        largeTextProp.setDefaultValue(this.getDefValue() == null ? "" : this.getDefValue());
    }

    @Override
    <T extends DynamicProperty> void doRegisterProp(T prop, EntityType entityType) {
        entityType.registerSimpleProperty((LargeTextProp) prop);
    }

    @Override
    <T extends Field> T createField() {
        return (T) new LargeTextField();
    }

    @Override
    protected <T extends Field> void setFieldProperties(T field) {
        // super casts to TextField and sets maxLength and editStyle, and this method then casts to
        // LargeTextField for the editing mode.
        super.setFieldProperties(field);
        LargeTextField largeTextField = (LargeTextField) field;
        largeTextField.setEditingMode(this.editingMode);
    }
}
