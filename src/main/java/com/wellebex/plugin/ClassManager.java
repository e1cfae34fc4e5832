package com.wellebex.plugin;

import com.wellebex.gmubase.utils.LogUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Reaches the JS API classes by name: the bridges (web and Weex) load the class that ClassUtil
 * names for an action and call its methods by reflection.
 */
public class ClassManager {

    private static final String TAG = "ClassManager";

    /** The class of that name, or null when the app does not hold it. */
    public static Class<?> getClass(String className) {
        try {
            return Class.forName(className);
        } catch (Throwable e) {
            return null;
        }
    }

    /** A new instance made by the class's no-argument constructor; null when that fails. */
    public static Object newInstance(Class<?> cls) {
        if (cls == null) {
            return null;
        }
        try {
            return cls.newInstance();
        } catch (Throwable e) {
            LogUtils.e(TAG, "cannot create " + cls.getName(), e);
            return null;
        }
    }

    /**
     * Calls the public method (static ones too) of instance's class. Returns the method's result,
     * or Boolean.TRUE when it gave none (a void method); null only when the method is missing or
     * the call failed.
     */
    public static Object invoke(Object instance, String methodName, Object[] args, Class<?>[] types) {
        if (instance == null) {
            return null;
        }
        try {
            Method method = instance.getClass().getMethod(methodName, types);
            Object result = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : instance, args);
            return result != null ? result : Boolean.TRUE;
        } catch (NoSuchMethodException e) {
            return null;
        } catch (Throwable e) {
            LogUtils.e(TAG, instance.getClass().getName() + "." + methodName + " failed", e);
            return null;
        }
    }
}
