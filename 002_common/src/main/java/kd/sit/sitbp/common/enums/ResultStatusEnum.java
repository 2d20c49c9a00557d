/*
 * Result severity levels with codes spaced 100 apart, from 100 to 400, against which statuses are
 * compared.
 */
package kd.sit.sitbp.common.enums;

/**
 * 结果状态级别：低于 DEBUG 为未知失败，DEBUG~INFO 之间视同成功，ERROR 及以上为失败
 */
public enum ResultStatusEnum {

    DEBUG(100),
    INFO(200),
    WARN(300),
    ERROR(400);

    private final int code;

    ResultStatusEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
