/* Stand-in for the Kingdee Cosmic platform class kd.bos.context.RequestContext: the current thread's user, org, account and language, set with plain setters. */
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {

    // 新线程继承父线程上下文的副本
    private static final ThreadLocal<RequestContext> CURRENT = new InheritableThreadLocal<RequestContext>() {
        @Override
        protected RequestContext initialValue() {
            return new RequestContext();
        }

        @Override
        protected RequestContext childValue(RequestContext parent) {
            return parent.copy();
        }
    };

    private long currUserId;
    private long orgId;
    private String accountId;
    private Lang lang = Lang.zh_CN;

    public static RequestContext get() {
        return CURRENT.get();
    }

    public static void set(RequestContext context) {
        CURRENT.set(context == null ? new RequestContext() : context);
    }

    public static RequestContext copyAndSet(RequestContext context) {
        RequestContext copy = context == null ? new RequestContext() : context.copy();
        CURRENT.set(copy);
        return copy;
    }

    private RequestContext copy() {
        RequestContext copy = new RequestContext();
        copy.currUserId = currUserId;
        copy.orgId = orgId;
        copy.accountId = accountId;
        copy.lang = lang;
        return copy;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public Lang getLang() {
        return lang;
    }

    public void setLang(Lang lang) {
        this.lang = lang == null ? Lang.zh_CN : lang;
    }
}
