/* Stand-in for the Kingdee Cosmic platform class kd.bos.id.IDService: hands out fresh unique long ids from an in-memory counter. */
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

public class IDService {
    private static final IDService INSTANCE = new IDService();

    private final AtomicLong next = new AtomicLong(1_000_000_000_000L);

    public static IDService get() {
        return INSTANCE;
    }

    public long[] genLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = next.incrementAndGet();
        }
        return ids;
    }
}
