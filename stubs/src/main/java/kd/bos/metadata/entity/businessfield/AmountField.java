/* Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.entity.businessfield.AmountField: a design-time amount field, a DecimalField with a precision type. */
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.commonfield.DecimalField;

public class AmountField extends DecimalField {
    private int amountPrecisionType;

    public void setAmountPrecisionType(int amountPrecisionType) {
        this.amountPrecisionType = amountPrecisionType;
    }
}
