/*
 * Parses a date string in one of two fixed patterns.
 */
package kd.sit.sitbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期时间工具
 */
public final class SITDateTimeUtils {

    private SITDateTimeUtils() {
    }

    /**
     * 解析 yyyy-MM-dd HH:mm:ss 或 yyyy-MM-dd 形式的日期
     */
    public static Date parseDate(String text) throws ParseException {
        String value = text.trim();
        // The pattern is chosen by trimmed length: "2024-01-05" (10 chars) uses the date pattern,
        // and "2024-01-05 08:30:00" (19) uses the date-time one.
        SimpleDateFormat format = new SimpleDateFormat(value.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd");
        // Strict parsing rejects out-of-range fields such as month 13 with a ParseException.
        format.setLenient(false);
        return format.parse(value);
    }
}
