/*
 * A contract for a numeric status code paired with a message.
 */
package kd.sit.sitbp.common.api;

/**
 * 业务消息：状态码（见 ResultStatusEnum）与提示信息
 */
public interface BizMessage {

    int getStatus();

    String getMessage();
}
