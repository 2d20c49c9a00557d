/*
 * Edit states of the tax file page, each tied to a fixed int code: 1 for WRITE and 2 for
 * CAN_WRITE.
 */
package kd.sit.sitbp.common.enums;

/**
 * 档案页面的编辑状态
 */
public enum DataEditStatusEnum {

    /**
     * 写入
     */
    WRITE(1),
    /**
     * 可写（已关联的实体在写入状态下）
     */
    CAN_WRITE(2);

    private final int code;

    DataEditStatusEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
