/* Stand-in for the Kingdee Cosmic platform class kd.bos.context.OperationContext: the current thread's operation context, a plain holder passed on to pool threads. */
package kd.bos.context;

public class OperationContext {

    private static final ThreadLocal<OperationContext> CURRENT = ThreadLocal.withInitial(OperationContext::new);

    public static OperationContext get() {
        return CURRENT.get();
    }

    public static void set(OperationContext context) {
        CURRENT.set(context == null ? new OperationContext() : context);
    }
}
