/*
 * Stand-in for the MDS natives (mds.jni) on the in-memory Database. Node references and lists run the
 * Globals handlers (NativeBridge.ALIASES); what is MDS's own is here: sessions, values, subscript-and-value
 * pairs, class extents and the few server routines that the library calls.
 */
package com.selberix.stubs;

import com.selberix.stubs.Database.Conn;
import com.selberix.stubs.Database.Ref;
import com.selberix.stubs.Jni.ListValue;

import java.util.HashSet;
import java.util.Set;

public class MDSNatives {

    /** Classes whose indexing was started with start^%apiXEP and not stopped. */
    private static final Set<String> indexing = new HashSet<>();

    static RuntimeException sessionError(String message) {
        return Jni.sneaky((Throwable) Jni.create("com.selberix.mds.MDSSessionException", message));
    }

    /** The data global of a class: ^<class name>D, as getClassGlobalName^%SYS.LCBINDSRV gives it. */
    static String dataGlobal(String className) {
        return className.isEmpty() ? "" : "^" + className + "D";
    }

    public static class MDSSessionJNI {
        public static long initImpl(Object self) {
            return Database.handle(self.getClass().getSimpleName().equals("MDSSessionJNIThread") ? Database.threadConn() : Database.shared());
        }

        public static void startImpl(Object self, long impl, String user, String password) {
            ((Conn) Database.get(impl)).connected = true;
        }

        /** The option is not a namespace: a started session is in its connection's namespace, as without it. */
        public static void startImpl(Object self, long impl, String user, String password, String option) {
            startImpl(self, impl, user, password);
        }

        /** The streams through which the object store of the session serializes its objects. */
        public static void setObjectStreamsImpl(Object self, long impl, Object input, Object output) {
            Conn c = Database.get(impl);
            c.objectInput = input;
            c.objectOutput = output;
        }

        public static void connectImpl(Object self, long impl, String namespace, String user, String password) {
            Conn c = Database.get(impl);
            c.namespace = namespace.toUpperCase();
            c.connected = true;
        }

        public static void endImpl(Object self, long impl) {
            GlobalsNatives.GlobalsConnectionJNI.closeImpl(self, impl);
        }

        public static int getCurrentMs(Class<?> c) {
            return (int) (System.nanoTime() / 1000000);
        }

        public static void callProcedureImpl(Object self, long impl, String routine, String tag, String[] args) {
            callFunctionImpl(self, impl, routine, tag, args);
        }

        public static String callFunctionImpl(Object self, long impl, String routine, String tag, String[] args) {
            Conn c = Database.get(impl);
            String call = routine + "^" + tag;
            switch (call) {
            case "getClassGlobalName^%SYS.LCBINDSRV":
                return dataGlobal(args[0]);
            case "GetGlobalDest^%apiXEP":
                return "^|\"" + args[0].toUpperCase() + "\"|" + Database.strip(args[1]);
            case "start^%apiXEP":
                synchronized (indexing) {
                    indexing.add(c.namespace + ":" + args[0]);
                }
                return "started";
            case "stop^%apiXEP":
                synchronized (indexing) {
                    return indexing.remove(c.namespace + ":" + args[0]) ? "stopped" : "not started";
                }
            default:
                throw sessionError("<NOROUTINE> " + call);
            }
        }
    }

    public static class MDSNodeReferenceJNI {
        static void init(Object self, Conn conn, String name) {
            Ref r = new Ref(conn, name);
            r.mds = true;
            Jni.setField(self, "__impl", Database.handle(r));
        }

        public static void initImpl(Object self) {
            init(self, Database.shared(), null);
        }

        public static void initImpl(Object self, String name) {
            init(self, Database.shared(), name);
        }

        /** A clone of a node of the non-thread-specific model has no session: 0. */
        public static void initImpl(Object self, long sessionImpl) {
            init(self, sessionImpl == 0 ? Database.shared() : Database.get(sessionImpl), null);
        }

        public static void initImpl(Object self, long sessionImpl, String name) {
            init(self, Database.get(sessionImpl), name);
        }

        public static void initWrapperClasses(Class<?> c) {
        }

        public static void cleanupImpl(Object self, long impl) {
            Database.free(impl);
        }

        public static void addSubscriptImpl(Object self, long impl, int subscript) {
            GlobalsNatives.NodeReferenceJNI.append(impl, subscript);
        }

        public static void addSubscriptImpl(Object self, long impl, long subscript) {
            GlobalsNatives.NodeReferenceJNI.append(impl, subscript);
        }

        public static void addSubscriptImpl(Object self, long impl, double subscript) {
            GlobalsNatives.NodeReferenceJNI.append(impl, subscript);
        }

        public static void addSubscriptImpl(Object self, long impl, String subscript) {
            GlobalsNatives.NodeReferenceJNI.append(impl, subscript);
        }

        public static int subscriptTypeImpl(Object self, long impl, int index) {
            return MDSValueJNI.type(GlobalsNatives.NodeReferenceJNI.subscript(impl, index));
        }

        public static long getImpl(Object self, long impl) {
            return Database.handle(new Object[]{Database.get(GlobalsNatives.node(impl))});
        }

        public static int incrementImpl(Object self, long impl) {
            return (int) Database.increment(GlobalsNatives.node(impl), 1);
        }

        static long subscriptAndValue(long impl, boolean backwards) {
            Ref r = GlobalsNatives.node(impl);
            Object s = Database.order(r, backwards);
            Ref at = new Ref(r.conn, r.global);
            at.namespace = r.namespace;
            at.subscripts.addAll(r.subscripts.subList(0, Math.max(0, r.subscripts.size() - 1)));
            at.subscripts.add(s);
            Object value = "".equals(s) ? null : Database.get(at);
            return Database.handle(new Object[]{Database.string(s), Database.handle(new Object[]{value})});
        }

        public static long nextSubscriptAndValueImpl(Object self, long impl) {
            return subscriptAndValue(impl, false);
        }

        public static long previousSubscriptAndValueImpl(Object self, long impl) {
            return subscriptAndValue(impl, true);
        }

        /** Called on the clone, with the node it is cloned from. */
        public static void cloneImpl(Object self, long impl) {
            Ref from = GlobalsNatives.ref(impl);
            Ref to = GlobalsNatives.ref((Long) Jni.field(self, "__impl"));
            to.global = from.global;
            to.namespace = from.namespace;
            to.subscripts.clear();
            to.subscripts.addAll(from.subscripts);
        }
    }

    public static class MDSListJNI {
        public static long initImpl(Object self) {
            ListValue l = new ListValue();
            l.mds = true;
            return Database.handle(l);
        }

        public static long initImpl(Object self, int capacity) {
            return initImpl(self);
        }

        public static long initImpl(Object self, long sessionImpl) {
            return initImpl(self);
        }

        public static long initImpl(Object self, long sessionImpl, int capacity) {
            return initImpl(self);
        }

        public static void cleanupImpl(Object self, long impl) {
            Database.free(impl);
        }
    }

    /** A value: a handle of Object[]{value}, the value null when undefined. */
    public static class MDSValueJNI {
        static int type(Object v) {
            if (v == null) return 0;
            if (v instanceof Integer || v instanceof Long && (Long) v == ((Long) v).intValue()) return 2;
            if (v instanceof Double) return 3;
            if (v instanceof String) return 4;
            if (v instanceof Long) return 5;
            return 1;
        }

        static Object value(long impl) {
            Object v = ((Object[]) Database.get(impl))[0];
            if (v == null) throw GlobalsNatives.undefined(true, "<UNDEFINED>");
            return v;
        }

        public static void cleanupImpl(Object self, long impl) {
            Database.free(impl);
        }

        public static int typeImpl(Object self, long impl) {
            return type(((Object[]) Database.get(impl))[0]);
        }

        public static String getStringImpl(Object self, long impl) {
            return Database.string(value(impl));
        }

        public static int getIntImpl(Object self, long impl) {
            return (int) Database.whole(value(impl));
        }

        public static double getDoubleImpl(Object self, long impl) {
            return Database.number(value(impl));
        }

        public static byte[] getBytesImpl(Object self, long impl) {
            return Database.bytes(value(impl));
        }

        public static long getListImpl(Object self, long impl) {
            Object v = value(impl);
            return v instanceof ListValue ? Database.handle(((ListValue) v).copy()) : 0;
        }
    }

    public static class MDSSubscriptJNI extends MDSValueJNI {
    }

    /** A handle of Object[]{subscript, value handle}. */
    public static class MDSSubscriptAndValueJNI {
        public static void cleanupImpl(Object self, long impl) {
            Database.free(impl);
        }

        public static String subscriptImpl(Object self, long impl) {
            return (String) ((Object[]) Database.get(impl))[0];
        }

        public static long valueImpl(Object self, long impl) {
            return (Long) ((Object[]) Database.get(impl))[1];
        }
    }

    public static class MDSClassJNI {
        static Ref global(Conn c, String namespace, String className, String suffix) {
            Ref r = new Ref(c, className + suffix);
            r.namespace = namespace;
            return r;
        }

        public static boolean waitForIndexingImpl(Object self, int ecpMode, String className, String classGlobalName, int timeout, long period) {
            return true;
        }

        /** The connection of the class's session. */
        static Conn conn(Object self) {
            return Database.get((Long) Jni.field(Jni.field(self, "__session"), "__impl"));
        }

        /** Kills the data, index and stream globals of the class, as a change of its session's transaction. */
        public static void killExtentImpl(Object self, String className, String namespace) {
            for (String suffix : new String[]{"D", "I", "S"}) Database.kill(global(conn(self), namespace, className, suffix));
        }

        /** A class has indexes when its index global ^<class>I holds any. */
        public static boolean hasIndexesImpl(Object self, String className) {
            return Database.data(global(conn(self), null, className, "I")) > 0;
        }
    }
}
