/*
 * A status code with a localized message that can be formatted with parameters.
 */
package kd.sit.sitbp.common.api;

/**
 * 状态信息（一般由结果枚举实现）：状态码与多语言提示
 */
public interface StatusInfo {

    int getStatus();

    String getMessage();

    /**
     * 按参数格式化后的多语言提示
     */
    String loadKDString(Object... params);
}
