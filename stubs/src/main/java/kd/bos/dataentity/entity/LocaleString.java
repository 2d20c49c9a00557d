/* Stand-in for the Kingdee Cosmic platform class kd.bos.dataentity.entity.LocaleString: a multilang text keyed by language name ("zh_CN"); its value and toString() are the text of the current language. */
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.lang.Lang;

public class LocaleString extends HashMap<String, String> implements ILocaleString {
    private static final long serialVersionUID = 1L;

    public LocaleString() {
    }

    public LocaleString(String text) {
        put(Lang.get().name(), text);
    }

    public static LocaleString fromMap(Map<String, ?> map) {
        LocaleString text = new LocaleString();
        if (map != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                if (entry.getValue() != null) {
                    text.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        return text;
    }

    // 当前语言的文本，缺失时依次取中文、任一非空值
    @Override
    public String getLocaleValue() {
        String text = get(Lang.get().name());
        if (text == null || text.isEmpty()) {
            text = get(Lang.zh_CN.name());
        }
        if (text == null || text.isEmpty()) {
            for (String value : values()) {
                if (value != null && !value.isEmpty()) {
                    return value;
                }
            }
        }
        return text;
    }

    @Override
    public String toString() {
        String text = getLocaleValue();
        return text == null ? "" : text;
    }
}
