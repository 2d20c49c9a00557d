/* Stand-in for the Kingdee Cosmic platform class kd.bos.util.CollectionUtils: null-safe emptiness check. */
package kd.bos.util;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
