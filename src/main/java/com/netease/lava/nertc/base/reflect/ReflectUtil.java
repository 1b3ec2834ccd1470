/*
 * Reflection helpers that list a class's static fields and read a single annotation off a field.
 */
package com.netease.lava.nertc.base.reflect;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ReflectUtil {

    /**
     * The static fields the class declares, made accessible.
     */
    public static Field[] getClassStaticField(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        // getDeclaredFields skips inherited fields but includes private ones. Instance fields are
        // filtered out, and setAccessible lets callers read private constants.
        for (Field field : clazz.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields.toArray(new Field[0]);
    }

    public static <A extends Annotation> A getFieldAnnotationsByType(Field field, Class<A> annotationClass) {
        // Returns null when the field carries no annotation of that type.
        return field.getAnnotation(annotationClass);
    }
}
