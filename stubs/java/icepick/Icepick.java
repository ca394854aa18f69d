package icepick;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Stand-in for Icepick (not served by Maven Central). The library generates a helper per class at
 * compile time; this stand-in does the same work by reflection: every @State field of the target's
 * class and its superclasses is put into the bundle under the class and field name, and read back.
 * Serializable and Parcelable values are kept; a null bundle leaves the target as it is.
 */
public final class Icepick {
    private Icepick() {
    }

    public static <T> void saveInstanceState(T target, Bundle state) {
        if (state == null) {
            return;
        }
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!f.isAnnotationPresent(State.class) || Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                Object value = read(f, target);
                String key = key(c, f);
                if (value instanceof Parcelable) {
                    state.putParcelable(key, (Parcelable) value);
                } else if (value == null || value instanceof Serializable) {
                    state.putSerializable(key, (Serializable) value);
                }
            }
        }
    }

    public static <T> void restoreInstanceState(T target, Bundle state) {
        if (state == null) {
            return;
        }
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                String key = key(c, f);
                if (f.isAnnotationPresent(State.class) && !Modifier.isStatic(f.getModifiers()) && state.containsKey(key)) {
                    write(f, target, state.get(key));
                }
            }
        }
    }

    private static String key(Class<?> c, Field f) {
        return c.getName() + "$$Icepick." + f.getName();
    }

    private static Object read(Field f, Object target) {
        try {
            f.setAccessible(true);
            return f.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field f, Object target, Object value) {
        try {
            f.setAccessible(true);
            f.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
