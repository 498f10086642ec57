package com.xiaomi.push;

import java.lang.reflect.Method;

public class ReflectionUtils {
    /**
     * Calls the named public static method whose parameters take the given arguments; null when
     * the class or method is missing or the call fails.
     */
    public static Object invokeStatic(String className, String methodName, Object... args) {
        try {
            Class<?> c = Class.forName(className);
            for (Method m : c.getMethods()) {
                if (m.getName().equals(methodName) && m.getParameterTypes().length == args.length) {
                    return m.invoke(null, args);
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }
}
