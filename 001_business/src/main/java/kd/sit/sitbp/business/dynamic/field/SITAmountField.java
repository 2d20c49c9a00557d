/*
 * Amount field metadata whose editor description names the field that supplies its currency and
 * also carries the number type, precision and scale.
 */
package kd.sit.sitbp.business.dynamic.field;

import java.util.Map;

import kd.bos.metadata.entity.businessfield.AmountField;

public class  SITAmountField extends AmountField {

    private static final long serialVersionUID = 1294947160770516921L;


    private String currencyFieldKey;

    public String getCurrencyFieldKey() {
        return currencyFieldKey;
    }

    public void setCurrencyFieldKey(String currencyFieldKey) {
        this.currencyFieldKey = currencyFieldKey;
    }

    @Override
    public Map<String, Object> createEditor() {
        Map<String, Object> editor = super.createEditor();
        // A set currency field key is written lowercased under "sf"; without one, the editor falls
        // back to the main-currency marker.
        if (currencyFieldKey != null){
            editor.put("sf", currencyFieldKey.toLowerCase());
        } else {
            editor.put("sf", "_MainCurrency_");
        }
        editor.put("nt", "amount");
        // This class extends AmountField, so the check passes and precision and scale are added
        // under "pc" and "sc".
        if (AmountField.class.isAssignableFrom(this.getClass())) {
            editor.put("pc", getPrecision());

            editor.put("sc", getScale());
        }
        return editor;
    }
}
