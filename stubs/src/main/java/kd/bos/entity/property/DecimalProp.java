/* Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.DecimalProp: a decimal field (value a BigDecimal, ZERO by default unless null is enabled). */
package kd.bos.entity.property;

import java.math.BigDecimal;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class DecimalProp extends DynamicSimpleProperty {
    private int precision;
    private int scale;
    private String controlPropName;
    private boolean enableNull;

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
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

    @Override
    public Class<?> getPropertyType() {
        return BigDecimal.class;
    }
}
