/*
 * Yes and no flags stored as the codes "1" and "0".
 */
package kd.sit.sitbp.common.enums;

/**
 * 是否
 */
public enum YesOrNoEnum {

    YES("1"),
    NO("0");

    private final String code;

    YesOrNoEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static boolean isYes(String code) {
        // Only "1" counts as yes; null or any other code counts as no.
        return YES.code.equals(code);
    }
}
