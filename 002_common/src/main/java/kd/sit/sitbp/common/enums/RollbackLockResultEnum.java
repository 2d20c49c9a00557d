/*
 * Outcome statuses for rolling back a lock, implementing StatusInfo. Each pairs a status code with
 * an I18N message, which getMessage loads plainly and loadKDString formats with parameters.
 */
package kd.sit.sitbp.common.enums;

import kd.sit.sitbp.common.api.StatusInfo;
import kd.sit.sitbp.common.model.SITI18NParam;

/**
 * 撤销锁定结果
 */
public enum RollbackLockResultEnum implements StatusInfo {

    ;

    private final int status;
    private final SITI18NParam message;

    RollbackLockResultEnum(int status, SITI18NParam message) {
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
