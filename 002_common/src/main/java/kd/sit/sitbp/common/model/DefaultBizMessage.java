/*
 * A mutable, serializable BizMessage that holds a status code and a message. from converts any
 * BizMessage into this type.
 */
package kd.sit.sitbp.common.model;

import java.io.Serializable;

import kd.sit.sitbp.common.api.BizMessage;

/**
 * 业务消息的默认实现（可序列化）
 */
public class DefaultBizMessage implements BizMessage, Serializable {

    private static final long serialVersionUID = -8075162394338546720L;

    private int status;

    private String message;

    /**
     * A no-argument constructor for frameworks that create the object first and then set its
     * fields.
     */
    public DefaultBizMessage() {
    }

    public DefaultBizMessage(int status, String message) {
        this.status = status;
        this.message = message;
    }

    /**
     * 复制状态和信息；本身即为 DefaultBizMessage 时直接返回
     */
    public static DefaultBizMessage from(BizMessage message) {
        // Null is returned as null, and an existing DefaultBizMessage is returned as the same
        // instance, not as a copy. Any other BizMessage is copied into a new instance.
        if (message == null || message instanceof DefaultBizMessage) {
            return (DefaultBizMessage) message;
        }
        return new DefaultBizMessage(message.getStatus(), message.getMessage());
    }

    @Override
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
