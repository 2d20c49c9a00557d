/*
 * Task types of the unified thread pool. Each carries a string key used to pick the task's
 * executor.
 */
package kd.sit.sitbp.common.enums;

/**
 * 统一线程池的任务类型
 */
public enum SITUnifiedTaskTypeEnum {

    /**
     * 许可明细重新签名
     */
    SIT_CERTUPDATETHREADPOOL("sit_certupdatethreadpool");

    private final String key;

    SITUnifiedTaskTypeEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
