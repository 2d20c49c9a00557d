/* Stand-in for the Kingdee Cosmic platform class kd.bos.db.tx.TX: transaction demarcation over the in-memory store; required() joins the current transaction or starts one, requiresNew() always starts one. */
package kd.bos.db.tx;

import java.util.ArrayDeque;
import java.util.Deque;

public class TX {
    private static final ThreadLocal<Deque<TXHandle>> HANDLES = ThreadLocal.withInitial(ArrayDeque::new);

    public static TXHandle required() {
        TXHandle current = HANDLES.get().peek();
        return open(current == null ? null : current.owner());
    }

    public static TXHandle requiresNew() {
        return open(null);
    }

    private static TXHandle open(TXHandle owner) {
        TXHandle handle = new TXHandle(owner);
        HANDLES.get().push(handle);
        return handle;
    }

    static void closed(TXHandle handle) {
        HANDLES.get().remove(handle);
    }
}
