/*
 * Outcome statuses for returning payroll data, implementing StatusInfo. Each pairs a status code
 * with an I18N message, which getMessage loads plainly and loadKDString formats with parameters.
 */
package kd.sit.sitbp.common.enums;

import kd.sit.sitbp.common.api.StatusInfo;
import kd.sit.sitbp.common.model.SITI18NParam;

/**
 * 退回算薪数据结果
 */
public enum RollbackRefResultEnum implements StatusInfo {

    ;

    private final int status;
    private final SITI18NParam message;

    RollbackRefResultEnum(int status, SITI18NParam message) {
        this.status = status;
        this.message = message;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public String getMessage() {
        return message.loadKDString();
    }

    @Override
    public String loadKDString(Object... params) {
        return message.loadKDString(params);
    }
}
