/*
 * Stand-in for the object store of the internal node references (MDSNodeReferenceJNI, NodeReferenceJNIInternal)
 * and their queries, in its plainest form: an object set as a list is kept serialized (Java serialization) in
 * the node (through the session's object streams once setObjectStreams gave them), a collection, array or
 * delimited string as a list of its items. A class extent's node is ^<class>D:
 * update gives an object the next id of that counter and keeps it at ^<class>D(id); setNextSubNodeAsList and
 * importFile keep their list under the next id the same way, importFile one item per tuple of the file (split at
 * the default tuple delimiter, a newline unless setDefaultTupleDelimiter sets another). A list
 * reads back in the node's field delimiter (setFieldDelimiter, else the default one, ','), only the items at
 * the 1-based positions of its projection where one is set. A query walks the node's sub-nodes in id order.
 * Left aside: a query's criteria, which prepare drops (no index is used: getIndexNameUsed gives ""), next into an array or vector,
 * the filter, ECP mode, the machine name subscript, the array cardinality, the collection delimiter and the type
 * info: each is kept with its node but not interpreted.
 */
package com.selberix.stubs;

import com.selberix.stubs.Database.Ref;
import com.selberix.stubs.Jni.ListValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class ObjectStoreNatives {

    /** What each node reference keeps of its settings, by name. */
    private static final Map<Long, Map<String, Object>> settings = new ConcurrentHashMap<>();

    private static volatile String defaultTupleDelimiter = "\n";
    private static volatile char defaultFieldDelimiter = ',', defaultCollectionDelimiter = ',';

    static Map<String, Object> settings(long impl) {
        return settings.computeIfAbsent(impl, k -> new HashMap<>());
    }

    static String delimiter(long impl) {
        Object d = settings(impl).get("fieldDelimiter");
        return String.valueOf(d == null ? defaultFieldDelimiter : (Character) d);
    }

    static ListValue split(String s, String delimiter) {
        ListValue l = new ListValue();
        if (!s.isEmpty()) l.items.addAll(Arrays.asList(s.split(Pattern.quote(delimiter), -1)));
        return l;
    }

    /** Stores a list under the next id of the node and gives that id. */
    static long next(long impl, Object list) {
        Ref r = GlobalsNatives.node(impl);
        synchronized (Database.class) {
            long id = Database.increment(r, 1);
            Database.set(sub(r, id), list);
            return id;
        }
    }

    /** The items of the list in a node, sublists flattened, only those of the node's projection where it has one. */
    static List<String> items(long impl) {
        Object v = GlobalsNatives.value(impl);
        if (!(v instanceof ListValue)) throw GlobalsNatives.error(GlobalsNatives.node(impl).mds, "<LIST> The node holds no list", 0);
        List<String> all = new ArrayList<>();
        flatten((ListValue) v, all);
        int[] projection = (int[]) settings(impl).get("projection");
        if (projection == null) return all;
        List<String> projected = new ArrayList<>();
        for (int i : projection) if (i >= 1 && i <= all.size()) projected.add(all.get(i - 1));
        return projected;
    }

    private static void flatten(ListValue l, List<String> into) {
        for (Object o : l.items) {
            if (o instanceof ListValue) flatten((ListValue) o, into); else into.add(Database.string(o));
        }
    }

    /** A value as node r keeps it; an object serialized through the session's object streams where it set them. */
    static Object encode(Ref r, Object value) {
        if (value instanceof Object[]) value = Arrays.asList((Object[]) value);
        if (value instanceof Collection) {
            ListValue l = new ListValue();
            for (Object item : (Collection<?>) value) l.items.add(item instanceof Collection || item instanceof Object[] ? encode(r, item) : item);
            return l;
        }
        try {
            Object out = r.conn.objectOutput;
            if (out != null) {
                synchronized (out) {
                    Jni.call(out, "resetAndWriteObject", value);
                    return Jni.call(out, "getBytes");
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream stream = new ObjectOutputStream(bytes);
            stream.writeObject(value);
            stream.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            throw GlobalsNatives.error(r.mds, "Cannot store " + value.getClass().getName() + ": " + e, 0);
        }
    }

    static Object decode(Ref r, Object stored) {
        if (stored instanceof ListValue) return new ArrayList<>(((ListValue) stored).items);
        if (!(stored instanceof byte[])) return stored;
        try {
            Object in = r.conn.objectInput;
            if (in != null) {
                synchronized (in) {
                    Jni.call(in, "setBytes", stored);
                    return ((ObjectInputStream) in).readObject();
                }
            }
            return new ObjectInputStream(new ByteArrayInputStream((byte[]) stored)).readObject();
        } catch (Exception e) {
            throw GlobalsNatives.error(r.mds, "Cannot read the stored object: " + e, 0);
        }
    }

    static Ref sub(Ref r, Object key) {
        return r.child(Database.subscript(key));
    }

    /** The object stored in a node, null where there is none; copied into target when target is of its class. */
    static Object read(Ref r, Object target) throws IllegalAccessException {
        Object stored = decode(r, Database.get(r));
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
            MDSNatives.MDSNodeReferenceJNI.init(self, Database.current(), className + "D");
        }

        public static void updateImpl(Object self, long impl, Object value) {
            next(impl, encode(GlobalsNatives.node(impl), value));
        }

        public static Object getObjectImpl(Object self, long impl, long id, Object value) throws IllegalAccessException {
            return read(sub(GlobalsNatives.node(impl), id), value);
        }

        public static void updateObjectImpl(Object self, long impl, long id, Object value) {
            Ref r = sub(GlobalsNatives.node(impl), id);
            if (Database.get(r) == null) throw GlobalsNatives.error(r.mds, "No object " + id + " in ^" + r.global, 0);
            Database.set(r, encode(r, value));
        }

        public static void deleteObjectImpl(Object self, long impl, long id) {
            Database.kill(sub(GlobalsNatives.node(impl), id));
        }

        public static void setTypeInfoImpl(Object self, long impl, Object typeInfo) {
            settings(impl).put("typeInfo", typeInfo);
        }

        public static void setAsListImpl(Object self, long impl, Object value) {
            Ref r = GlobalsNatives.node(impl);
            Database.set(r, encode(r, value));
        }

        /** The object in the node (key null) or in its sub-node key; null where nothing is stored. */
        public static Object getObjectImpl(Object self, long impl, Object key) throws IllegalAccessException {
            Ref r = GlobalsNatives.node(impl);
            return read(key == null ? r : sub(r, key), null);
        }

        public static long setNextSubNodeAsListImpl(Object self, long impl, String list, char delimiter) {
            return next(impl, split(list, String.valueOf(delimiter)));
        }

        public static long setNextSubNodeAsListImpl(Object self, long impl, String list) {
            return next(impl, split(list, delimiter(impl)));
        }

        public static long setNextSubNodeAsListImpl(Object self, long impl, String[] list) {
            return next(impl, encode(GlobalsNatives.node(impl), list));
        }

        public static long setNextSubNodeAsListImpl(Object self, long impl, Object list) {
            return next(impl, encode(GlobalsNatives.node(impl), list));
        }

        public static void setAsListImpl(Object self, long impl, String list, char delimiter) {
            Database.set(GlobalsNatives.node(impl), split(list, String.valueOf(delimiter)));
        }

        public static void setAsListImpl(Object self, long impl, String list) {
            Database.set(GlobalsNatives.node(impl), split(list, delimiter(impl)));
        }

        public static void setAsListImpl(Object self, long impl, String[] list) {
            Ref r = GlobalsNatives.node(impl);
            Database.set(r, encode(r, list));
        }

        public static String getDelimitedStringFromListImpl(Object self, long impl, char delimiter) {
            return String.join(String.valueOf(delimiter), items(impl));
        }

        public static String getDelimitedStringFromListImpl(Object self, long impl) {
            return String.join(delimiter(impl), items(impl));
        }

        public static String[] getArrayFromListImpl(Object self, long impl) {
            return items(impl).toArray(new String[0]);
        }

        public static long importFileImpl(Object self, long impl, String fileName, String encoding) {
            String content;
            try {
                content = new String(Files.readAllBytes(Paths.get(fileName)), Charset.forName(encoding));
            } catch (IOException e) {
                throw GlobalsNatives.error(GlobalsNatives.node(impl).mds, "<FILE> Cannot read " + fileName + ": " + e, 0);
            }
            if (content.endsWith(defaultTupleDelimiter)) content = content.substring(0, content.length() - defaultTupleDelimiter.length());
            return next(impl, split(content, defaultTupleDelimiter));
        }

        public static long importFileImpl(Object self, long impl, String fileName) {
            return importFileImpl(self, impl, fileName, Charset.defaultCharset().name());
        }

        public static void setFieldDelimiterImpl(Object self, long impl, char delimiter) {
            settings(impl).put("fieldDelimiter", delimiter);
        }

        public static void setProjectionImpl(Object self, long impl, int[] projection) {
            settings(impl).put("projection", projection);
        }

        public static void setCollectionDelimiterImpl(Object self, long impl, char delimiter) {
            settings(impl).put("collectionDelimiter", delimiter);
        }

        public static void setFilterImpl(Object self, long impl, byte[] filter) {
            settings(impl).put("filter", filter);
        }

        public static void setArrayCardinalityImpl(Object self, long impl, int cardinality, int level) {
            settings(impl).put("arrayCardinality", new int[]{cardinality, level});
        }

        public static void useMachineNameSubscriptImpl(Object self, long impl, boolean enabled) {
            settings(impl).put("machineNameSubscript", enabled);
        }

        public static void setECPModeImpl(Object self, long impl, int mode, int rangeSize) {
            settings(impl).put("ECPMode", new int[]{mode, rangeSize});
        }

        public static void setNamespaceImpl(Object self, long impl, String namespace) {
            GlobalsNatives.node(impl).namespace = namespace;
        }

        public static long createQueryImpl(Object self, long impl) {
            return Database.handle(new Walk(GlobalsNatives.node(impl)));
        }

        public static void setDefaultTupleDelimiter(Class<?> c, String delimiter) {
            defaultTupleDelimiter = delimiter;
        }

        public static void setDefaultFieldDelimiter(Class<?> c, char delimiter) {
            defaultFieldDelimiter = delimiter;
        }

        public static void setDefaultCollectionDelimiter(Class<?> c, char delimiter) {
            defaultCollectionDelimiter = delimiter;
        }
    }

    /** The Globals form of the same natives: its class extent's node, and its own names of two of them. */
    public static class NodeReferenceJNIInternal extends MDSNodeReferenceJNI {
        public static void initClassNodeReferenceImpl(Object self, String className) {
            GlobalsNatives.NodeReferenceJNI.init(self, Database.current(), className + "D");
        }

        public static Object getObjectByIdImpl(Object self, long impl, long id, Object value) throws IllegalAccessException {
            return getObjectImpl(self, impl, id, value);
        }

        public static Object getCurrentObjectImpl(Object self, long impl, Object value) throws IllegalAccessException {
            return read(GlobalsNatives.node(impl), value);
        }
    }

    /** A query: the node whose sub-nodes it walks, and the id it read last ("" before the first). */
    static class Walk {
        final Ref node;
        Object current = "";

        Walk(Ref node) {
            this.node = node;
        }

        Ref current() {
            if ("".equals(current)) throw GlobalsNatives.error(node.mds, "The query has no current object", 0);
            return node.child(current);
        }
    }

    public static class MDSQueryJNI {
        public static void prepareImpl(Object self, long impl, String query) {
            ((Walk) Database.get(impl)).current = "";
        }

        public static Object nextImpl(Object self, long impl, Object value) throws IllegalAccessException {
            Walk w = Database.get(impl);
            w.current = Database.order(w.node.child(w.current), false);
            return "".equals(w.current) ? null : read(w.current(), value);
        }

        public static void updateCurrentImpl(Object self, long impl, Object value) {
            Ref r = ((Walk) Database.get(impl)).current();
            Database.set(r, encode(r, value));
        }

        public static void deleteCurrentImpl(Object self, long impl) {
            Database.kill(((Walk) Database.get(impl)).current());
        }

        public static long currentIdImpl(Object self, long impl) {
            return Database.whole(((Walk) Database.get(impl)).current);
        }

        public static String getIndexNameUsedImpl(Object self, long impl) {
            return "";
        }

        public static void cleanupImpl(Object self, long impl) {
            Database.free(impl);
        }
    }

    public static class QueryJNI extends MDSQueryJNI {
        public static void closeImpl(Object self, long impl) {
            Database.free(impl);
        }
    }
}
