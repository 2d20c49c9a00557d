package kd.sit.sitbp.common.enums;

/**
 * 联动规则执行的自定义错误码
 */
public enum CollaRuleErrorCodeEnum {
}
