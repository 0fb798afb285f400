/*
 * Sets named values on the objects the XML mapper builds, choosing a strategy from the target's
 * shape. Map targets go straight to BeanUtils and list targets receive appended items. Bean
 * targets are checked for a public no-argument getter, and its return type decides whether the
 * value is appended to a list property (created on first use) or set directly. The String overload
 * first converts text to the getter's type through convertDataValue, which retries a failed
 * integer parse once on the leading numeric token. Reflection failures are swallowed, so a
 * property that cannot be set is skipped without notice.
 */
package net.daum.mf.common.data.xml;

import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.AbstractList;
import java.util.AbstractMap;

import net.daum.mf.common.lang.reflect.BeanUtils;
import net.daum.mf.common.lang.reflect.ReflectUtils;

public final class DataMapperUtils {
    private DataMapperUtils() {
    }

    /**
     * Object overload, used for child objects created while parsing; the "NAME$ARRAY" name on a
     * list target means "append this item" rather than naming a property.
     */
    public static void setProperty(Object o, String name, Object value) {
        // Maps accept any key, so no getter lookup is needed and the name is passed through as is.
        if (o instanceof AbstractMap) {
            BeanUtils.setProperty(o, name, value);
        } else if (o instanceof AbstractList && name.equals("NAME$ARRAY")) {
            ((AbstractList) o).add(value);
        } else {
            // findGetter returns null for a null object, an empty name or the "NAME$ROOT" name,
            // and then nothing is set.
            Method getterMethod = findGetter(o, name);
            if (getterMethod != null) {
                try {
                    Class<?> propertyType = getterMethod.getReturnType();
                    // A list-typed property collects values: each call appends instead of
                    // replacing, so repeated elements with the same name accumulate in one list.
                    if (ReflectUtils.hasSuperclass(propertyType, AbstractList.class)) {
                        AbstractList<Object> list = (AbstractList) BeanUtils.getProperty(o, name);
                        if (list == null) {
                            // newInstance needs the declared list type to be a concrete class with
                            // an accessible no-argument constructor; otherwise the exception is
                            // swallowed and the value is dropped.
                            list = (AbstractList) propertyType.newInstance();
                            BeanUtils.setProperty(o, name, list);
                        }
                        list.add(value);
                        return;
                    }
                    BeanUtils.setProperty(o, name, value);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Returns the converted value, or null when the type is not one of String, the primitives or
     * their boxes (for example a list type), or when parsing fails. Only byte, short, int and long
     * failures set the retry flag; Boolean.parseBoolean never fails, and float or double failures
     * land in the outer catch and give null with no retry.
     */
    private static Object convertDataValue(String value, Class<?> propertyType, boolean isRetry) {
        boolean isNumberException = false;
        try {
            if (propertyType.isPrimitive()) {
                if (propertyType.equals(Byte.TYPE)) {
                    try {
                        return Byte.valueOf(Byte.parseByte(value));
                    } catch (NumberFormatException e) {
                        isNumberException = true;
                    }
                } else if (propertyType.equals(Short.TYPE)) {
                    try {
                        return Short.valueOf(Short.parseShort(value));
                    } catch (NumberFormatException e2) {
                        isNumberException = true;
                    }
                } else if (propertyType.equals(Integer.TYPE)) {
                    try {
                        return Integer.valueOf(Integer.parseInt(value));
                    } catch (NumberFormatException e3) {
                        isNumberException = true;
                    }
                } else if (propertyType.equals(Long.TYPE)) {
                    try {
                        return Long.valueOf(Long.parseLong(value));
                    } catch (NumberFormatException e4) {
                        isNumberException = true;
                    }
                } else {
                    if (propertyType.equals(Boolean.TYPE)) {
                        return Boolean.valueOf(Boolean.parseBoolean(value));
                    }
                    if (propertyType.equals(Float.TYPE)) {
                        return Float.valueOf(Float.parseFloat(value));
                    }
                    if (propertyType.equals(Double.TYPE)) {
                        return Double.valueOf(Double.parseDouble(value));
                    }
                }
            } else if (propertyType.equals(String.class)) {
                return value;
            } else {
                if (propertyType.equals(Byte.class)) {
                    try {
                        return Byte.valueOf(Byte.parseByte(value));
                    } catch (NumberFormatException e5) {
                        isNumberException = true;
                    }
                } else if (propertyType.equals(Short.class)) {
                    try {
                        return Short.valueOf(Short.parseShort(value));
                    } catch (NumberFormatException e6) {
                        isNumberException = true;
                    }
                } else if (propertyType.equals(Integer.class)) {
                    try {
                        return Integer.valueOf(Integer.parseInt(value));
                    } catch (NumberFormatException e7) {
                        isNumberException = true;
                    }
                } else if (propertyType.equals(Long.class)) {
                    try {
                        return Long.valueOf(Long.parseLong(value));
                    } catch (NumberFormatException e8) {
                        isNumberException = true;
                    }
                } else {
                    if (propertyType.equals(Boolean.class)) {
                        return Boolean.valueOf(Boolean.parseBoolean(value));
                    }
                    if (propertyType.equals(Float.class)) {
                        return Float.valueOf(Float.parseFloat(value));
                    }
                    if (propertyType.equals(Double.class)) {
                        return Double.valueOf(Double.parseDouble(value));
                    }
                }
            }
        } catch (Exception e9) {
            return null;
        }
        // At most one retry: the recursive call passes isRetry=true, so a second failure returns
        // null.
        if (!isNumberException || isRetry) {
            return null;
        }
        // Retry once with the leading numeric part of the value
        String numberValue = value.trim();
        if (numberValue.startsWith("+")) {
            numberValue = numberValue.substring(1);
        }
        // The split treats every character other than a digit or '-' as a separator, so " 12px "
        // becomes "12" and "3.5" becomes "3" for an int property. A value starting with a
        // non-digit yields an empty first token, which then fails the retry and gives null.
        String[] tokens = numberValue.split("[^-0-9]");
        // A value made only of separators, such as "abc", splits into no tokens at all.
        if (tokens.length > 0) {
            return convertDataValue(tokens[0], propertyType, true);
        }
        return null;
    }

    /**
     * String overload for attribute and element text; unlike the Object overload it has no
     * "NAME$ARRAY" branch.
     */
    public static void setProperty(Object o, String name, String value) {
        if (o instanceof AbstractMap) {
            BeanUtils.setProperty(o, name, value);
        } else {
            Method getterMethod = findGetter(o, name);
            if (getterMethod != null) {
                try {
                    Class<?> propertyType = getterMethod.getReturnType();
                    // A null result means the type is unsupported or the text did not parse. Only
                    // the first case reaches the list branch below, which then appends the raw
                    // string.
                    Object convertObj = convertDataValue(value, propertyType, false);
                    if (convertObj != null) {
                        BeanUtils.setProperty(o, name, convertObj);
                    } else if (ReflectUtils.hasSuperclass(propertyType, AbstractList.class)) {
                        AbstractList<Object> list = (AbstractList) BeanUtils.getProperty(o, name);
                        if (list == null) {
                            list = (AbstractList) propertyType.newInstance();
                            BeanUtils.setProperty(o, name, list);
                        }
                        list.add(value);
                    }
                } catch (Exception e2) {
                }
            }
        }
    }

    /**
     * Builds the getter name by upper-casing the first letter, so "title" becomes "getTitle".
     * Class.getMethod finds only public methods, inherited ones included, and "is" getters are not
     * tried.
     */
    private static Method findGetter(Object object, String propertyName) {
        if (object == null || TextUtils.isEmpty(propertyName)) {
            return null;
        }
        if (propertyName.equals("NAME$ROOT")) {
            return null;
        }
        Class<? extends Object> beanClass = object.getClass();
        String getterName = "get" + Character.toUpperCase(propertyName.charAt(0));
        if (propertyName.length() > 1) {
            getterName = getterName + propertyName.substring(1);
        }
        Method getterMethod = null;
        try {
            return beanClass.getMethod(getterName);
        } catch (NoSuchMethodException e) {
            return getterMethod;
        }
    }
}
