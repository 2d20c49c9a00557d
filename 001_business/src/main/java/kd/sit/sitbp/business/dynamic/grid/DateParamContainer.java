/*
 * The date-only form of the date-time container: it swaps in a date property and a date field and
 * leaves registration and field settings to the parent.
 */
package kd.sit.sitbp.business.dynamic.grid;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.DateProp;
import kd.bos.metadata.entity.commonfield.DateField;
import kd.bos.metadata.entity.commonfield.Field;

public class DateParamContainer extends DateTimeParamContainer {

    private static final long serialVersionUID = 5113458709108473366L;

    @Override
    <T extends DynamicProperty> T createProp() {
        return (T) new DateProp();
    }

    @Override
    <T extends DynamicProperty> void doRegisterProp(T prop, EntityType entityType) {
        super.doRegisterProp(prop,entityType);
    }

    @Override
    <T extends Field> T createField() {
        return (T) new DateField();
    }
    /**
     * 设置基础属性
     * @param newField
     */
    @Override
    protected <T extends Field> void setFieldProperties(T newField) {
        super.setFieldProperties(newField);
    }
}
