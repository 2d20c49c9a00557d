/*
 * Common prompt messages. Each has an error code, default Chinese text and a resource key, and is
 * loaded as localized text from the sit-sitbp-common resource project.
 */
package kd.sit.sitbp.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 通用提示信息：错误码 + 多语言文本（文本中的 {n} 由 getErrInfo 的参数填充）
 */
public enum SInsuranceInfoEnum {

    COMMON_DATA_RIGHT_CHANGED("common_data_right_changed", "数据权限已变更，请重新打开页面。", "SInsuranceInfoEnum_0"),
    COMMON_FUNCTION_RIGHT_CHANGED("common_function_right_changed", "{0}功能权限已变更，请重新打开页面。", "SInsuranceInfoEnum_1"),
    COMMON_IMPORT_CANCEL_OP("common_import_cancel_op", "引入操作已取消。", "SInsuranceInfoEnum_2"),
    COMMON_IMPORT_VALIDATE_DATA_ERR("common_import_validate_data_err", "引入数据校验不通过。", "SInsuranceInfoEnum_3"),
    COMMON_CODE_RULE_ERR_LENGTH("common_code_rule_err_length", "编码规则生成的编码超出长度，请检查编码规则。", "SInsuranceInfoEnum_4"),
    COMMON_CODE_RULE_SYSTEM_ERR("common_code_rule_system_err", "编码规则生成编码失败，请联系管理员。", "SInsuranceInfoEnum_5"),
    COMMON_CONFIRM_RETURN_EDIT("common_confirm_return_edit", "返回编辑", "SInsuranceInfoEnum_6"),
    COMMON_CONFIRM_RETURN_DIR("common_confirm_return_dir", "直接返回", "SInsuranceInfoEnum_7"),
    // 文本中的字面量 \r\n 由调用方转为换行
    COMMON_CONFIRM_DES("common_confirm_des", "当前页面有未保存的修改，直接返回将丢失这些修改。\\r\\n是否返回编辑？", "SInsuranceInfoEnum_8"),
    COMMON_STOP_SIGN("common_stop_sign", "、", "SInsuranceInfoEnum_9"),
    COMMON_QUOTES("common_quotes", "“{0}”", "SInsuranceInfoEnum_10");

    /**
     * A stable code that identifies the message independently of its text.
     */
    private final String errCode;
    private final String errInfo;
    private final String resKey;

    SInsuranceInfoEnum(String errCode, String errInfo, String resKey) {
        this.errCode = errCode;
        this.errInfo = errInfo;
        this.resKey = resKey;
    }

    public String getErrCode() {
        return errCode;
    }

    /**
     * Loads the localized text under resKey, with errInfo as the default text, and fills the
     * placeholders from params. For example, COMMON_QUOTES.getErrInfo("a") yields “a”.
     */
    public String getErrInfo(Object... params) {
        return ResManager.loadKDString(errInfo, resKey, "sit-sitbp-common", params);
    }
}
