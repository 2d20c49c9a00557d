/* Stand-in for the Kingdee Cosmic platform enum kd.bos.lang.Lang: the supported languages; get() is the current thread's language. */
package kd.bos.lang;

import kd.bos.context.RequestContext;

public enum Lang {
    zh_CN, en_US, zh_TW;

    public static Lang get() {
        return RequestContext.get().getLang();
    }
}
