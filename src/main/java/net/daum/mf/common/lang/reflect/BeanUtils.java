/*
 * Reads and writes named properties on any object by reflection. setProperty puts the value
 * straight into the object when ReflectUtils.hasSuperclass reports AbstractMap as a superclass,
 * and otherwise calls a declared setter built from the name; getProperty calls the matching getter
 * through MethodInvoker. Null objects, empty names, missing methods and any exception all end
 * quietly, as no change or a null result.
 */
package net.daum.mf.common.lang.reflect;

import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.AbstractMap;

/**
 * 자바빈즈 컨벤션을 따르는 객체에 대한 자바빈즈 속성 접근 유틸리티.
 */
public final class BeanUtils {
    private BeanUtils() {
    }

    public static void setProperty(Object object, String name, Object value) {
        if (object == null || TextUtils.isEmpty(name)) {
            return;
        }

        Class<?> clazz = object.getClass();
        if (ReflectUtils.hasSuperclass(clazz, AbstractMap.class)) {
            try {
                AbstractMap<String, Object> map = (AbstractMap<String, Object>) object;
                map.put(name, value);
            } catch (Exception e) {
            }
        } else {
            // Only the first character is upper-cased, so "name" gives "setName" and a
            // one-character "x" gives "setX".
            String setterName = "set" + Character.toUpperCase(name.charAt(0));
            if (name.length() > 1) {
                setterName += name.substring(1);
            }
            Method setter = null;
            // Searches only methods declared on the runtime class itself, not inherited ones, and
            // ignores parameter types; if several share the name, the last in the returned array
            // is used.
            for (Method m : clazz.getDeclaredMethods()) {
                if (m.getName().equals(setterName)) {
                    setter = m;
                }
            }
            if (setter == null) {
                return;
            }
            if (setter != null) {
                try {
                    setter.invoke(object, value);
                } catch (Exception e) {
                }
            }
        }
    }

    public static Object getProperty(Object object, String name) {
        Object result = null;
        if (object == null || TextUtils.isEmpty(name)) {
            return result;
        }
        Class<?> clazz = object.getClass();
        String getterName = "get" + Character.toUpperCase(name.charAt(0));
        if (name.length() > 1) {
            getterName += name.substring(1);
        }
        try {
            // Any failure in lookup or the call leaves result null, which looks the same as a
            // getter that returned null.
            result = MethodInvoker.invokeMethod(clazz, object, getterName);
        } catch (Exception e) {
        }
        return result;
    }
}
