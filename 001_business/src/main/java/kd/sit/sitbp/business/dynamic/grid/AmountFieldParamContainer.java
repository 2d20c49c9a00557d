/*
 * Describes an amount column whose value is tied to a currency field. It builds on the decimal
 * container by overriding its hooks so that the runtime property is an AmountProp linked by name
 * to the currency field. The designer field it creates is an SITAmountField that gets the currency
 * key, precision, scale, data scope and a precision type.
 */
package kd.sit.sitbp.business.dynamic.grid;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.AmountProp;
import kd.bos.metadata.entity.commonfield.Field;
import kd.sit.sitbp.business.dynamic.field.SITAmountField;

public class AmountFieldParamContainer extends DecimalFieldParamContainer {
    private static final long serialVersionUID = -4983530071461729812L;

    /**
     * Property name of the currency field that controls this amount; it is set on both the runtime
     * property and the designer field.
     */
    private String currencyFieldId;

    /**
     * Kept as text and only turned into a number when the field is built.
     */
    private String amountPrecisionType;

    public String getCurrencyFieldId() {
        return currencyFieldId;
    }

    public void setCurrencyFieldId(String currencyFieldId) {
        this.currencyFieldId = currencyFieldId;
    }

    public String getAmountPrecisionType() {
        return amountPrecisionType;
    }

    public void setAmountPrecisionType(String amountPrecisionType) {
        this.amountPrecisionType = amountPrecisionType;
    }

    @Override
    <T extends DynamicProperty> T createProp() {
        return (T) new AmountProp();
    }

    @Override
    <T extends DynamicProperty> void doRegisterProp(T prop, EntityType entityType) {
        // The cast holds only for props made by createProp, which always returns an AmountProp.
        entityType.registerSimpleProperty((AmountProp) prop);
    }

    @Override
    <T extends DynamicProperty> void setPropProperty(T prop) {
        // The parent's settings are applied first, and then the amount's control property is
        // pointed at the currency field.
        super.setPropProperty(prop);
        AmountProp amountProp  = (AmountProp) prop;
        amountProp.setControlPropName(currencyFieldId);
    }


    @Override
    <T extends Field> T createField() {
        return (T) new SITAmountField();
    }

    /**
     * 设置基础属性
     * @param newField
     */
    @Override
    public <T extends Field> void setFieldProperties(T newField) {
        super.setFieldProperties(newField);
        SITAmountField amountField  = (SITAmountField) newField;
        amountField.setEntityMetadata(getEntityMetadata());
        amountField.setCurrencyFieldKey(getCurrencyFieldId());
        amountField.setPrecision(getPrecision());
        amountField.setScale(getScale());
        amountField.setDataScope(getDataScope());
        // When no type is set the value is 2; for example "4" becomes 4. Text that is not a whole
        // number makes parseInt throw NumberFormatException.
        amountField.setAmountPrecisionType(amountPrecisionType == null ? 2 : Integer.parseInt(amountPrecisionType));

    }

}
