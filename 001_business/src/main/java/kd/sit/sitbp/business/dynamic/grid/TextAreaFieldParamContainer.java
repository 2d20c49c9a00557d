/*
 * Makes a multi-line text column. The property side is the same as the text container's TextProp,
 * and the control side differs only in building a TextAreaField.
 */
package kd.sit.sitbp.business.dynamic.grid;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.TextProp;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.TextAreaField;

/**
 * <p>{@link FieldParamContainer}动态专用字段对象,
 * 对应元素模型的{@link kd.bos.entity.property.TextProp}和{@link TextAreaField}
 * </p>
 */
public class TextAreaFieldParamContainer extends TextFieldParamContainer{
    
    private static final long serialVersionUID = 5115000707588473366L;

    @Override
    <T extends DynamicProperty> T createProp() {
        return (T)new TextProp();
    }

    @Override
    <T extends DynamicProperty> void setPropProperty(T prop) {
        super.setPropProperty(prop);
    }

    @Override
    <T extends DynamicProperty> void doRegisterProp(T prop, EntityType entityType) {
        entityType.registerSimpleProperty((TextProp)prop);
    }

    @Override
    <T extends Field> T createField() {
        return (T) new TextAreaField();
    }

    @Override
    protected <T extends Field> void setFieldProperties(T field) {
        super.setFieldProperties(field);
    }

}
