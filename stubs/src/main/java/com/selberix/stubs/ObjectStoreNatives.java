/*
 * Stand-in for the object store of the internal node references, in its plainest form: an object set as a
 * list is kept serialized (Java serialization) in the node, a collection or array as a list of its items.
 * A class extent's node is ^<class>D: update gives an object the next id of that counter and keeps it at
 * ^<class>D(id). The type info set on a node is kept but not interpreted.
 */
package com.selberix.stubs;

import com.selberix.stubs.Database.Ref;
import com.selberix.stubs.Jni.ListValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ObjectStoreNatives {

    private static final Map<Long, Object> typeInfos = new ConcurrentHashMap<>();

    static Object encode(Object value) {
        if (value instanceof Object[]) value = Arrays.asList((Object[]) value);
        if (value instanceof Collection) {
            ListValue l = new ListValue();
            l.items.addAll((Collection<?>) value);
            return l;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            throw GlobalsNatives.error(true, "Cannot store " + value.getClass().getName() + ": " + e, 0);
        }
    }

    static Object decode(Object stored) {
        if (stored instanceof ListValue) return new ArrayList<>(((ListValue) stored).items);
        if (!(stored instanceof byte[])) return stored;
        try {
            return new ObjectInputStream(new ByteArrayInputStream((byte[]) stored)).readObject();
        } catch (Exception e) {
            throw GlobalsNatives.error(true, "Cannot read the stored object: " + e, 0);
        }
    }

    static Ref sub(Ref r, Object key) {
        return r.child(Database.subscript(key));
    }

    /** Copies the fields of a stored object into the object given to read it into. */
    static Object into(Object stored, Object target) throws IllegalAccessException {
        if (target == null || stored == null || target.getClass() != stored.getClass()) return stored;
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
                f.setAccessible(true);
                f.set(target, f.get(stored));
            }
        }
        return target;
    }

    public static class MDSNodeReferenceJNI {
        public static void initClassNodeReferenceImpl(Object self, String className) {
            MDSNatives.MDSNodeReferenceJNI.init(self, Database.shared(), className + "D");
        }

        public static void updateImpl(Object self, long impl, Object value) {
            Ref r = GlobalsNatives.node(impl);
            synchronized (Database.class) {
                Database.set(sub(r, Database.increment(r, 1)), encode(value));
            }
        }

        public static Object getObjectImpl(Object self, long impl, long id, Object value) throws IllegalAccessException {
            Object stored = Database.get(sub(GlobalsNatives.node(impl), id));
            return stored == null ? null : into(decode(stored), value);
        }

        public static void updateObjectImpl(Object self, long impl, long id, Object value) {
            Ref r = sub(GlobalsNatives.node(impl), id);
            if (Database.get(r) == null) throw GlobalsNatives.error(true, "No object " + id + " in ^" + r.global, 0);
            Database.set(r, encode(value));
        }

        public static void deleteObjectImpl(Object self, long impl, long id) {
            Database.kill(sub(GlobalsNatives.node(impl), id));
        }

        public static void setTypeInfoImpl(Object self, long impl, Object typeInfo) {
            typeInfos.put(impl, typeInfo);
        }

        public static void setAsListImpl(Object self, long impl, Object value) {
            Database.set(GlobalsNatives.node(impl), encode(value));
        }

        /** The object in the node (key null) or in its sub-node key; null where nothing is stored. */
        public static Object getObjectImpl(Object self, long impl, Object key) {
            Ref r = GlobalsNatives.node(impl);
            Object stored = Database.get(key == null ? r : sub(r, key));
            return stored == null ? null : decode(stored);
        }
    }
}
