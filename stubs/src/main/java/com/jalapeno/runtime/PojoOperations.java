/* Stand-in for the Jalapeño runtime's POJO helpers: finds and sets a POJO's id by reflection. */
package com.jalapeno.runtime;

import com.selberix.objects.CacheException;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;

public class PojoOperations {

    /** The setter set<Property>(x) of the id, else its field, else null. */
    public static Member lookupPojoIdSetter(Class<?> pojo, String property) {
        for (Method m : pojo.getMethods()) {
            if (m.getName().equalsIgnoreCase("set" + property) && m.getParameterTypes().length == 1)
                return m;
        }
        for (Class<?> c = pojo; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(property);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    public static void setValueToField(Object target, Object value, Field field) throws CacheException {
        try {
            field.setAccessible(true);
            field.set(target, convert(value, field.getType()));
        } catch (Exception e) {
            throw new CacheException(e);
        }
    }

    public static void setPojoIdAsMethod(Object target, Serializable id, Method setter) throws CacheException {
        try {
            setter.invoke(target, convert(id, setter.getParameterTypes()[0]));
        } catch (Exception e) {
            throw new CacheException(e);
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null || type.isInstance(value))
            return value;
        if (type == String.class)
            return value.toString();
        long n = Long.parseLong(value.toString());
        if (type == int.class || type == Integer.class)
            return (int) n;
        return n;
    }
}
