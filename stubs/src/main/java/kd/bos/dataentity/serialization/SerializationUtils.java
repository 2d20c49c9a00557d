/* Stand-in for the Kingdee Cosmic platform class kd.bos.dataentity.serialization.SerializationUtils: JSON (de)serialisation through fastjson. */
package kd.bos.dataentity.serialization;

import java.util.List;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {

    // 小整数解析为 Integer；空串/null 得 null
    public static <T> T fromJsonString(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> fromJsonStringToList(String json, Class<?> elementType) {
        return (List<T>) JSON.parseArray(json, elementType);
    }
}
