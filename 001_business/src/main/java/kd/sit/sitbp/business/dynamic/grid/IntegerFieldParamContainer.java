/*
 * Supplies IntegerProp and IntegerField for an integer column. Property setup and registration are
 * delegated to the inherited decimal container.
 */
package kd.sit.sitbp.business.dynamic.grid;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.IntegerProp;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.IntegerField;

/**
 * <p>{@link kd.bos.entity.property.IntegerProp}对应适配{@link IntegerFieldParamContainer}
 */
public class IntegerFieldParamContainer extends DecimalFieldParamContainer{

    private static final long serialVersionUID = 5895280342215420293L;

    @Override
    <T extends DynamicProperty> T createProp() {
        return (T)new IntegerProp();
    }

    /**
     * Adds nothing of its own, so the property settings are exactly those of the decimal
     * container.
     */
    @Override
    <T extends DynamicProperty> void setPropProperty(T prop) {
        super.setPropProperty(prop);
    }

    @Override
    <T extends Field> T createField() {
        return (T)new IntegerField();
    }
}
