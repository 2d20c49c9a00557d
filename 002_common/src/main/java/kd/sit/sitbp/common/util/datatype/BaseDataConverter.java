package kd.sit.sitbp.common.util.datatype;

import com.alibaba.fastjson.util.TypeUtils;

import java.math.BigDecimal;

/**
 * 基础数据类型转换
 */
public final class BaseDataConverter {

    private BaseDataConverter() {
    }

    /**
     * 转换为指定类型，值为空或无法转换时返回默认值
     */
    public static <T> T convert(Object value, Class<T> type, T defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        if (type.isInstance(value)) {
            return type.cast(value);
        }
        if (type == String.class) {
            return type.cast(toString(value));
        }
        if (type == Boolean.class) {
            Boolean bool = toBoolean(value);
            return bool == null ? defaultValue : type.cast(bool);
        }
        try {
            T result = TypeUtils.castToJavaBean(value, type);
            return result == null ? defaultValue : result;
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    /**
     * 转换为字符串，空值返回 null，数值不用科学计数法
     */
    public static String toString(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        return String.valueOf(value);
    }

    // 数值非 0 为真；字符串 true/1 为真，false/0 为假
    private static Boolean toBoolean(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        String str = value.toString().trim();
        if ("true".equalsIgnoreCase(str) || "1".equals(str)) {
            return Boolean.TRUE;
        }
        if ("false".equalsIgnoreCase(str) || "0".equals(str)) {
            return Boolean.FALSE;
        }
        return null;
    }
}
