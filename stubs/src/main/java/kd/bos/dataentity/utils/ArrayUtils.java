/* Stand-in for the Kingdee Cosmic platform class kd.bos.dataentity.utils.ArrayUtils: array checks. */
package kd.bos.dataentity.utils;

public class ArrayUtils {

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
