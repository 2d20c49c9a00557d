/* Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.entity.commonfield.DecimalField: a design-time decimal field (precision, scale, zero display, null allowed, value range). */
package kd.bos.metadata.entity.commonfield;

import kd.bos.entity.property.DecimalProp;

public class DecimalField extends Field<DecimalProp> {
    private int precision;
    private int scale;
    private boolean zeroShow;
    private boolean enableNull;
    private String dataScope;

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

    public void setZeroShow(boolean zeroShow) {
        this.zeroShow = zeroShow;
    }

    public void setEnableNull(boolean enableNull) {
        this.enableNull = enableNull;
    }

    public void setDataScope(String dataScope) {
        this.dataScope = dataScope;
    }
}
