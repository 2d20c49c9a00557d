/* Stand-in for the Kingdee Cosmic platform class kd.bos.orm.util.StringUtils: null-safe string checks and whitespace trimming. */
package kd.bos.orm.util;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    // 去掉所有空白字符
    public static String trimAllWhitespace(String str) {
        if (isEmpty(str)) {
            return str;
        }
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (!Character.isWhitespace(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    // 去掉首尾空白字符
    public static String trimWhitespace(String str) {
        if (isEmpty(str)) {
            return str;
        }
        int begin = 0;
        int end = str.length();
        while (begin < end && Character.isWhitespace(str.charAt(begin))) {
            begin++;
        }
        while (end > begin && Character.isWhitespace(str.charAt(end - 1))) {
            end--;
        }
        return str.substring(begin, end);
    }
}
