/*
 * Stand-in for the XDO natives (internal.lcbjni) on the in-memory Database. An object of class C with id n is
 * the node ^<C>D(n) with a subnode a property, ids come from the counter ^<C>D, and property numbers follow
 * the order in which a class's properties were first set. The in-process socket is an echo: what is written
 * to it is what it answers; a connect without a user name is refused.
 */
package com.selberix.stubs;

import com.selberix.stubs.Database.Conn;
import com.selberix.stubs.Database.Ref;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XDONatives {

    private static final Map<String, List<String>> properties = new HashMap<>();

    static RuntimeException error(String message) {
        return Jni.sneaky((Throwable) Jni.create("com.selberix.xdo.XDOException", message));
    }

    /** A connection: the database connection, its namespace and its default concurrency level. */
    static class XConn {
        Conn conn;
        String namespace;
        int concurrency;
    }

    /** An object: its class, its id (null until saved), its property values and the lock it holds. */
    static class XObject {
        XConn xc;
        String className;
        String id;
        String locked;
        final Map<String, Object> values = new HashMap<>();
    }

    static Ref node(XConn xc, String className, String id) {
        Ref r = new Ref(xc.conn, className + "D");
        r.namespace = xc.namespace;
        if (id != null) r.subscripts.add(Database.subscript(id));
        return r;
    }

    static List<String> order(String className) {
        synchronized (properties) {
            return properties.computeIfAbsent(className, c -> new ArrayList<>());
        }
    }

    static String name(XObject o, int number) {
        List<String> names = order(o.className);
        synchronized (properties) {
            if (number < 1 || number > names.size()) throw error("No property number " + number + " in " + o.className);
            return names.get(number - 1);
        }
    }

    static void put(XObject o, String name, Object value) {
        List<String> names = order(o.className);
        synchronized (properties) {
            if (!names.contains(name)) names.add(name);
        }
        o.values.put(name, value);
    }

    static Object value(XObject o, String name) {
        return o.values.get(name);
    }

    static Object required(XObject o, String name) {
        Object v = o.values.get(name);
        if (v == null) throw Jni.sneaky((Throwable) Jni.create("com.selberix.xdo.XDONullValueException", "Property " + name + " is null"));
        return v;
    }

    static XObject load(XConn xc, String className, String id) {
        Ref r = node(xc, className, id);
        if (Database.data(r) == 0) throw error("Object " + className + " " + id + " does not exist");
        XObject o = new XObject();
        o.xc = xc;
        o.className = className;
        o.id = id;
        r.subscripts.add("");
        Object p;
        while (!"".equals(p = Database.order(r, false))) {
            r.subscripts.set(1, p);
            o.values.put((String) p, Database.get(r));
        }
        return o;
    }

    static void store(XObject o, boolean insert, boolean update) {
        synchronized (Database.class) {
            boolean exists = o.id != null && Database.data(node(o.xc, o.className, o.id)) > 0;
            if (insert && exists) throw error("Object " + o.className + " " + o.id + " already exists");
            if (update && !exists) throw error("Object " + o.className + " " + o.id + " does not exist");
            if (o.id == null) o.id = Long.toString(Database.increment(node(o.xc, o.className, null), 1));
            Ref r = node(o.xc, o.className, o.id);
            Database.kill(r);
            Database.set(r, "");
            for (Map.Entry<String, Object> e : o.values.entrySet()) {
                if (e.getValue() == null) continue;
                Ref p = node(o.xc, o.className, o.id);
                p.subscripts.add(e.getKey());
                Database.set(p, e.getValue());
            }
        }
    }

    public static class LCBJNIDatabaseConnection {
        /** The connection of a handle; none (0, or disconnected) is an error. */
        static XConn conn(long impl) {
            XConn xc = Database.get(impl);
            if (xc == null) throw error("Not connected");
            return xc;
        }

        public static long connectImpl(Object self, String uri, String mode, String authentication) {
            if (uri == null) throw error("No connection URI");
            XConn xc = new XConn();
            xc.conn = self.getClass().getSimpleName().equals("LCBJNIThreadDatabaseConnection") ? new Conn() : Database.shared();
            xc.conn.connected = true;
            xc.namespace = uri.substring(Math.max(uri.lastIndexOf('/'), uri.lastIndexOf(':')) + 1).toUpperCase();
            return Database.handle(xc);
        }

        public static void disconnectImpl(Object self, long impl) {
            XConn xc = conn(impl);
            Database.rollback(xc.conn, Integer.MAX_VALUE);
            Database.releaseAll(xc.conn);
            Database.free(impl);
        }

        public static long createNewImpl(Object self, long impl, String className) {
            XObject o = new XObject();
            o.xc = conn(impl);
            o.className = className;
            return Database.handle(o);
        }

        public static long openIdImpl(Object self, long impl, String className, String id) {
            return Database.handle(load(conn(impl), className, id));
        }

        /** Opens an object and locks it exclusively, waiting at most timeout seconds. */
        public static long openIdImpl(Object self, long impl, String className, String id, int lockMode, int timeout) throws InterruptedException {
            XConn xc = conn(impl);
            String lock = Database.lockName(node(xc, className, id));
            if (!Database.acquire(xc.conn, lock, false, true, timeout))
                throw error("Timed out locking " + className + " " + id);
            try {
                XObject o = load(xc, className, id);
                o.locked = lock;
                return Database.handle(o);
            } catch (RuntimeException e) {
                Database.release(xc.conn, lock, false, true);
                throw e;
            }
        }

        /** Indexes every property of the class's objects: ^<class>I(property, value, id). */
        public static void buildIndicesImpl(Object self, long impl, String className) {
            XConn xc = conn(impl);
            Ref index = node(xc, className, null);
            index.global = className + "I";
            Database.kill(index);
            Ref ids = node(xc, className, "");
            Object id;
            while (!"".equals(id = Database.order(ids, false))) {
                ids.subscripts.set(0, id);
                for (Map.Entry<String, Object> e : load(xc, className, Database.string(id)).values.entrySet()) {
                    Ref entry = node(xc, className, null);
                    entry.global = className + "I";
                    entry.subscripts.add(e.getKey());
                    entry.subscripts.add(Database.subscript(Database.string(e.getValue())));
                    entry.subscripts.add(id);
                    Database.set(entry, "");
                }
            }
        }

        public static void startTransactionImpl(Object self, long impl) {
            Database.startTransaction(conn(impl).conn);
        }

        public static void commitImpl(Object self, long impl) {
            Database.commit(conn(impl).conn);
        }

        public static void rollbackImpl(Object self, long impl) {
            Database.rollback(conn(impl).conn, Integer.MAX_VALUE);
        }

        public static int transactionLevelImpl(Object self, long impl) {
            return Database.transactionLevel(conn(impl).conn);
        }

        public static void setDefaultConcurrencyLevelImpl(Object self, long impl, int level) {
            conn(impl).concurrency = level;
        }

        public static int getDefaultConcurrencyLevelImpl(Object self, long impl) {
            return conn(impl).concurrency;
        }
    }

    public static class LCBJNIDynamicObject {
        static XObject object(long impl) {
            XObject o = Database.get(impl);
            if (o == null) throw error("Object is cleaned up");
            return o;
        }

        public static void deleteImpl(Object self, long impl) {
            XObject o = object(impl);
            if (o.id == null || Database.data(node(o.xc, o.className, o.id)) == 0)
                throw error("Object " + o.className + " " + o.id + " does not exist");
            Database.kill(node(o.xc, o.className, o.id));
        }

        public static void deleteImpl(Object self, long impl, boolean concurrency, int timeout) {
            deleteImpl(self, impl);
        }

        public static void saveImpl(Object self, long impl) {
            store(object(impl), false, false);
        }

        public static void saveImpl(Object self, long impl, boolean concurrency, int timeout) {
            saveImpl(self, impl);
        }

        public static void insertImpl(Object self, long impl) {
            store(object(impl), true, false);
        }

        public static void insertImpl(Object self, long impl, boolean concurrency, int timeout) {
            insertImpl(self, impl);
        }

        public static void updateImpl(Object self, long impl) {
            store(object(impl), false, true);
        }

        public static void updateImpl(Object self, long impl, boolean concurrency, int timeout) {
            updateImpl(self, impl);
        }

        public static String getIdImpl(Object self, long impl) {
            String id = object(impl).id;
            return id == null ? "" : id;
        }

        public static boolean isNullImpl(Object self, long impl) {
            return object(impl).id == null;
        }

        public static int getPropertyNumberImpl(Object self, long impl, String name) {
            List<String> names = order(object(impl).className);
            synchronized (properties) {
                if (!names.contains(name)) throw error("No property " + name + " in " + object(impl).className);
                return names.indexOf(name) + 1;
            }
        }

        public static int getIntImpl(Object self, long impl, String name) {
            return ((Number) required(object(impl), name)).intValue();
        }

        public static long getLongImpl(Object self, long impl, String name) {
            return ((Number) required(object(impl), name)).longValue();
        }

        public static double getDoubleImpl(Object self, long impl, String name) {
            return ((Number) required(object(impl), name)).doubleValue();
        }

        public static int getBigDecimalImpl(Object self, long impl, String name) {
            Object v = value(object(impl), name);
            if (v == null) return 0;
            BigDecimal d = v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
            Jni.setField(self, "__decUnscaledValue", d.unscaledValue().longValue());
            Jni.setField(self, "__decExponent", -d.scale());
            return 1;
        }

        public static String getStringImpl(Object self, long impl, String name) {
            Object v = value(object(impl), name);
            return v == null ? null : v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : Database.string(v);
        }

        static int date(Object self, LocalDate d) {
            Jni.setField(self, "__dYear", d.getYear() - 1900);
            Jni.setField(self, "__dMonth", d.getMonthValue() - 1);
            Jni.setField(self, "__dDate", d.getDayOfMonth());
            return 1;
        }

        static int time(Object self, LocalTime t) {
            Jni.setField(self, "__tHour", t.getHour());
            Jni.setField(self, "__tMinute", t.getMinute());
            Jni.setField(self, "__tSecond", t.getSecond());
            Jni.setField(self, "__tNanos", t.getNano());
            return 1;
        }

        public static int getDateImpl(Object self, long impl, String name) {
            Object v = value(object(impl), name);
            return v == null ? 0 : date(self, ((LocalDate) v));
        }

        public static int getTimeImpl(Object self, long impl, String name) {
            Object v = value(object(impl), name);
            return v == null ? 0 : time(self, (LocalTime) v);
        }

        public static int getTimestampImpl(Object self, long impl, String name) {
            Object v = value(object(impl), name);
            if (v == null) return 0;
            date(self, ((LocalDateTime) v).toLocalDate());
            return time(self, ((LocalDateTime) v).toLocalTime());
        }

        public static int getIntImpl(Object self, long impl, int number) {
            return getIntImpl(self, impl, name(object(impl), number));
        }

        public static long getLongImpl(Object self, long impl, int number) {
            return getLongImpl(self, impl, name(object(impl), number));
        }

        public static double getDoubleImpl(Object self, long impl, int number) {
            return getDoubleImpl(self, impl, name(object(impl), number));
        }

        public static int getBigDecimalImpl(Object self, long impl, int number) {
            return getBigDecimalImpl(self, impl, name(object(impl), number));
        }

        public static String getStringImpl(Object self, long impl, int number) {
            return getStringImpl(self, impl, name(object(impl), number));
        }

        public static int getDateImpl(Object self, long impl, int number) {
            return getDateImpl(self, impl, name(object(impl), number));
        }

        public static int getTimeImpl(Object self, long impl, int number) {
            return getTimeImpl(self, impl, name(object(impl), number));
        }

        public static int getTimestampImpl(Object self, long impl, int number) {
            return getTimestampImpl(self, impl, name(object(impl), number));
        }

        public static void setImpl(Object self, long impl, String name, int value) {
            put(object(impl), name, value);
        }

        public static void setImpl(Object self, long impl, String name, long value) {
            put(object(impl), name, value);
        }

        public static void setImpl(Object self, long impl, String name, double value) {
            put(object(impl), name, value);
        }

        /** A decimal unscaledValue * 10^exponent. */
        public static void setImpl(Object self, long impl, String name, long unscaledValue, int exponent) {
            put(object(impl), name, new BigDecimal(BigInteger.valueOf(unscaledValue), -exponent));
        }

        public static void setIntNullImpl(Object self, long impl, String name) {
            put(object(impl), name, null);
        }

        public static void setDoubleNullImpl(Object self, long impl, String name) {
            put(object(impl), name, null);
        }

        public static void setDecimalNullImpl(Object self, long impl, String name) {
            put(object(impl), name, null);
        }

        public static void setImpl(Object self, long impl, String name, String value) {
            put(object(impl), name, value);
        }

        /** A date of year - 1900, month from 0 and day; day 0 is null. */
        public static void setDateImpl(Object self, long impl, String name, int year, int month, int date) {
            put(object(impl), name, date == 0 ? null : LocalDate.of(year + 1900, month + 1, date));
        }

        /** Hour -1 is null. */
        public static void setTimeImpl(Object self, long impl, String name, int hour, int minute, int second) {
            put(object(impl), name, hour < 0 ? null : LocalTime.of(hour, minute, second));
        }

        public static void setTimestampImpl(Object self, long impl, String name, int year, int month, int date,
                                            int hour, int minute, int second, int nanos) {
            put(object(impl), name, date == 0 ? null : LocalDateTime.of(year + 1900, month + 1, date, hour, minute, second, nanos));
        }

        public static void setImpl(Object self, long impl, int number, int value) {
            setImpl(self, impl, name(object(impl), number), value);
        }

        public static void setImpl(Object self, long impl, int number, long value) {
            setImpl(self, impl, name(object(impl), number), value);
        }

        public static void setImpl(Object self, long impl, int number, double value) {
            setImpl(self, impl, name(object(impl), number), value);
        }

        public static void setImpl(Object self, long impl, int number, long unscaledValue, int exponent) {
            setImpl(self, impl, name(object(impl), number), unscaledValue, exponent);
        }

        public static void setIntNullImpl(Object self, long impl, int number) {
            put(object(impl), name(object(impl), number), null);
        }

        public static void setDoubleNullImpl(Object self, long impl, int number) {
            put(object(impl), name(object(impl), number), null);
        }

        public static void setDecimalNullImpl(Object self, long impl, int number) {
            put(object(impl), name(object(impl), number), null);
        }

        public static void setImpl(Object self, long impl, int number, String value) {
            setImpl(self, impl, name(object(impl), number), value);
        }

        public static void setDateImpl(Object self, long impl, int number, int year, int month, int date) {
            setDateImpl(self, impl, name(object(impl), number), year, month, date);
        }

        public static void setTimeImpl(Object self, long impl, int number, int hour, int minute, int second) {
            setTimeImpl(self, impl, name(object(impl), number), hour, minute, second);
        }

        public static void setTimestampImpl(Object self, long impl, int number, int year, int month, int date,
                                            int hour, int minute, int second, int nanos) {
            setTimestampImpl(self, impl, name(object(impl), number), year, month, date, hour, minute, second, nanos);
        }

        public static void cleanupImpl(Object self, long impl) {
            XObject o = Database.get(impl);
            if (o != null && o.locked != null) Database.release(o.xc.conn, o.locked, false, true);
            Database.free(impl);
        }
    }

    /** The stand-in's side of an in-process socket: it answers what was written to it. */
    static class Channel {
        final ByteArrayOutputStream pending = new ByteArrayOutputStream();
        boolean closed;
    }

    public static class LCBJNISocket {
        public static long connect(Object self, String username, String password, String namespace, String options) {
            if (username == null || username.isEmpty()) throw error("Access denied: no user name");
            return Database.handle(new Channel());
        }

        public static void disconnect(Object self, long handle) {
            Channel c = Database.get(handle);
            if (c != null) c.closed = true;
            Database.free(handle);
        }
    }

    public static class LCBJNIOutputStream {
        public static void writeImpl(Object self, long impl, byte[] b, int off, int len) {
            Channel c = Database.get(impl);
            synchronized (c) {
                c.pending.write(b, off, len);
            }
        }
    }

    public static class LCBJNIInputStream {
        /** What was written and not yet read; -1 once the socket is closed. */
        public static int readImpl(Object self, long impl, byte[] b, int off, int len) {
            Channel c = Database.get(impl);
            if (c == null) return -1;
            synchronized (c) {
                byte[] all = c.pending.toByteArray();
                int n = Math.min(len, all.length);
                System.arraycopy(all, 0, b, off, n);
                c.pending.reset();
                c.pending.write(all, n, all.length - n);
                return n;
            }
        }
    }
}
