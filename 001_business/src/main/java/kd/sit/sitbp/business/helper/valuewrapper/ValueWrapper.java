/*
 * Formats a value into a MessageFormat pattern and converts the resulting text to the requested
 * type.
 */
package kd.sit.sitbp.business.helper.valuewrapper;

import java.text.MessageFormat;

import kd.sit.sitbp.common.util.datatype.BaseDataConverter;

/**
 * 按格式包装取值，如标题 "*{0}" 标记必填列，内容 "{0}%"
 */
public final class ValueWrapper {

    private ValueWrapper() {
    }

    // 值以字符串代入格式中的 {0}，再转为目标类型；值为空时返回 null
    public static <T> T wrapWith(Object value, Class<T> targetType, String wrapper) {
        if (value == null) {
            return null;
        }
        // MessageFormat treats single quotes as escapes, so the pattern "'{0}'" prints {0}
        // literally; value text "5" with "{0}%" gives "5%".
        String wrapped = MessageFormat.format(wrapper, BaseDataConverter.toString(value));
        return BaseDataConverter.convert(wrapped, targetType);
    }
}
