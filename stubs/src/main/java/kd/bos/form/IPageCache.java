/* Stand-in for the Kingdee Cosmic platform interface kd.bos.form.IPageCache: a per-page string cache. */
package kd.bos.form;

public interface IPageCache {

    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
