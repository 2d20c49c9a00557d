/*
 * Immutable result of a single operation, built only through two factories. success carries data
 * with INFO status and a null message; fail carries a message with ERROR status and null data.
 */
package kd.sit.sitbp.common.util;

import java.io.Serializable;

import kd.sit.sitbp.common.enums.ResultStatusEnum;

/**
 * 单项操作结果：成功时状态为 INFO，失败时为 ERROR
 */
public class BaseResult<T> implements Serializable {

    private static final long serialVersionUID = 2402531736734186549L;

    private final boolean success;

    private final int status;

    private final String message;

    private final T data;

    /**
     * The constructor is private so that success and status can only be paired as the two
     * factories set them.
     */
    private BaseResult(boolean success, int status, String message, T data) {
        this.success = success;
        this.status = status;
        this.message = message;
        this.data = data;
    }

    public static <T> BaseResult<T> success(T data) {
        return new BaseResult<>(true, ResultStatusEnum.INFO.getCode(), null, data);
    }

    public static <T> BaseResult<T> fail(String message) {
        return new BaseResult<>(false, ResultStatusEnum.ERROR.getCode(), message, null);
    }

    public boolean isSuccess() {
        return success;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
