/* Stand-in for the Kingdee Cosmic platform class kd.bos.mvc.SessionManager: the current session's open pages, by page id, as registered by the caller. */
package kd.bos.mvc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.FormShowParameter;

public class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();

    private final Map<String, FormShowParameter> pages = new ConcurrentHashMap<>();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    // 登记一个已打开的页面
    public void put(String pageId, FormShowParameter parameter) {
        pages.put(pageId, parameter);
    }

    public FormShowParameter getFormShowParameter(String pageId) {
        return pageId == null ? null : pages.get(pageId);
    }
}
