/*
 * Per-thread key-value store in which each thread gets its own HashMap, so a value set on one
 * thread is never seen by another. An entry stays until remove is called.
 */
package kd.sit.sitbp.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 当前线程的全局参数
 */
public final class GlobalParam {

    private static final ThreadLocal<Map<String, Object>> PARAMS = ThreadLocal.withInitial(HashMap::new);

    private GlobalParam() {
    }

    public static void set(String key, Object value) {
        PARAMS.get().put(key, value);
    }

    public static void remove(String key) {
        PARAMS.get().remove(key);
    }

    /**
     * Returns defaultValue only when the key is absent, so a key set to null gives null.
     */
    public static Object getOrDefault(String key, Object defaultValue) {
        return PARAMS.get().getOrDefault(key, defaultValue);
    }
}
