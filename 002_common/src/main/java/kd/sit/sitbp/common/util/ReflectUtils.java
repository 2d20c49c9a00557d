/*
 * Writes a field by name through reflection, searching from the object's own class up through each
 * superclass.
 */
package kd.sit.sitbp.common.util;

import java.lang.reflect.Field;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 反射工具
 */
public final class ReflectUtils {

    private static final Log LOGGER = LogFactory.getLog(ReflectUtils.class);

    private ReflectUtils() {
    }

    /**
     * 按字段名给对象写值，字段可在对象的类或其任一父类中声明（含私有字段）；找不到或写入失败时只记日志
     */
    public static void setFieldValue(String fieldName, Object obj, Object value) {
        // The most-derived declaration wins, so a field that shadows a parent field of the same
        // name is the one written. A null obj throws NullPointerException.
        for (Class<?> cls = obj.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Field field = cls.getDeclaredField(fieldName);
                field.setAccessible(true);
                // A value of the wrong type makes set throw IllegalArgumentException, which is not
                // caught here.
                field.set(obj, value);
                return;
            } catch (NoSuchFieldException e) {
                // 继续在父类中查找
            } catch (IllegalAccessException e) {
                LOGGER.error("ReflectUtils.setFieldValue: can not set field " + fieldName, e);
                return;
            }
        }
        LOGGER.warn("ReflectUtils.setFieldValue: no field {} in {}", fieldName, obj.getClass().getName());
    }
}
