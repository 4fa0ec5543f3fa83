/*
 * Stand-in for the database itself: one in-memory database per JVM, shared by the Globals, MDS and XDO
 * natives. Namespaces hold globals; a node is a global name and subscripts, kept in collation order
 * (canonical numbers first, in numeric order, then strings). Connections carry a namespace, nested
 * transactions (rolled back from a journal of what each level changed, $INCREMENT and process-private
 * globals aside, as in the database), process-private globals and locks.
 */
package com.selberix.stubs;

import java.math.BigDecimal;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Database {

    /** Sorts below and above every subscript. */
    static final Object MIN = new Object(), MAX = new Object();

    static final Comparator<Object> COLLATION = (a, b) -> {
        if (a == b) return 0;
        if (a == MIN || b == MAX) return -1;
        if (a == MAX || b == MIN) return 1;
        boolean an = a instanceof Number, bn = b instanceof Number;
        if (an && bn) return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        if (an) return -1;
        if (bn) return 1;
        return ((String) a).compareTo((String) b);
    };

    static final Comparator<List<Object>> KEYS = (a, b) -> {
        for (int i = 0; i < Math.min(a.size(), b.size()); i++) {
            int c = COLLATION.compare(a.get(i), b.get(i));
            if (c != 0) return c;
        }
        return Integer.compare(a.size(), b.size());
    };

    private static final Map<String, Map<String, TreeMap<List<Object>, Object>>> namespaces = new HashMap<>();
    private static final Map<Long, Object> handles = new ConcurrentHashMap<>();
    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<String, Lock> locks = new HashMap<>();
    private static Conn shared;
    private static final ThreadLocal<Conn> threadConn = new ThreadLocal<>();

    /** A connection: its namespace, transaction levels and journal, private globals, locks to release at its end. */
    public static class Conn {
        String namespace = "USER";
        boolean connected;
        final Deque<Integer> levels = new ArrayDeque<>();
        final List<Object[]> journal = new ArrayList<>();
        final List<String[]> deferred = new ArrayList<>();
        final Map<String, TreeMap<List<Object>, Object>> privateGlobals = new HashMap<>();
        Object objectInput, objectOutput;
    }

    /** A node: the global, its subscripts, and the namespace it reads (null: its connection's). */
    public static class Ref {
        final Conn conn;
        String global;
        String namespace;
        boolean isPrivate;
        boolean mds;
        final List<Object> subscripts = new ArrayList<>();

        Ref(Conn conn, String global) {
            this.conn = conn;
            this.global = global == null ? null : strip(global);
        }

        String namespace() {
            return namespace != null ? namespace : conn.namespace;
        }

        /** The node one level below this one, at the given subscript. */
        Ref child(Object subscript) {
            Ref r = new Ref(conn, global);
            r.namespace = namespace;
            r.isPrivate = isPrivate;
            r.mds = mds;
            r.subscripts.addAll(subscripts);
            r.subscripts.add(subscript);
            return r;
        }
    }

    private static class Lock {
        Conn exclusive;
        int exclusiveCount;
        final Map<Conn, Integer> shared = new HashMap<>();
    }

    static String strip(String global) {
        return global.startsWith("^") ? global.substring(1) : global;
    }

    /** The connection of all threads in the non-thread-specific model. */
    static synchronized Conn shared() {
        if (shared == null) shared = new Conn();
        return shared;
    }

    /** A new connection of the thread-specific model: from now on, the connection of this thread. */
    static Conn threadConn() {
        threadConn.set(new Conn());
        return threadConn.get();
    }

    /** The connection of this thread: its thread-specific one, else the shared one. */
    static Conn current() {
        return threadConn.get() != null ? threadConn.get() : shared();
    }

    static long handle(Object o) {
        long h = nextHandle.getAndIncrement();
        handles.put(h, o);
        return h;
    }

    @SuppressWarnings("unchecked")
    static <T> T get(long handle) {
        return (T) handles.get(handle);
    }

    static void free(long handle) {
        handles.remove(handle);
    }

    // ---------------------------------------------------------------- values

    /** A subscript as the database keeps it: a canonical number (Long or Double) or a string. */
    static Object subscript(Object s) {
        if (s instanceof Integer || s instanceof Long) return ((Number) s).longValue();
        if (s instanceof Double) {
            double d = (Double) s;
            return d == Math.rint(d) && Math.abs(d) < 1e18 ? (Object) (long) d : (Object) d;
        }
        // An empty string is kept here as a string subscript like any other. Standard M allows one
        // in $ORDER only, as the place to start, and not in a node that is set or read.
        String text = s.toString();
        try {
            Object n = numberValue(new BigDecimal(text));
            if (canonical(n).equals(text)) return n;
        } catch (NumberFormatException e) {
            // a string subscript
        }
        return text;
    }

    static String canonical(Object n) {
        if (n instanceof Double) {
            String s = new BigDecimal(Double.toString((Double) n)).stripTrailingZeros().toPlainString();
            return s.replaceFirst("^(-?)0\\.", "$1.");
        }
        return n.toString();
    }

    static String string(Object v) {
        if (v == null) return "";
        if (v instanceof Double) return canonical(v);
        if (v instanceof byte[]) return new String((byte[]) v, java.nio.charset.StandardCharsets.ISO_8859_1);
        return v.toString();
    }

    /** The bytes a value reads as: its own bytes (a copy), or its string's. */
    static byte[] bytes(Object v) {
        return v instanceof byte[] ? ((byte[]) v).clone() : string(v).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    /**
     * Only one leading sign is read, so "--5" reads as 0 here. M takes any run of leading + and -
     * signs and reads it as 5.
     */
    private static final java.util.regex.Pattern LEADING_NUMBER = java.util.regex.Pattern.compile("^[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");

    /** The number a value reads as, with all its digits: its leading number, as M reads a string. */
    static BigDecimal decimal(Object v) {
        if (v instanceof Integer || v instanceof Long) return BigDecimal.valueOf(((Number) v).longValue());
        if (v instanceof Double) return new BigDecimal(v.toString());
        java.util.regex.Matcher m = LEADING_NUMBER.matcher(string(v));
        return m.find() ? new BigDecimal(m.group()) : BigDecimal.ZERO;
    }

    static double number(Object v) {
        return v instanceof Double ? (Double) v : decimal(v).doubleValue();
    }

    /** The whole number a value reads as: its number without the fraction. */
    static long whole(Object v) {
        return v instanceof Double ? (long) (double) (Double) v : decimal(v).longValue();
    }

    /** A number as the database keeps it: a whole number that fits a long is a Long, any other a Double. */
    static Object numberValue(BigDecimal d) {
        d = d.stripTrailingZeros();
        return d.scale() <= 0 && d.compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) <= 0 && d.compareTo(BigDecimal.valueOf(Long.MIN_VALUE)) >= 0
                ? (Object) d.longValue() : (Object) d.doubleValue();
    }

    // ---------------------------------------------------------------- nodes

    private static TreeMap<List<Object>, Object> tree(Ref r, boolean create) {
        if (r.isPrivate) {
            TreeMap<List<Object>, Object> t = r.conn.privateGlobals.get(r.global);
            if (t == null && create) r.conn.privateGlobals.put(r.global, t = new TreeMap<>(KEYS));
            return t;
        }
        Map<String, TreeMap<List<Object>, Object>> globals = namespaces.get(r.namespace().toUpperCase());
        if (globals == null) {
            if (!create) return null;
            namespaces.put(r.namespace().toUpperCase(), globals = new TreeMap<>());
        }
        TreeMap<List<Object>, Object> t = globals.get(r.global);
        if (t == null && create) globals.put(r.global, t = new TreeMap<>(KEYS));
        return t;
    }

    private static List<Object> key(Ref r, Object... more) {
        List<Object> k = new ArrayList<>(r.subscripts);
        for (Object o : more) k.add(o);
        return k;
    }

    static synchronized Object get(Ref r) {
        TreeMap<List<Object>, Object> t = tree(r, false);
        return t == null ? null : t.get(r.subscripts);
    }

    static synchronized void set(Ref r, Object value) {
        TreeMap<List<Object>, Object> t = tree(r, true);
        List<Object> k = key(r);
        journal(r, t, k, t.put(k, value));
    }

    static synchronized void killNode(Ref r) {
        TreeMap<List<Object>, Object> t = tree(r, false);
        if (t != null && t.containsKey(r.subscripts)) journal(r, t, key(r), t.remove(r.subscripts));
    }

    static synchronized void kill(Ref r) {
        TreeMap<List<Object>, Object> t = tree(r, false);
        if (t == null) return;
        NavigableMap<List<Object>, Object> sub = t.subMap(key(r), true, key(r, MAX), false);
        for (Map.Entry<List<Object>, Object> e : new TreeMap<>(sub).entrySet()) {
            t.remove(e.getKey());
            journal(r, t, e.getKey(), e.getValue());
        }
    }

    /** $DATA: 1 for a value, 10 for subnodes. */
    static synchronized int data(Ref r) {
        TreeMap<List<Object>, Object> t = tree(r, false);
        if (t == null) return 0;
        List<Object> after = t.higherKey(key(r));
        boolean below = after != null && after.size() > r.subscripts.size() && KEYS.compare(after, key(r, MAX)) < 0;
        return (t.containsKey(r.subscripts) ? 1 : 0) + (below ? 10 : 0);
    }

    /** $INCREMENT: not undone by a rollback. */
    static synchronized long increment(Ref r, long by) {
        BigDecimal value = decimal(get(r)).add(BigDecimal.valueOf(by));
        tree(r, true).put(key(r), numberValue(value));
        return value.longValue();
    }

    /** The subscript after (or before) the last subscript of r at its level, or "" at the end. */
    static synchronized Object order(Ref r, boolean backwards) {
        TreeMap<List<Object>, Object> t = tree(r, false);
        int depth = r.subscripts.size();
        if (t == null || depth == 0) return "";
        List<Object> parent = r.subscripts.subList(0, depth - 1);
        Object start = r.subscripts.get(depth - 1);
        List<Object> probe = new ArrayList<>(parent);
        if ("".equals(start)) {
            probe.add(backwards ? MAX : MIN);
        } else {
            probe.add(start);
            if (!backwards) probe.add(MAX);
        }
        List<Object> found = backwards ? t.lowerKey(probe) : t.higherKey(probe);
        if (found == null || found.size() < depth || KEYS.compare(found.subList(0, depth - 1), parent) != 0) return "";
        return found.get(depth - 1);
    }

    static synchronized List<String> globalNames(String namespace) {
        Map<String, TreeMap<List<Object>, Object>> globals = namespaces.get(namespace.toUpperCase());
        List<String> names = new ArrayList<>();
        if (globals != null) {
            for (Map.Entry<String, TreeMap<List<Object>, Object>> e : globals.entrySet()) {
                if (!e.getValue().isEmpty()) names.add(e.getKey());
            }
        }
        return names;
    }

    // ---------------------------------------------------------------- transactions

    /** Records what a change replaced, for a rollback; process-private globals are not rolled back. */
    private static void journal(Ref r, TreeMap<List<Object>, Object> t, List<Object> k, Object old) {
        Conn c = r.conn;
        if (c != null && !r.isPrivate && !c.levels.isEmpty()) c.journal.add(new Object[]{t, k, old});
    }

    static synchronized void startTransaction(Conn c) {
        c.levels.push(c.journal.size());
    }

    static synchronized int transactionLevel(Conn c) {
        return c.levels.size();
    }

    static void commit(Conn c) {
        synchronized (Database.class) {
            if (c.levels.isEmpty()) return;
            c.levels.pop();
            if (!c.levels.isEmpty()) return;
            c.journal.clear();
        }
        releaseDeferred(c);
    }

    static void rollback(Conn c, int count) {
        synchronized (Database.class) {
            for (int i = 0; i < count && !c.levels.isEmpty(); i++) {
                int start = c.levels.pop();
                while (c.journal.size() > start) {
                    Object[] e = c.journal.remove(c.journal.size() - 1);
                    @SuppressWarnings("unchecked")
                    TreeMap<List<Object>, Object> t = (TreeMap<List<Object>, Object>) e[0];
                    @SuppressWarnings("unchecked")
                    List<Object> k = (List<Object>) e[1];
                    if (e[2] == null) t.remove(k); else t.put(k, e[2]);
                }
            }
            if (!c.levels.isEmpty()) return;
        }
        releaseDeferred(c);
    }

    // ---------------------------------------------------------------- locks

    static String lockName(Ref r) {
        return r.namespace().toUpperCase() + "^" + r.global + r.subscripts;
    }

    /**
     * Locks a node for a connection, waiting at most timeout seconds while another connection holds it;
     * a lock that is not incremental first releases all the connection's locks. False after the timeout.
     */
    static boolean acquire(Conn c, String name, boolean shared, boolean incremental, int timeout) throws InterruptedException {
        synchronized (locks) {
            if (!incremental) releaseAll(c);
            long deadline = System.currentTimeMillis() + timeout * 1000L;
            Lock l;
            while (true) {
                l = locks.computeIfAbsent(name, n -> new Lock());
                boolean free = l.exclusive == null || l.exclusive == c;
                if (!shared) free = free && (l.shared.isEmpty() || l.shared.keySet().equals(java.util.Collections.singleton(c)));
                if (free) break;
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) return false;
                locks.wait(left);
            }
            if (shared) {
                l.shared.merge(c, 1, Integer::sum);
            } else {
                l.exclusive = c;
                l.exclusiveCount++;
            }
            return true;
        }
    }

    /** Releases one count of a lock, at once or, inside a transaction, when it ends. */
    static void release(Conn c, String name, boolean shared, boolean immediate) {
        synchronized (locks) {
            if (!immediate && transactionLevel(c) > 0) {
                c.deferred.add(new String[]{name, shared ? "S" : "X"});
                return;
            }
            Lock l = locks.get(name);
            if (l == null) return;
            if (shared) {
                l.shared.computeIfPresent(c, (k, n) -> n > 1 ? n - 1 : null);
            } else if (l.exclusive == c && --l.exclusiveCount == 0) {
                l.exclusive = null;
            }
            locks.notifyAll();
        }
    }

    private static void releaseDeferred(Conn c) {
        synchronized (locks) {
            List<String[]> todo = new ArrayList<>(c.deferred);
            c.deferred.clear();
            for (String[] d : todo) release(c, d[0], d[1].equals("S"), true);
        }
    }

    static void releaseAll(Conn c) {
        synchronized (locks) {
            for (Lock l : locks.values()) {
                l.shared.remove(c);
                if (l.exclusive == c) {
                    l.exclusive = null;
                    l.exclusiveCount = 0;
                }
            }
            c.deferred.clear();
            locks.notifyAll();
        }
    }
}
