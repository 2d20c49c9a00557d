/*
 * A typed reader over a form view's page cache, where each value is stored as a plain string or as
 * JSON text.
 */
package kd.sit.sitbp.common.cache;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

/**
 * 页面缓存的类型化读取，值以字符串或 JSON 存放
 */
public class SITPageCache {

    private final IPageCache pageCache;

    public SITPageCache(IFormView view) {
        this.pageCache = view.getPageCache();
    }

    /**
     * 读取并转换为指定类型，无值时返回 null
     */
    public <T> T get(String key, Class<T> type) {
        String value = pageCache.get(key);
        // A missing key yields null for any requested type.
        if (value == null) {
            return null;
        }
        // String values are returned as stored, without JSON parsing.
        if (type == String.class) {
            return type.cast(value);
        }
        // Any other type is deserialized from the JSON text with fastjson.
        return JSON.parseObject(value, type);
    }
}
