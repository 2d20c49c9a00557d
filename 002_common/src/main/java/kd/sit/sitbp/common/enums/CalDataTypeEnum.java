/*
 * Maps each tax item data type id, from 1 to 6, to the formula engine's data type. An id that is
 * null or unknown maps to text.
 */
package kd.sit.sitbp.common.enums;

import kd.hr.hbp.business.service.formula.enums.DataTypeEnum;

/**
 * 个税项目数据类型（基础资料id）与公式数据类型的对应
 */
public enum CalDataTypeEnum {

    TEXT(1L, DataTypeEnum.TEXT),
    NUM(2L, DataTypeEnum.NUM),
    INT(3L, DataTypeEnum.INT),
    MONEY(4L, DataTypeEnum.MONEY),
    DATE(5L, DataTypeEnum.DATE),
    BOOLEAN(6L, DataTypeEnum.BOOLEAN);

    private final long id;
    private final DataTypeEnum dataType;

    CalDataTypeEnum(long id, DataTypeEnum dataType) {
        this.id = id;
        this.dataType = dataType;
    }

    /**
     * 按数据类型id取公式数据类型，未知的按文本处理
     */
    public static DataTypeEnum getEnumById(Long datatypeId) {
        for (CalDataTypeEnum value : values()) {
            // The null check comes first because value.id == datatypeId unboxes the Long, which
            // would throw on null.
            if (datatypeId != null && value.id == datatypeId) {
                return value.dataType;
            }
        }
        // An id that is null or unmatched, such as 7, falls back to TEXT.
        return DataTypeEnum.TEXT;
    }
}
