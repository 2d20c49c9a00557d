package kd.sit.sitbp.common.enums;

/**
 * 联动规则执行的自定义错误码
 */
public enum CollaRuleErrorCodeEnum {

    // 执行前提条件不满足
    CONDITION_ERROR,
    // 其他错误
    DEFAULT_ERROR
}
