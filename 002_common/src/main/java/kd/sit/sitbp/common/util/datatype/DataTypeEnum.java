package kd.sit.sitbp.common.util.datatype;

/**
 * 列表/导出使用的 Java 值类型（不是 hbp 公式的 DataTypeEnum）
 */
public enum DataTypeEnum {

    /**
     * DATE and LOCAL_DATE both carry java.util.Date values.
     */
    STRING,
    LONG,
    INTEGER,
    BIG_DECIMAL,
    BOOLEAN,
    // 日期时间
    DATE,
    // 日期（取值为 java.util.Date）
    LOCAL_DATE
}
