/*
 * Converts a Date into a yyyyMM integer.
 */
package kd.sit.sitbp.common.util;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public final class SitDateUtil {

    private SitDateUtil() {
    }

    /**
     * 日期所在年月，yyyyMM 形式的整数（如 202401）；日期为空时返回 0
     */
    public static int toYearMonth(Date date) {
        if (date == null) {
            return 0;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.MONTH counts from 0, hence +1: 15 January 2024 gives 2024*100 + 0 + 1 = 202401,
        // read in the default time zone.
        return calendar.get(Calendar.YEAR) * 100 + calendar.get(Calendar.MONTH) + 1;
    }
}
