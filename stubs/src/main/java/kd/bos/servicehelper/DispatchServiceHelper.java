/* Stand-in for the Kingdee Cosmic platform class kd.bos.servicehelper.DispatchServiceHelper: calls, by reflection, a service object a caller registered with registerService; it answers nothing by itself. */
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.KDBizException;

public class DispatchServiceHelper {
    // 键：云|应用|服务名
    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    // 注册服务实现；service 为 null 时注销
    public static void registerService(String cloudId, String appId, String serviceName, Object service) {
        String key = key(cloudId, appId, serviceName);
        if (service == null) {
            SERVICES.remove(key);
        } else {
            SERVICES.put(key, service);
        }
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        Object service = SERVICES.get(key(cloudId, appId, serviceName));
        if (service == null) {
            throw new KDBizException("No micro-service registered: cloud " + cloudId + ", app " + appId
                    + ", service " + serviceName + " (method " + methodName + ").");
        }
        Object[] args = params == null ? new Object[0] : params;
        Method method = findMethod(service.getClass(), methodName, args);
        if (method == null) {
            throw new KDBizException("Service " + serviceName + " (" + service.getClass().getName()
                    + ") has no public method " + methodName + " taking " + args.length + " such arguments.");
        }
        try {
            if (!Modifier.isPublic(method.getDeclaringClass().getModifiers())) {
                method.setAccessible(true);
            }
            return method.invoke(service, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new KDBizException("Service " + serviceName + "." + methodName + " failed: " + cause);
        } catch (IllegalAccessException e) {
            throw new KDBizException("Service " + serviceName + "." + methodName + " is not accessible: " + e.getMessage());
        }
    }

    private static Method findMethod(Class<?> type, String methodName, Object[] args) {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(methodName) && accepts(method.getParameterTypes(), args)) {
                return method;
            }
        }
        return null;
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i].isPrimitive() ? box(types[i]) : types[i];
            if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> primitive) {
        if (primitive == long.class) {
            return Long.class;
        } else if (primitive == int.class) {
            return Integer.class;
        } else if (primitive == boolean.class) {
            return Boolean.class;
        } else if (primitive == double.class) {
            return Double.class;
        } else if (primitive == float.class) {
            return Float.class;
        } else if (primitive == short.class) {
            return Short.class;
        } else if (primitive == byte.class) {
            return Byte.class;
        }
        return Character.class;
    }

    private static String key(String cloudId, String appId, String serviceName) {
        return cloudId + "|" + appId + "|" + serviceName;
    }
}
