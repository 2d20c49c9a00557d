/*
 * Lock outcome statuses that implement StatusInfo. Each pairs a status code with an I18N message,
 * which getMessage loads without parameters and loadKDString loads with formatting parameters.
 */
package kd.sit.sitbp.common.enums;

import kd.sit.sitbp.common.api.StatusInfo;
import kd.sit.sitbp.common.model.SITI18NParam;

/**
 * 锁定结果
 */
public enum LockResultEnum implements StatusInfo {

    ;

    private final int status;
    private final SITI18NParam message;

    LockResultEnum(int status, SITI18NParam message) {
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
