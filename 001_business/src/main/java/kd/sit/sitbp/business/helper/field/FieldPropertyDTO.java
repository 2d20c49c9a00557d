/*
 * Holds one requested field path and the facts resolved about it, then reads that field's value
 * from an entity row. SpecialFieldTypeHelper creates it with the trimmed key, fills in the segment
 * chain, the validity and base-data flags and the data type, and may append ".id" to fieldKey.
 * getData reads by fieldKey with the accessor that matches dataType, so the type should be
 * resolved before reading.
 */
package kd.sit.sitbp.business.helper.field;

import java.math.BigDecimal;
import java.util.LinkedList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sit.sitbp.common.util.datatype.DataTypeEnum;

public class FieldPropertyDTO {
    private String srcFieldKey;
    private String fieldKey;
    private DataTypeEnum dataType;
    /**
     * Path segments still to resolve. The helper removes segments as it walks into base-data
     * types, so after resolution this holds the last segment, or "id".
     */
    private LinkedList<String> fieldKeyLinked;
    /**
     * Starts true and is set false when any segment cannot be resolved. Invalid DTOs stay in the
     * helper's result list, so callers must check this flag.
     */
    private boolean isValidField = true;
    private boolean isBaseType = false;

    public FieldPropertyDTO(String srcFieldKey) {
        this.srcFieldKey = srcFieldKey;
        this.fieldKey = srcFieldKey;
    }

    public String getSrcFieldKey() {
        return srcFieldKey;
    }

    public void setSrcFieldKey(String srcFieldKey) {
        this.srcFieldKey = srcFieldKey;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public DataTypeEnum getDataType() {
        return dataType;
    }

    public void setDataType(DataTypeEnum dataType) {
        this.dataType = dataType;
    }

    public LinkedList<String> getFieldKeyLinked() {
        return fieldKeyLinked;
    }

    public void setFieldKeyLinked(LinkedList<String> fieldKeyLinked) {
        this.fieldKeyLinked = fieldKeyLinked;
    }

    public boolean isValidField() {
        return isValidField;
    }

    public void setValidField(boolean validField) {
        isValidField = validField;
    }

    public boolean isBaseType() {
        return isBaseType;
    }

    public void setBaseType(boolean baseType) {
        isBaseType = baseType;
    }

    /**
     * Picks the typed accessor by dataType, and a null or unmatched type falls through to the
     * untyped get.
     */
    public Object getData(DynamicObject infoDy) {
        Object value;
        if (dataType == DataTypeEnum.BIG_DECIMAL) {
            BigDecimal bigDecimalVal = infoDy.getBigDecimal(fieldKey);
            value = bigDecimalVal;
            // A zero at any scale, such as 0.00, is replaced by BigDecimal.ZERO, so zeros of
            // different scales become equal under equals.
            if (BigDecimal.ZERO.compareTo(bigDecimalVal) == 0) {
                value = BigDecimal.ZERO;
            }
        } else if (dataType == DataTypeEnum.STRING) {
            value = infoDy.getString(fieldKey);
        } else if (dataType == DataTypeEnum.LONG) {
            value = infoDy.getLong(fieldKey);
        } else if (dataType == DataTypeEnum.INTEGER) {
            value = infoDy.getInt(fieldKey);
        } else if (dataType == DataTypeEnum.LOCAL_DATE) {
            value = infoDy.getDate(fieldKey);
        } else if (dataType == DataTypeEnum.BOOLEAN) {
            value = infoDy.getBoolean(fieldKey);
        } else {
            value = infoDy.get(fieldKey);
        }
        return value;
    }
}
