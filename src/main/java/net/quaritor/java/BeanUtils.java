/*
 * Reads and writes named properties of any object by reflection, using bean naming. Each access
 * first looks for a public accessor named from the field name, and falls back to a public field of
 * that exact name when no accessor exists. Any reflection failure is rethrown as an
 * IllegalArgumentException naming the field.
 */
package net.quaritor.java;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Bean util class.
 */
public final class BeanUtils {

    private BeanUtils() {
    }

    public static String generateGetterName(final String fieldName) {
        // Only the first character is upper-cased, so "count" becomes "getCount". An empty name
        // throws StringIndexOutOfBoundsException. Locale.ENGLISH keeps the casing independent of
        // the device locale.
        return "get" + fieldName.substring(0, 1).toUpperCase(Locale.ENGLISH) + fieldName.substring(1);
    }

    public static String generateBoolGetterName(final String fieldName) {
        return "is" + fieldName.substring(0, 1).toUpperCase(Locale.ENGLISH) + fieldName.substring(1);
    }

    public static String generateSetterName(final String fieldName) {
        return "set" + fieldName.substring(0, 1).toUpperCase(Locale.ENGLISH) + fieldName.substring(1);
    }

    /**
     * getMethod finds only public methods, including inherited ones.
     */
    public static Method getGetter(final Object object, final String fieldName) throws NoSuchMethodException {
        return object.getClass().getMethod(generateGetterName(fieldName));
    }

    public static Method getBoolGetter(final Object object, final String fieldName) throws NoSuchMethodException {
        return object.getClass().getMethod(generateBoolGetterName(fieldName));
    }

    public static Method getSetter(final Object object, final String fieldName, final Class<?> fieldType) throws NoSuchMethodException {
        // getMethod matches parameter types exactly, so Integer.class will not find setX(int).
        // Callers must pass int.class for primitive setters.
        return object.getClass().getMethod(generateSetterName(fieldName), fieldType);
    }

    /**
     * The fieldTypes are tried in the order given, and the first matching setter wins. With no
     * types, or no match, the value is written straight to a public field.
     */
    public static void setFieldValue(final Object object, final String name, final Object value, final Class<?>... fieldTypes) {
        final Method method = findSetter(object, name, fieldTypes);
        try {
            if (method == null) {
                writeToField(object, name, value);
            } else {
                method.invoke(object, value);
            }
        } catch (final Exception e) {
            throw new IllegalArgumentException("Cannot set field " + name + " = " + String.valueOf(value), e);
        }
    }

    public static Object getFieldValue(final Object object, final String name) {
        Method getter = null;
        try {
            getter = getGetter(object, name);
        } catch (final NoSuchMethodException ignored) { }
        try {
            if (getter == null) {
                return readFromField(object, name);
            }
            return getter.invoke(object);
        } catch (final Exception e) {
            throw new IllegalArgumentException("Cannot get field " + name, e);
        }
    }

    public static boolean getBoolFieldValue(final Object object, final String name) {
        Method getter = null;
        try {
            getter = getBoolGetter(object, name);
        } catch (final NoSuchMethodException ignored) { }
        try {
            if (getter == null) {
                // Casting to boolean unboxes the value, so a null or non-Boolean value throws, and
                // the error is wrapped like any other failure.
                return (boolean) readFromField(object, name);
            } else {
                return (boolean) getter.invoke(object);
            }
        } catch (final Exception e) {
            throw new IllegalArgumentException("Cannot get boolean field " + name, e);
        }
    }

    private static Object readFromField(final Object object, final String name) {
        try {
            final Field field = object.getClass().getField(name);
            return field.get(object);
        } catch (final Exception e) {
            // The callers catch this wrapped error and wrap it a second time, so the original
            // cause is two levels deep.
            throw new IllegalArgumentException("Cannot read field " + name, e);
        }
    }

    private static void writeToField(final Object object, final String name, final Object value) throws NoSuchFieldException, IllegalAccessException {
        final Field field = object.getClass().getField(name);
        field.set(object, value);
    }

    private static Method findSetter(final Object object, final String name, final Class<?>... types) {
        for (final Class<?> type : types) {
            try {
                return getSetter(object, name, type);
            } catch (final NoSuchMethodException ignored) { }
        }
        // A null result tells setFieldValue to fall back to writing the field directly.
        return null;
    }
}
