package kd.sit.sitbp.common.util;

/**
 * 字符串工具
 */
public final class SITStringUtils {

    private SITStringUtils() {
    }

    /**
     * 为 null 或空串
     */
    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 两个字符串相同（均为 null 也视为相同）
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
