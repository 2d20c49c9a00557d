/*
 * Tax task type codes: 1 for local tax calculation and 2 for imported tax amounts.
 */
package kd.sit.sitbp.common.enums;

/**
 * 个税任务类型（itc_taxtask.taxtasktype）
 */
public enum TaxTaskTypeEnum {

    /**
     * 本地算税
     */
    LOCAL_CAL("1"),
    /**
     * 导入税额
     */
    TAX_IMPORT("2");

    private final String code;

    TaxTaskTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
