/*
 * Carries the settings of a decimal grid column and turns them into a DecimalProp, registered as a
 * simple property of an EntityType, and a DecimalField for the design-time metadata. Precision,
 * scale and enableNull reach both targets. zeroShow and dataScope reach only the field, and
 * controlPropName reaches only the property.
 */
package kd.sit.sitbp.business.dynamic.grid;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.DecimalProp;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;

public class DecimalFieldParamContainer extends FieldParamContainer{

    private static final long serialVersionUID = -6124422864113008240L;
    
    /**
     * Defaults of 15 and 2 apply unless the setters change them, and the same pair is copied to
     * both the field and the property.
     */
    private int precision = 15;
    
    private int scale = 2;
    
    /**
     * 零值显示
     */
    private boolean zeroShow = true;

    private String dataScope;

    private String controlPropName;

    /**
     * 是否允许空值
     */
    private boolean enableNull;

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public boolean isZeroShow() {
        return zeroShow;
    }

    public void setZeroShow(boolean zeroShow) {
        this.zeroShow = zeroShow;
    }

    public String getDataScope() {
        return dataScope;
    }

    public void setDataScope(String dataScope) {
        this.dataScope = dataScope;
    }

    public String getControlPropName() {
        return controlPropName;
    }

    public void setControlPropName(String controlPropName) {
        this.controlPropName = controlPropName;
    }

    public boolean isEnableNull() {
        return enableNull;
    }

    public void setEnableNull(boolean enableNull) {
        this.enableNull = enableNull;
    }

    @SuppressWarnings("unchecked")
    @Override
    <T extends DynamicProperty> T createProp() {
        return (T) new DecimalProp();
    }

    @Override
    <T extends DynamicProperty> void doRegisterProp(T prop, EntityType entityType) {
        // The cast to DecimalProp assumes the prop came from createProp.
        entityType.registerSimpleProperty((DecimalProp) prop);
    }

    @SuppressWarnings("unchecked")
    @Override
    <T extends Field> T createField() {
        return (T) new DecimalField();
    }

    @Override
    public <T extends Field> void setFieldProperties(T field) {
        super.setFieldProperties(field);
        DecimalField decimalField = (DecimalField) field;
        decimalField.setZeroShow(zeroShow);
        decimalField.setScale(scale);
        decimalField.setPrecision(precision);
        decimalField.setEnableNull(enableNull);
        // Clears any default value the superclass call above may have set, so a decimal field
        // built here never carries one.
        decimalField.setDefValue(null);
        decimalField.setDataScope(dataScope);
    }

    @Override
    <T extends DynamicProperty> void setPropProperty(T prop) {
        // Unlike setFieldProperties, this does not call the superclass version, so only the four
        // decimal settings below are applied to the property here.
        DecimalProp decimalProp = (DecimalProp) prop;
        decimalProp.setPrecision(precision);
        decimalProp.setScale(scale);
        decimalProp.setControlPropName(controlPropName);
        decimalProp.setEnableNull(enableNull);
    }
    
    
}
