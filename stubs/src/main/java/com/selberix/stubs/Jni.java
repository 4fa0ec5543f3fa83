/* Stand-in helpers: reach the library's objects, fields and exceptions by reflection (the stand-ins build first). */
package com.selberix.stubs;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

class Jni {

    static Object field(Object o, String name) {
        try {
            Field f = find(o.getClass(), name);
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void setField(Object o, String name, Object value) {
        try {
            find(o.getClass(), name).set(o, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field find(Class<?> c, String name) {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalStateException("No field " + name);
    }

    /** A new object of a library class, by the constructor that takes these arguments. */
    static Object create(String className, Object... args) {
        try {
            for (Constructor<?> k : Class.forName(className).getDeclaredConstructors()) {
                Class<?>[] types = k.getParameterTypes();
                if (types.length != args.length) continue;
                boolean fits = true;
                for (int i = 0; i < types.length; i++) {
                    Class<?> t = types[i] == int.class ? Integer.class : types[i] == long.class ? Long.class
                            : types[i] == boolean.class ? Boolean.class : types[i];
                    fits &= args[i] == null || t.isInstance(args[i]);
                }
                if (fits) {
                    k.setAccessible(true);
                    return k.newInstance(args);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No constructor of " + className);
    }

    /** Calls a public method of a library object by its name and number of arguments. */
    static Object call(Object o, String method, Object... args) throws Exception {
        for (java.lang.reflect.Method m : o.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) return m.invoke(o, args);
        }
        throw new NoSuchMethodException(method);
    }

    static Object callStatic(String className, String method) {
        try {
            return Class.forName(className).getMethod(method).invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Throws a checked exception of the library from a handler that does not declare it. */
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException sneaky(Throwable t) throws T {
        throw (T) t;
    }

    /** A list value: typed items and a read cursor. */
    static class ListValue {
        final List<Object> items = new ArrayList<>();
        int cursor;
        boolean mds;

        ListValue copy() {
            ListValue l = new ListValue();
            l.mds = mds;
            for (Object o : items) l.items.add(o instanceof ListValue ? ((ListValue) o).copy() : o);
            return l;
        }
    }
}
