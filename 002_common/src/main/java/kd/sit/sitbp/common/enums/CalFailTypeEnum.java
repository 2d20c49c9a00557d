/*
 * Tax calculation failure types, each with a numeric code, default Chinese text and a resource
 * key. of turns a type into a serializable FailInstance that carries the code and either the
 * caller's text or the localized default text.
 */
package kd.sit.sitbp.common.enums;

import java.io.Serializable;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.util.StringUtils;
import kd.sit.sitbp.common.api.BizMessage;

/**
 * 算税失败类型，状态码为 ERROR 级别（ITEM_HAS_NO_VALUE 为 WARN 级别）
 */
public enum CalFailTypeEnum {

    /**
     * Codes 401 to 405 are failures, and 301 below is only a warning.
     */
    CATEGORY_NOT_EXIST(401, "个税种类不存在。", "CalFailTypeEnum_0"),
    ITEM_NOT_EXIST(402, "个税项目不存在。", "CalFailTypeEnum_1"),
    ITEM_NOT_MATCH_CATEGORY(403, "个税项目不匹配个税种类。", "CalFailTypeEnum_2"),
    TAX_TASK_NOT_EXISTS(404, "纳税单位对应的个税任务不存在。", "CalFailTypeEnum_3"),
    RAW_DATA_IN_OTHER_TASK(405, "源数据已经存在于其他个税任务之中。", "CalFailTypeEnum_4"),
    // 使用默认值继续计算，仅为警告
    ITEM_HAS_NO_VALUE(301, "参与计算的个税项目没有赋值，使用默认值。", "CalFailTypeEnum_5");

    private final int code;
    private final String desc;
    private final String resKey;

    CalFailTypeEnum(int code, String desc, String resKey) {
        this.code = code;
        this.desc = desc;
        this.resKey = resKey;
    }

    public int getCode() {
        return code;
    }

    /**
     * 生成本类型的失败信息，描述为空时使用类型的默认描述
     */
    public FailInstance of(String desc) {
        // A desc that is null or empty loads the type's localized default text from the
        // sit-sitbp-common project. For example, ITEM_NOT_EXIST.of(null) gives status 402 with the
        // default message. Any other desc is used unchanged.
        String message = StringUtils.isEmpty(desc)
                ? ResManager.loadKDString(this.desc, resKey, "sit-sitbp-common") : desc;
        return new FailInstance(code, message);
    }

    /**
     * 一次失败的信息
     */
    public static class FailInstance implements BizMessage, Serializable {

        private static final long serialVersionUID = -3309622451925818327L;

        private final int status;
        private final String message;

        /**
         * The constructor is package-private, so code outside this package creates instances only
         * through of.
         */
        FailInstance(int status, String message) {
            this.status = status;
            this.message = message;
        }

        @Override
        public int getStatus() {
            return status;
        }

        @Override
        public String getMessage() {
            return message;
        }
    }
}
