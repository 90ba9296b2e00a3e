package com.valmevex.myapi.util;

import java.lang.reflect.Method;

public class ReflectionUtils {
    /**
     * The first method of that name declared by the object's class or a superclass, made
     * accessible; null when there is none.
     */
    public static Method getAccessibleMethod(Object object, String name) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name)) {
                    method.setAccessible(true);
                    return method;
                }
            }
        }
        return null;
    }
}
