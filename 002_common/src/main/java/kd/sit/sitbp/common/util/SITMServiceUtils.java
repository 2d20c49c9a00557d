/*
 * Thin wrappers over DispatchServiceHelper.invokeBizService that differ only in the cloud id
 * passed first ("hrmp" or "sit"). The result is an untyped Object that the caller casts.
 */
package kd.sit.sitbp.common.util;

import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * 跨应用微服务调用
 */
public final class SITMServiceUtils {

    private SITMServiceUtils() {
    }

    /**
     * 调用 HR 中台（hrmp 云）的服务
     */
    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object... params) {
        return DispatchServiceHelper.invokeBizService("hrmp", appId, serviceName, methodName, params);
    }

    /**
     * 调用薪酬个税（sit 云）的服务
     */
    public static Object invokeSITService(String appId, String serviceName, String methodName, Object... params) {
        return DispatchServiceHelper.invokeBizService("sit", appId, serviceName, methodName, params);
    }
}
