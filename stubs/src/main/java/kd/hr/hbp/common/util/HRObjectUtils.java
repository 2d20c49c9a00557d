/* Stand-in for the HR base platform class kd.hr.hbp.common.util.HRObjectUtils: null-safe emptiness check of any value. */
package kd.hr.hbp.common.util;

import kd.bos.dataentity.utils.ObjectUtils;

public class HRObjectUtils {

    public static boolean isEmpty(Object obj) {
        return ObjectUtils.isEmpty(obj);
    }
}
