/*
 * Static conversions for loosely typed values. convert checks in order for null, an existing
 * instance, String, Boolean and finally fastjson's TypeUtils, falling back to the default on
 * failure. getValueByProp walks a dotted path through DynamicObject, Map and JavaBean getters.
 * mainClassOf maps data type names to Java classes.
 */
package kd.sit.sitbp.common.util.datatype;

import com.alibaba.fastjson.util.TypeUtils;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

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
        // Only the wrapper Boolean.class matches here, so a primitive boolean.class target falls
        // through to TypeUtils. A value toBoolean cannot read, such as "yes", yields the default.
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
        // Only BigDecimal gets plain form: new BigDecimal("1E+3") gives "1000", while a Double
        // such as 1.0E10 keeps the form String.valueOf gives it.
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        return String.valueOf(value);
    }

    /**
     * 转换为指定类型，值为空或无法转换时返回 null
     */
    public static <T> T convert(Object value, Class<T> type) {
        return convert(value, type, null);
    }

    /**
     * 按属性路径取值：DynamicObject 按其路径取值，Map 取键，其他对象取 getter；"a.b" 逐级取值
     */
    public static Object getValueByProp(Object data, String prop) {
        if (data == null || prop == null || prop.isEmpty()) {
            return null;
        }
        if (data instanceof DynamicObject) {
            // A DynamicObject receives the whole prop, dots included, and resolves the path
            // itself.
            return ((DynamicObject) data).get(prop);
        }
        // A Map key that contains a dot is tried literally before the path is split.
        if (data instanceof Map && ((Map<?, ?>) data).containsKey(prop)) {
            return ((Map<?, ?>) data).get(prop);
        }
        int dot = prop.indexOf('.');
        String head = dot < 0 ? prop : prop.substring(0, dot);
        // Example: for a Map holding "a" mapped to a bean with getB(), "a.b" reads "a" from the
        // map, then recurses with "b" and calls the getter. A null intermediate makes the
        // recursion return null, and failures in readProperty propagate as
        // IllegalArgumentException.
        Object value = data instanceof Map ? ((Map<?, ?>) data).get(head) : readProperty(data, head);
        return dot < 0 ? value : getValueByProp(value, prop.substring(dot + 1));
    }

    /**
     * 数据类型名（DataTypeEnum 名称）对应的 Java 类型，未知时为 String
     */
    public static Class<?> mainClassOf(String dataType) {
        if (dataType == null) {
            return String.class;
        }
        switch (dataType) {
            case "DATE":
            // Both date names map to java.util.Date. Matching is case-sensitive, so "date" falls
            // to String.
            case "DATE_TIME":
                return Date.class;
            case "LOCAL_DATE":
                return LocalDate.class;
            case "LOCAL_DATE_TIME":
                return LocalDateTime.class;
            case "LONG":
                return Long.class;
            case "INTEGER":
                return Integer.class;
            case "SHORT":
                return Short.class;
            case "DOUBLE":
                return Double.class;
            case "BIG_DECIMAL":
                return BigDecimal.class;
            case "BOOLEAN":
                return Boolean.class;
            default:
                return String.class;
        }
    }

    // 读取 JavaBean 属性，没有该属性时返回 null
    private static Object readProperty(Object bean, String name) {
        try {
            for (PropertyDescriptor pd : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors()) {
                if (pd.getName().equals(name) && pd.getReadMethod() != null) {
                    return pd.getReadMethod().invoke(bean);
                }
            }
            return null;
        } catch (IntrospectionException | ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot read " + name + " of " + bean.getClass().getName(), e);
        }
    }

    // 数值非 0 为真；字符串 true/1 为真，false/0 为假
    private static Boolean toBoolean(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        String str = value.toString().trim();
        // Strings are trimmed and true/false are compared ignoring case, so " TRUE " is true. Any
        // non-zero number, even 0.5, is true above.
        if ("true".equalsIgnoreCase(str) || "1".equals(str)) {
            return Boolean.TRUE;
        }
        if ("false".equalsIgnoreCase(str) || "0".equals(str)) {
            return Boolean.FALSE;
        }
        return null;
    }
}
