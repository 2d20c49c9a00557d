/*
 * A currency field container that keeps the base data container's settings but defaults the
 * referenced entity to bd_currency. It builds a currency field and a currency property, and
 * registers that property as a complex one together with its reference id.
 */
package kd.sit.sitbp.business.dynamic.grid;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.LongProp;
import kd.bos.metadata.entity.businessfield.CurrencyField;
import kd.bos.metadata.entity.commonfield.Field;

public class CurrencyFieldParamContainer extends BasedataFieldParamContainer {
    private static final long serialVersionUID = -6420678770227257035L;
    /**
     * The entity id is held in this class's own field with a currency default; the overridden
     * getter and setter read and write only this copy.
     */
    private String baseEntityId = "bd_currency";

    @Override
    public String getBaseEntityId() {
        return baseEntityId;
    }

    @Override
    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    @Override
    <T extends Field> T createField() {
        return (T) new CurrencyField();
    }


    /**
     * 设置基础属性
     * @param newField
     */
    @Override
    public <T extends Field> void setFieldProperties(T newField) {

        super.setFieldProperties(newField);

    }

    @Override
    <T extends DynamicProperty> T createProp() {
        return (T) new CurrencyProp();
    }

    @Override
    <T extends DynamicProperty> void setPropProperty(T prop) {
        super.setPropProperty(prop);
    }

    @Override
    <T extends DynamicProperty> void doRegisterProp(T prop, EntityType entityType) {

        CurrencyProp currencyProp = (CurrencyProp) prop;
        // The complex property carries the referenced currency, and its reference id property is
        // registered separately as a simple long property. The cast expects that id property to be
        // a LongProp.
        entityType.registerComplexProperty(currencyProp);
        entityType.registerSimpleProperty((LongProp) currencyProp.getRefIdProp());
    }
}
