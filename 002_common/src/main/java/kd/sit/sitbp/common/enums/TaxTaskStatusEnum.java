/*
 * Tax task status codes, each matched against a task's status string.
 */
package kd.sit.sitbp.common.enums;

/**
 * 个税任务状态（itc_taxtask.taskstatus）
 */
public enum TaxTaskStatusEnum {

    /**
     * 专项附加扣除已准备
     */
    SAD_PREPARED("2"),
    /**
     * 数据已申报
     */
    DATA_DECLARED("4");

    private final String code;

    TaxTaskStatusEnum(String code) {
        this.code = code;
    }

    public boolean match(String taskStatus) {
        // A null or unknown status never matches, because equals is called on the constant's own
        // code.
        return code.equals(taskStatus);
    }
}
