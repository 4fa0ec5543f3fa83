/*
 * Stand-in for the Globals natives (globals.internal): connections, node references, value lists and the
 * globals directory, on the in-memory Database; the MDS node references and lists run the same handlers.
 * Errors are the library's own: GlobalsException (NOT_CONNECTED for a node call on a connection that is not
 * connected), UndefinedException and LockException, or for MDS MDSException and its subclasses.
 */
package com.selberix.stubs;

import com.selberix.stubs.Database.Conn;
import com.selberix.stubs.Database.Ref;
import com.selberix.stubs.Jni.ListValue;

public class GlobalsNatives {

    static RuntimeException error(boolean mds, String message, int code) {
        return Jni.sneaky((Throwable) Jni.create(mds ? "com.selberix.mds.MDSException" : "com.selberix.globals.GlobalsException", message, code));
    }

    static RuntimeException undefined(boolean mds, String message) {
        return Jni.sneaky((Throwable) Jni.create(mds ? "com.selberix.mds.MDSUndefinedException" : "com.selberix.globals.UndefinedException", message));
    }

    /** The object of a handle that is not closed (freed, or 0 after close). */
    static <T> T open(long impl, String what) {
        T o = Database.get(impl);
        if (o == null) throw error(NativeBridge.mds(), what + " is closed", 402);
        return o;
    }

    static Ref ref(long impl) {
        return open(impl, "Node reference");
    }

    static ListValue listValue(long impl) {
        return open(impl, "List");
    }

    /** The node of a handle, on a connected connection. */
    static Ref node(long impl) {
        Ref r = ref(impl);
        if (!r.conn.connected) throw error(r.mds, "Not connected", 401);
        if (r.global == null) throw error(r.mds, "Global name is not set", 403);
        return r;
    }

    static Object value(long impl) {
        Ref r = node(impl);
        Object v = Database.get(r);
        if (v == null) throw undefined(r.mds, "Undefined node ^" + r.global + r.subscripts);
        return v;
    }

    /** The list value behind a ValueListImpl facade or a ValueListJNI. */
    static ListValue list(Object valueList) {
        if (valueList.getClass().getName().endsWith("ValueListImpl")) valueList = Jni.field(valueList, "__impl");
        return listValue((Long) Jni.field(valueList, "__impl"));
    }

    static Object subscriptObject(Object s) {
        return s instanceof Long && (Long) s == ((Long) s).intValue() ? (Object) ((Long) s).intValue() : s;
    }

    static Object wrap(Object item) {
        if (item instanceof ListValue)
            return Jni.create(((ListValue) item).mds ? "com.selberix.mds.jni.MDSListJNI" : "com.selberix.globals.internal.ValueListJNI",
                    Database.handle(((ListValue) item).copy()), true);
        return item instanceof byte[] ? ((byte[]) item).clone() : item;
    }

    public static class GlobalsConnectionJNI {
        public static long initImpl(Object self) {
            boolean threadSpecific = (Integer) Jni.callStatic("com.selberix.globals.internal.Session", "getSessionType") == 2;
            return Database.handle(threadSpecific ? Database.threadConn() : Database.shared());
        }

        public static void connectImpl(Object self, long impl) {
            ((Conn) Database.get(impl)).connected = true;
        }

        public static void connectImpl(Object self, long impl, String url, String user, String password) {
            Conn c = Database.get(impl);
            String namespace = url == null ? "" : url.substring(url.lastIndexOf('/') + 1);
            if (!namespace.isEmpty()) c.namespace = namespace.toUpperCase();
            c.connected = true;
        }

        public static void closeImpl(Object self, long impl) {
            Conn c = Database.get(impl);
            Database.rollback(c, Integer.MAX_VALUE);
            Database.releaseAll(c);
            c.connected = false;
        }

        public static boolean isConnectedImpl(Object self, long impl) {
            return ((Conn) Database.get(impl)).connected;
        }

        public static void setNamespaceImpl(Object self, long impl, String namespace) {
            ((Conn) Database.get(impl)).namespace = namespace.toUpperCase();
        }

        public static String getNamespaceImpl(Object self, long impl) {
            return ((Conn) Database.get(impl)).namespace;
        }

        public static void startTransactionImpl(Object self, long impl) {
            Database.startTransaction(Database.get(impl));
        }

        public static void commitImpl(Object self, long impl) {
            Database.commit(Database.get(impl));
        }

        public static void rollbackImpl(Object self, long impl) {
            Database.rollback(Database.get(impl), Integer.MAX_VALUE);
        }

        public static void rollbackImpl(Object self, long impl, int count) {
            Database.rollback(Database.get(impl), count);
        }

        public static int transactionLevelImpl(Object self, long impl) {
            return Database.transactionLevel(Database.get(impl));
        }

        public static void releaseAllLocksImpl(Object self, long impl) {
            Database.releaseAll(Database.get(impl));
        }
    }

    public static class NodeReferenceJNI {
        static void init(Object self, Conn conn, String name) {
            Jni.setField(self, "__impl", Database.handle(new Ref(conn, name)));
        }

        public static void initImpl(Object self) {
            init(self, Database.shared(), null);
        }

        public static void initImpl(Object self, String name) {
            init(self, Database.shared(), name);
        }

        public static void initImpl(Object self, long connectionImpl) {
            init(self, Database.get(connectionImpl), null);
        }

        public static void initImpl(Object self, long connectionImpl, String name) {
            init(self, Database.get(connectionImpl), name);
        }

        public static void initWrapperClasses(Class<?> c) {
        }

        public static void setNameImpl(Object self, long impl, String name) {
            ref(impl).global = Database.strip(name);
        }

        public static String getNameImpl(Object self, long impl) {
            return ref(impl).global;
        }

        public static void closeImpl(Object self, long impl) {
            Database.free(impl);
        }

        public static String getStringImpl(Object self, long impl) {
            return Database.string(value(impl));
        }

        public static int getIntImpl(Object self, long impl) {
            return (int) Database.whole(value(impl));
        }

        public static long getLongImpl(Object self, long impl) {
            return Database.whole(value(impl));
        }

        public static double getDoubleImpl(Object self, long impl) {
            return Database.number(value(impl));
        }

        public static byte[] getBytesImpl(Object self, long impl) {
            return Database.bytes(value(impl));
        }

        public static Object getObjectImpl(Object self, long impl) {
            return wrap(Database.get(node(impl)));
        }

        /** The value of a node for a list; an undefined node is null, for MDS an error as its value's is. */
        static Object stored(long impl) {
            Ref r = node(impl);
            return r.mds ? value(impl) : Database.get(r);
        }

        public static long getListImpl(Object self, long impl) {
            Object v = stored(impl);
            return v instanceof ListValue ? Database.handle(((ListValue) v).copy()) : 0;
        }

        static boolean fill(long impl, ListValue target) {
            Object v = stored(impl);
            if (!(v instanceof ListValue)) return false;
            target.items.clear();
            target.items.addAll(((ListValue) v).copy().items);
            target.cursor = 0;
            return true;
        }

        public static boolean getListImpl(Object self, long impl, long listImpl) {
            return fill(impl, listValue(listImpl));
        }

        public static boolean getListImpl(Object self, long impl, Object valueListImpl) {
            return fill(impl, list(valueListImpl));
        }

        public static void setListImpl(Object self, long impl, long listImpl) {
            Database.set(node(impl), listValue(listImpl).copy());
        }

        public static void setListImpl(Object self, long impl, Object valueListImpl) {
            Database.set(node(impl), list(valueListImpl).copy());
        }

        public static void setStringImpl(Object self, long impl, String value) {
            Database.set(node(impl), value);
        }

        public static void setIntImpl(Object self, long impl, int value) {
            Database.set(node(impl), value);
        }

        public static void setLongImpl(Object self, long impl, long value) {
            Database.set(node(impl), value);
        }

        public static void setDoubleImpl(Object self, long impl, double value) {
            Database.set(node(impl), value);
        }

        public static void setBytesImpl(Object self, long impl, byte[] value) {
            Database.set(node(impl), value.clone());
        }

        static void append(long impl, Object subscript) {
            ref(impl).subscripts.add(Database.subscript(subscript));
        }

        public static void appendSubscriptImpl(Object self, long impl, int subscript) {
            append(impl, subscript);
        }

        public static void appendSubscriptImpl(Object self, long impl, long subscript) {
            append(impl, subscript);
        }

        public static void appendSubscriptImpl(Object self, long impl, double subscript) {
            append(impl, subscript);
        }

        public static void appendSubscriptImpl(Object self, long impl, String subscript) {
            append(impl, subscript);
        }

        static void set(long impl, int index, Object subscript) {
            Ref r = ref(impl);
            if (index < 1 || index > r.subscripts.size() + 1) throw error(r.mds, "Subscript number out of range", 404);
            if (index == r.subscripts.size() + 1) r.subscripts.add(Database.subscript(subscript));
            else r.subscripts.set(index - 1, Database.subscript(subscript));
        }

        public static void setSubscriptImpl(Object self, long impl, int index, int value) {
            set(impl, index, value);
        }

        public static void setSubscriptImpl(Object self, long impl, int index, long value) {
            set(impl, index, value);
        }

        public static void setSubscriptImpl(Object self, long impl, int index, double value) {
            set(impl, index, value);
        }

        public static void setSubscriptImpl(Object self, long impl, int index, String value) {
            set(impl, index, value);
        }

        public static void setSubscriptCountImpl(Object self, long impl, int count) {
            Ref r = ref(impl);
            while (r.subscripts.size() > count) r.subscripts.remove(r.subscripts.size() - 1);
        }

        static Object subscript(long impl, int index) {
            Ref r = ref(impl);
            if (index < 1 || index > r.subscripts.size()) throw error(r.mds, "Subscript number out of range", 404);
            return r.subscripts.get(index - 1);
        }

        public static int getIntSubscriptImpl(Object self, long impl, int index) {
            return (int) Database.whole(subscript(impl, index));
        }

        public static long getLongSubscriptImpl(Object self, long impl, int index) {
            return Database.whole(subscript(impl, index));
        }

        public static double getDoubleSubscriptImpl(Object self, long impl, int index) {
            return Database.number(subscript(impl, index));
        }

        public static String getStringSubscriptImpl(Object self, long impl, int index) {
            return Database.string(subscript(impl, index));
        }

        public static Object getObjectSubscriptImpl(Object self, long impl, int index) {
            return subscriptObject(subscript(impl, index));
        }

        public static void killImpl(Object self, long impl) {
            Database.kill(node(impl));
        }

        public static void killNodeImpl(Object self, long impl) {
            Database.killNode(node(impl));
        }

        public static long incrementImpl(Object self, long impl, int by) {
            return Database.increment(node(impl), by);
        }

        public static String nextSubscriptImpl(Object self, long impl) {
            return Database.string(Database.order(node(impl), false));
        }

        public static String previousSubscriptImpl(Object self, long impl) {
            return Database.string(Database.order(node(impl), true));
        }

        public static int dataImpl(Object self, long impl) {
            return Database.data(node(impl));
        }

        public static void acquireLockImpl(Object self, long impl, int flags, int timeout) throws InterruptedException {
            Ref r = node(impl);
            if (!Database.acquire(r.conn, Database.lockName(r), (flags & 2) != 0, (flags & 1) != 0, timeout))
                throw Jni.sneaky((Throwable) Jni.create(r.mds ? "com.selberix.mds.MDSLockException" : "com.selberix.globals.LockException",
                        "Lock timeout on ^" + r.global + r.subscripts));
        }

        public static void releaseLockImpl(Object self, long impl, int flags) {
            Ref r = node(impl);
            Database.release(r.conn, Database.lockName(r), (flags & 2) != 0, (flags & 4) != 0);
        }
    }

    public static class PrivateNodeReferenceJNI {
        public static void initImpl(Object self, long impl) {
            ((Ref) Database.get(impl)).isPrivate = true;
        }

        /** Puts each global name of the namespace under the private node, as a subscript. */
        public static void mergeGlobalsDirectoryImpl(Object self, long impl, String path) {
            Ref r = node(impl);
            for (String name : Database.globalNames(path)) {
                Database.set(r.child(name), "");
            }
        }
    }

    public static class ValueListJNI {
        public static long initImpl(Object self) {
            return Database.handle(new ListValue());
        }

        public static long initImpl(Object self, int capacity) {
            return initImpl(self);
        }

        public static long initImpl(Object self, long connectionImpl) {
            return initImpl(self);
        }

        public static long initImpl(Object self, long connectionImpl, int capacity) {
            return initImpl(self);
        }

        static void add(long impl, Object item) {
            listValue(impl).items.add(item);
        }

        public static void appendImpl(Object self, long impl, String item) {
            add(impl, item);
        }

        public static void appendImpl(Object self, long impl, int item) {
            add(impl, item);
        }

        public static void appendImpl(Object self, long impl, long item) {
            add(impl, item);
        }

        public static void appendImpl(Object self, long impl, double item) {
            add(impl, item);
        }

        public static void appendImpl(Object self, long impl, byte[] item) {
            add(impl, item.clone());
        }

        public static void appendImpl(Object self, long impl, Object valueList) {
            add(impl, list(valueList).copy());
        }

        public static void appendNullImpl(Object self, long impl) {
            add(impl, null);
        }

        static Object next(long impl, boolean required) {
            ListValue l = listValue(impl);
            if (l.cursor >= l.items.size()) throw undefined(l.mds, "No more elements in the list");
            Object item = l.items.get(l.cursor++);
            if (item == null && required) throw undefined(l.mds, "List element " + l.cursor + " is undefined");
            return item;
        }

        public static String getNextStringImpl(Object self, long impl) {
            Object item = next(impl, false);
            return item == null ? null : Database.string(item);
        }

        public static int getNextIntImpl(Object self, long impl) {
            return (int) Database.whole(next(impl, true));
        }

        public static long getNextLongImpl(Object self, long impl) {
            return Database.whole(next(impl, true));
        }

        public static double getNextDoubleImpl(Object self, long impl) {
            return Database.number(next(impl, true));
        }

        public static byte[] getNextBytesImpl(Object self, long impl) {
            Object item = next(impl, false);
            return item == null ? null : Database.bytes(item);
        }

        public static long getNextListImpl(Object self, long impl) {
            Object item = next(impl, false);
            return item instanceof ListValue ? Database.handle(((ListValue) item).copy()) : 0;
        }

        public static boolean getNextListImpl(Object self, long impl, Object valueList) {
            Object item = next(impl, false);
            if (!(item instanceof ListValue)) return false;
            ListValue target = list(valueList);
            target.items.clear();
            target.items.addAll(((ListValue) item).copy().items);
            target.cursor = 0;
            return true;
        }

        public static Object getNextImpl(Object self, long impl, boolean isPrimitive) {
            return wrap(next(impl, false));
        }

        public static Object[] getAllImpl(Object self, long impl, boolean forceUnwrap) {
            ListValue l = listValue(impl);
            Object[] all = new Object[l.items.size() - l.cursor];
            for (int i = 0; i < all.length; i++) all[i] = wrap(l.items.get(l.cursor++));
            return all;
        }

        public static void skipNextImpl(Object self, long impl, int step) {
            ListValue l = listValue(impl);
            l.cursor = Math.min(l.items.size(), l.cursor + step);
        }

        public static void resetToFirstImpl(Object self, long impl) {
            listValue(impl).cursor = 0;
        }

        public static int lengthImpl(Object self, long impl) {
            return listValue(impl).items.size();
        }

        public static void clearImpl(Object self, long impl) {
            ListValue l = listValue(impl);
            l.items.clear();
            l.cursor = 0;
        }

        public static void closeImpl(Object self, long impl) {
            Database.free(impl);
        }
    }
}
