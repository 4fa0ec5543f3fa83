/*
 * Wraps a native node handle and routes reads, writes, kills, increments, existence tests,
 * subscript ordering and locks through native methods that take that handle. The handle in __impl
 * comes from one of the initImpl overloads called by the constructors, is passed to the per-node
 * native calls, and is reset to 0 by close. Subscripts added with appendSubscript or setSubscript
 * persist on the native side and are counted in __subscriptCount. The varargs overloads push extra
 * subscripts for a single call, then trim the native side back to that count. The lock methods
 * turn option numbers into flag bits before calling native code.
 */
package com.selberix.globals.internal;

import com.selberix.globals.GlobalsException;
import com.selberix.globals.NodeReference;
import com.selberix.globals.ValueList;
import com.selberix.globals.impl.ValueListImpl;

public class NodeReferenceJNI implements NodeReference {
    /**
     * Bit flags OR-ed into the options passed to acquireLockImpl and releaseLockImpl; each is a
     * distinct power of two so they combine without clashing, e.g. shared plus incremental gives
     * 3.
     */
    private static final int CACHE_LOCK_INCREMENTAL = 1;
    private static final int CACHE_LOCK_SHARED = 2;
    private static final int CACHE_LOCK_IMMEDIATE_RELEASE = 4;

    /**
     * Timeout handed to acquireLockImpl on every lock request; each constructor starts it at 10,
     * and option 107 of setOption changes it.
     */
    protected int __lockTimeout;

    /**
     * Java code here only ever assigns this 0 (in close), so its working value comes from the
     * native initImpl call made in the constructor.
     */
    protected long __impl;
    /**
     * Set only by the two connection-taking constructors, after initImpl has run; the other
     * constructors leave it 0.
     */
    protected long __connectionImpl;
    /**
     * Number of persistent subscripts, which must match the native handle's own count, because
     * every temporary-subscript call resets the native count to this value in its finally block.
     */
    protected int __subscriptCount;

    /**
     * Each constructor creates the native handle first, then starts with no subscripts and a lock
     * timeout of 10.
     */
    public NodeReferenceJNI() {
        initImpl();
        __subscriptCount = 0;
        __lockTimeout = 10;
    }

    public NodeReferenceJNI(String name) {
        initImpl(name);
        __subscriptCount = 0;
        __lockTimeout = 10;
    }

    public NodeReferenceJNI(long connectionImpl) {
        initImpl(connectionImpl);
        __connectionImpl = connectionImpl;
        __subscriptCount = 0;
        __lockTimeout = 10;
    }

    public NodeReferenceJNI(long connectionImpl, String name) {
        initImpl(connectionImpl, name);
        __connectionImpl = connectionImpl;
        __subscriptCount = 0;
        __lockTimeout = 10;
    }

    /**
     * A null name is rejected with REQUIRED_PARAMETER_NULL before any native call is made.
     */
    public void setName(String name) {
        if (name == null) {
            throw new GlobalsException("Name passed to NodeReference.setName is null", GlobalsException.REQUIRED_PARAMETER_NULL);
        }
        setNameImpl(__impl, name);
    }

    public String getName() {
        return getNameImpl(__impl);
    }

    public Object getObject() {
        return getObjectImpl(__impl);
    }

    /**
     * Pushes the extra subscripts, reads, then in finally trims the native side back to
     * __subscriptCount, so the persistent path is unchanged even if a subscript is rejected midway
     * or the read throws; e.g. with 2 persistent subscripts, getObject("a", 5) reads at depth 4
     * and the node returns to depth 2.
     */
    public Object getObject(Object ... subscripts) {
        try {
            appendTemporarySubscripts(subscripts);
            return getObjectImpl(__impl);
        } finally {
            setSubscriptCountImpl(__impl, __subscriptCount);
        }
    }

    public int getInt() {
        return getIntImpl(__impl);
    }

    /**
     * Same temporary-subscript pattern as getObject(Object...), reading an int.
     */
    public int getInt(Object ... subscripts) {
        try {
            appendTemporarySubscripts(subscripts);
            return getIntImpl(__impl);
        } finally {
            setSubscriptCountImpl(__impl, __subscriptCount);
        }
    }

    public long getLong() {
        return getLongImpl(__impl);
    }

    /**
     * Same temporary pattern, reading a long.
     */
    public long getLong(Object ... subscripts) {
        try {
            appendTemporarySubscripts(subscripts);
            return getLongImpl(__impl);
        } finally {
            setSubscriptCountImpl(__impl, __subscriptCount);
        }
    }

    public double getDouble() {
        return getDoubleImpl(__impl);
    }

    /**
     * Same temporary pattern, reading a double.
     */
    public double getDouble(Object ... subscripts) {
        try {
            appendTemporarySubscripts(subscripts);
            return getDoubleImpl(__impl);
        } finally {
            setSubscriptCountImpl(__impl, __subscriptCount);
        }
    }

    public String getString() {
        return getStringImpl(__impl);
    }

    /**
     * Same temporary pattern, reading a String.
     */
    public String getString(Object ... subscripts) {
        try {
            appendTemporarySubscripts(subscripts);
            return getStringImpl(__impl);
        } finally {
            setSubscriptCountImpl(__impl, __subscriptCount);
        }
    }

    public byte[] getBytes() {
        return getBytesImpl(__impl);
    }

    /**
     * Same temporary pattern, reading a byte array.
     */
    public byte[] getBytes(Object ... subscripts) {
        try {
            appendTemporarySubscripts(subscripts);
            return getBytesImpl(__impl);
        } finally {
            setSubscriptCountImpl(__impl, __subscriptCount);
        }
    }

    /**
     * A zero list handle from native code means there is no list and yields null; any other handle
     * is wrapped in a new ValueListJNI.
     */
    public ValueList getList() {
        long listImpl = getListImpl(__impl);
        if (listImpl == 0) {
            return null;
        } else {
            return new ValueListJNI(listImpl, true);
        }
    }

    /**
     * Same null-on-zero rule as getList(), applied at the temporarily extended path.
     */
    public ValueList getList(Object ... subscripts) {
        try {
            appendTemporarySubscripts(subscripts);
            long listImpl = getListImpl(__impl);
            return listImpl == 0 ? null : new ValueListJNI(listImpl, true);
        } finally {
            setSubscriptCountImpl(__impl, __subscriptCount);
        }
    }

    /**
     * Fills the caller's list instead of allocating one. A ValueListImpl is passed to native code
     * as a Java object, and any other ValueList is cast to ValueListJNI and passed by its handle.
     * Returns the same list when the native call reports true, and null when it reports false.
     */
    public ValueList getList(ValueList list) {
        if (list == null) {
            throw new GlobalsException("getList: Cannot reuse null ValueList");
        }

        ValueList result = null;

        if (list instanceof ValueListImpl) {
            if (getListImpl(__impl, (ValueListImpl)list)) {
                result = list;
            }
        } else {
            if (getListImpl(__impl, ((ValueListJNI) list).impl())) {
                result = list;
            }
        }

        return result;
    }

    /**
     * Same reuse and dispatch as getList(ValueList), done at the temporarily extended path; the
     * null check runs before any subscript is pushed.
     */
    public ValueList getList(ValueList list, Object ... subscripts) {
        if (list == null) {
            throw new GlobalsException("getNextList: Cannot reuse null ValueList");
        }

        ValueList result = null;

        try {
            appendTemporarySubscripts(subscripts);

            if (list instanceof ValueListImpl) {
                if (getListImpl(__impl, (ValueListImpl)list)) {
                    result = list;
                }
            } else {
                if (getListImpl(__impl, ((ValueListJNI) list).impl())) {
                    result = list;
                }
            }
        } finally {
            setSubscriptCountImpl(__impl, __subscriptCount);
        }

        return result;
    }

    /**
     * Each set overload hands its value straight to the matching typed native setter at the
     * current path.
     */
    public void set(int value) {
        setIntImpl(__impl, value);
    }

    /**
     * The temporary-subscript variants of set follow the push, call, trim-in-finally pattern of
     * the getters.
     */
    public void set(int value, Object ... subscripts) {
        try {
            appendTemporarySubscripts(subscripts);
            setIntImpl(__impl, value);
        } finally {
            setSubscriptCountImpl(__impl, __subscriptCount);
        }
    }
    
    public void set(long value) {
        setLongImpl(__impl, value);
    }
    
    public void set(long value, Object ... subscripts) {
        try {
            appendTemporarySubscripts(subscripts);
            setLongImpl(__impl, value);
        } finally {
            setSubscriptCountImpl(__impl, __subscriptCount);
        }
    }
    
    public void set(double value) {
        setDoubleImpl(__impl, value);
    }
    
    public void set(double value, Object ... subscripts) {
        try {
            appendTemporarySubscripts(subscripts);
            setDoubleImpl(__impl, value);
        } finally {
            setSubscriptCountImpl(__impl, __subscriptCount);
        }
    }
    
    public void set(String value) {
        setStringImpl(__impl, value);
    }
    
    public void set(String value, Object ... subscripts) {
        try {
            appendTemporarySubscripts(subscripts);
            setStringImpl(__impl, value);
        } finally {
            setSubscriptCountImpl(__impl, __subscriptCount);
        }
    }

    public void set(byte[] bytes) {
        setBytesImpl(__impl, bytes);
    }

    public void set(byte[] bytes, Object ... subscripts) {
        try {
            appendTemporarySubscripts(subscripts);
            setBytesImpl(__impl, bytes);
        } finally {
            setSubscriptCountImpl(__impl, __subscriptCount);
        }
    }

    /**
     * A null list stores nothing and kills the node through killNodeImpl, so set(null) acts like
     * killNode(). Other lists are dispatched by type, as in getList(ValueList).
     */
    public void set(ValueList list) {
        if (list == null) {
            killNodeImpl(__impl);
        } else {
            if (list instanceof ValueListImpl) {
                setListImpl(__impl, (ValueListImpl) list);
            } else {
                setListImpl(__impl, ((ValueListJNI) list).impl());
            }
        }
    }

    /**
     * The null-means-kill rule also applies at the temporarily extended path.
     */
    public void set(ValueList list, Object ... subscripts) {
        try {
            appendTemporarySubscripts(subscripts);

            if (list == null) {
                killNodeImpl(__impl);
            } else {
                if (list instanceof ValueListImpl) {
                    setListImpl(__impl, (ValueListImpl) list);
                } else {
                    setListImpl(__impl, ((ValueListJNI) list).impl());
                }
            }
        } finally {
            setSubscriptCountImpl(__impl, __subscriptCount);
        }
    }

    public void kill() {
        killImpl(__impl);
    }

    public void kill(Object ... subscripts) {
        try {
            appendTemporarySubscripts(subscripts);
            killImpl(__impl);
        } finally {
            setSubscriptCountImpl(__impl, __subscriptCount);
        }
    }
    
    /**
     * Also reached through set(ValueList) when the list is null.
     */
    public void killNode() {
        killNodeImpl(__impl);
    }

    public void killNode(Object... subscripts) {
        try {
            appendTemporarySubscripts(subscripts);
            killNodeImpl(__impl);
        } finally {
            setSubscriptCountImpl(__impl, __subscriptCount);
        }
    }

    /**
     * The step goes to native code unchanged, so a negative by is passed as is; the long result is
     * returned directly.
     */
    public long increment(int by) {
        return incrementImpl(__impl, by);
    }

    public long increment(int by, Object ... subscripts) {
        try {
            appendTemporarySubscripts(subscripts);
            return incrementImpl(__impl, by);
        } finally {
            setSubscriptCountImpl(__impl, __subscriptCount);
        }
    }
    
    /**
     * Reads the native data code and counts only 1 and 11 as holding a value; e.g. 10 gives false
     * here while hasSubnodes gives true, and 0 gives false for both.
     */
    public boolean exists() {
        int data = dataImpl(__impl);
        return (data == 1) || (data == 11);
    }

    public boolean exists(Object... subscripts) {
        try {
            appendTemporarySubscripts(subscripts);
            int data = dataImpl(__impl);
            return (data == 1) || (data == 11);
        } finally {
            setSubscriptCountImpl(__impl, __subscriptCount);
        }
    }
    
    /**
     * Any data code of 10 or more counts, so 10 and 11 return true and 1 returns false.
     */
    public boolean hasSubnodes() {
        return dataImpl(__impl) >= 10;
    }

    public boolean hasSubnodes(Object ... subscripts) {
        try {
            appendTemporarySubscripts(subscripts);
            return dataImpl(__impl) >= 10;
        } finally {
            setSubscriptCountImpl(__impl, __subscriptCount);
        }
    }

    /**
     * Persistent append: the count goes up, so later temporary calls trim back to a path that
     * still includes this subscript.
     */
    public void appendSubscript(int subscript) {
        appendSubscriptImpl(__impl, subscript);
        ++__subscriptCount;
    }

    public void appendSubscript(long subscript) {
        appendSubscriptImpl(__impl, subscript);
        ++__subscriptCount;
    }

    public void appendSubscript(double subscript) {
        appendSubscriptImpl(__impl, subscript);
        ++__subscriptCount;
    }

    public void appendSubscript(String subscript) {
        appendSubscriptImpl(__impl, subscript);
        ++__subscriptCount;
    }

    /**
     * Maps each argument by runtime type to the matching native append, in order. Only String,
     * Integer, Long and Double are accepted, so null, a Short or a Float throws. It leaves
     * __subscriptCount untouched, which is what lets each caller's finally block drop these
     * subscripts again; any subscripts appended before a throw stay on the native side until that
     * finally runs.
     */
    protected void appendTemporarySubscripts(Object ... subscripts) {
        for (Object subscript : subscripts) {
            if (subscript == null) {
                throw new GlobalsException("Subscript cannot be null");
            } else if (subscript instanceof String) {
                appendSubscriptImpl(__impl, (String)subscript);
            } else if (subscript instanceof Integer) {
                appendSubscriptImpl(__impl, ((Integer) subscript).intValue());
            } else if (subscript instanceof Long) {
                appendSubscriptImpl(__impl, ((Long) subscript).longValue());
            } else if (subscript instanceof Double) {
                appendSubscriptImpl(__impl, ((Double) subscript).doubleValue());
            } else {
                throw new GlobalsException("Type " + subscript.getClass().getName() + " cannot be passed as a subscript");
            }
        }
    }
    
    /**
     * Accepts an index up to one past the current count: an index within the count overwrites in
     * place, and exactly count + 1 appends and grows the count. E.g. with 2 subscripts, index 3
     * raises the count to 3 while index 4 throws.
     */
    public void setSubscript(int index, int value) {
        if (index <= __subscriptCount + 1) {
            setSubscriptImpl(__impl, index, value);
            if (index == __subscriptCount + 1) {
                ++__subscriptCount;
            }
        } else {
            throw new GlobalsException("Subscript number out of range");
        }
    }

    /**
     * Same range rule as setSubscript(int, int), for a long value.
     */
    public void setSubscript(int index, long value) {
        if (index <= __subscriptCount + 1) {
            setSubscriptImpl(__impl, index, value);
            if (index == __subscriptCount + 1) {
                ++__subscriptCount;
            }
        } else {
            throw new GlobalsException("Subscript number out of range");
        }
    }

    /**
     * Same range rule, for a double value.
     */
    public void setSubscript(int index, double value) {
        if (index <= __subscriptCount + 1) {
            setSubscriptImpl(__impl, index, value);
            if (index == __subscriptCount + 1) {
                ++__subscriptCount;
            }
        } else {
            throw new GlobalsException("Subscript number out of range");
        }
    }

    /**
     * Same range rule, for a String value.
     */
    public void setSubscript(int index, String value) {
        if (index <= __subscriptCount + 1) {
            setSubscriptImpl(__impl, index, value);
            if (index == __subscriptCount + 1) {
                ++__subscriptCount;
            }
        } else {
            throw new GlobalsException("Subscript number out of range");
        }
    }
    
    /**
     * The index is checked against the persistent count, so temporary subscripts from varargs
     * calls cannot be read back through these getters.
     */
    public int getIntSubscript(int index) {
        if (index > __subscriptCount) {
            throw new GlobalsException("Subscript number out of range");
        }
        return getIntSubscriptImpl(__impl, index);
    }

    public long getLongSubscript(int index) {
        if (index > __subscriptCount) {
            throw new GlobalsException("Subscript number out of range");
        }
        return getLongSubscriptImpl(__impl, index);
    }

    public double getDoubleSubscript(int index) {
        if (index > __subscriptCount) {
            throw new GlobalsException("Subscript number out of range");
        }
        return getDoubleSubscriptImpl(__impl, index);
    }

    public String getStringSubscript(int index) {
        if (index > __subscriptCount) {
            throw new GlobalsException("Subscript number out of range");
        }
        return getStringSubscriptImpl(__impl, index);
    }

    /**
     * Same range check; native code chooses the returned object's type.
     */
    public Object getObjectSubscript(int index) {
        if (index > __subscriptCount) {
            throw new GlobalsException("Subscript number out of range");
        }
        return getObjectSubscriptImpl(__impl, index);
    }

    public int getSubscriptCount() {
        return __subscriptCount;
    }

    /**
     * Only shrinks the path. A smaller count trims the native side and the Java count together, an
     * equal count does nothing, and a larger one throws; e.g. from 3, setSubscriptCount(1) leaves
     * one subscript.
     */
    public void setSubscriptCount(int count) {
        if (count < __subscriptCount) {
            setSubscriptCountImpl(__impl, count);
            __subscriptCount = count;
        } else if (count < 0 || count > __subscriptCount) {
            throw new GlobalsException("Subscript number out of range");
        }
    }
    
    public String nextSubscript() {
        return nextSubscriptImpl(__impl);
    }
    
    /**
     * The temporary subscripts are dropped after the step, so the persistent path is the same on
     * return.
     */
    public String nextSubscript(Object ... subscripts) {
        try {
            appendTemporarySubscripts(subscripts);
            return nextSubscriptImpl(__impl);
        } finally {
            setSubscriptCountImpl(__impl, __subscriptCount);
        }
    }

    public String previousSubscript() {
        return previousSubscriptImpl(__impl);
    }

    public String previousSubscript(Object ... subscripts) {
        try {
            appendTemporarySubscripts(subscripts);
            return previousSubscriptImpl(__impl);
        } finally {
            setSubscriptCountImpl(__impl, __subscriptCount);
        }
    }

    /**
     * lockType 101 adds CACHE_LOCK_SHARED and 102 adds nothing; lockMode 103 adds
     * CACHE_LOCK_INCREMENTAL and 104 adds nothing. Any other number throws before native code is
     * called. E.g. (101, 103) gives flags 3 and (102, 104) gives 0, and the current __lockTimeout
     * is passed along.
     */
    public void acquireLock(int lockType, int lockMode) {
        int flags = 0;

        if (lockType == 101) {
            flags |= CACHE_LOCK_SHARED;
        } else if (lockType != 102) {
            throw new GlobalsException("Invalid lock type option: " + lockType);
        }

        if (lockMode == 103) {
            flags |= CACHE_LOCK_INCREMENTAL;
        } else if (lockMode != 104) {
            throw new GlobalsException("Invalid lock mode option: " + lockMode);
        }

        acquireLockImpl(__impl, flags, __lockTimeout);
    }

    /**
     * The options are checked after the temporary subscripts are pushed, so a bad option still
     * passes through the finally block that trims them.
     */
    public void acquireLock(int lockType, int lockMode, Object ... subscripts) {
        try {
            appendTemporarySubscripts(subscripts);

            int flags = 0;

            if (lockType == 101) {
                flags |= CACHE_LOCK_SHARED;
            } else if (lockType != 102) {
                throw new GlobalsException("Invalid lock type option: " + lockType);
            }

            if (lockMode == 103) {
                flags |= CACHE_LOCK_INCREMENTAL;
            } else if (lockMode != 104) {
                throw new GlobalsException("Invalid lock mode option: " + lockMode);
            }

            acquireLockImpl(__impl, flags, __lockTimeout);
        } finally {
            setSubscriptCountImpl(__impl, __subscriptCount);
        }
    }

    /**
     * Only option 107 is recognised; its value becomes the timeout for later acquireLock calls,
     * and any other option number throws.
     */
    public void setOption(int option, int value) {
        switch (option) {
        case 107:
            __lockTimeout = value;
            break;
        default:
            throw new GlobalsException("Invalid option: " + option);
        }
    }

    /**
     * Reads back the same single option; any other number throws.
     */
    public int getOption(int option) {
        switch (option) {
        case 107:
            return __lockTimeout;
        default:
            throw new GlobalsException("Invalid option: " + option);
        }
    }

    /**
     * Same type mapping as acquireLock; releaseMode 105 adds CACHE_LOCK_IMMEDIATE_RELEASE and 106
     * adds nothing, so (101, 105) gives flags 6. No timeout is passed when releasing.
     */
    public void releaseLock(int lockType, int releaseMode) {
        int flags = 0;

        if (lockType == 101) {
            flags |= CACHE_LOCK_SHARED;
        } else if (lockType != 102) {
            throw new GlobalsException("Invalid lock type option: " + lockType);
        }

        if (releaseMode == 105) {
            flags |= CACHE_LOCK_IMMEDIATE_RELEASE;
        } else if (releaseMode != 106) {
            throw new GlobalsException("Invalid release mode option: " + releaseMode);
        }

        releaseLockImpl(__impl, flags);
    }

    /**
     * As with acquireLock, the options are checked after the subscripts are pushed, and the
     * finally block trims them either way.
     */
    public void releaseLock(int lockType, int releaseMode, Object ... subscripts) {
        try {
            appendTemporarySubscripts(subscripts);

            int flags = 0;

            if (lockType == 101) {
                flags |= CACHE_LOCK_SHARED;
            } else if (lockType != 102) {
                throw new GlobalsException("Invalid lock type option: " + lockType);
            }

            if (releaseMode == 105) {
                flags |= CACHE_LOCK_IMMEDIATE_RELEASE;
            } else if (releaseMode != 106) {
                throw new GlobalsException("Invalid release mode option: " + releaseMode);
            }

            releaseLockImpl(__impl, flags);
        } finally {
            setSubscriptCountImpl(__impl, __subscriptCount);
        }
    }

    /**
     * Frees the native handle and then zeroes the field, so the old handle value is not kept.
     */
    public void close() {
        closeImpl(__impl);
        __impl = 0;
    }

    /**
     * The four initImpl overloads are called only from the constructors; most of the other natives
     * take the node handle as their first argument.
     */
    native void initImpl();

    native void initImpl(String name);

    native void initImpl(long connectionImpl);

    native void initImpl(long connectionImpl, String name);

    native void setNameImpl(long impl, String name);

    native String getNameImpl(long impl);

    native void closeImpl(long impl);

    native String getStringImpl(long impl);

    native long getListImpl(long impl);

    native boolean getListImpl(long impl, long listImpl);

    native boolean getListImpl(long impl, ValueListImpl valueListImpl);

    native Object getObjectImpl(long impl);

    native int getIntImpl(long impl);

    native long getLongImpl(long impl);

    native double getDoubleImpl(long impl);

    protected native byte[] getBytesImpl(long impl);

    native void setStringImpl(long impl, String value);

    native void setListImpl(long impl, long listImpl);

    native void setListImpl(long impl, ValueListImpl valueListImpl);

    native void setIntImpl(long impl, int value);

    native void setLongImpl(long impl, long value);

    native void setDoubleImpl(long impl, double value);

    native void setBytesImpl(long impl, byte[] bytes);

    native void appendSubscriptImpl(long impl, int subscript);

    native void appendSubscriptImpl(long impl, long subscript);

    native void appendSubscriptImpl(long impl, double subscript);

    native void appendSubscriptImpl(long impl, String subscript);

    native void setSubscriptImpl(long impl, int index, int value);

    native void setSubscriptImpl(long impl, int index, long value);

    native void setSubscriptImpl(long impl, int index, double value);

    native void setSubscriptImpl(long impl, int index, String value);

    /**
     * Called in every finally block of the temporary-subscript methods, and by setSubscriptCount,
     * to cut the native path down to a given depth.
     */
    native void setSubscriptCountImpl(long impl, int count);

    native int getIntSubscriptImpl(long impl, int index);

    native long getLongSubscriptImpl(long impl, int index);

    native double getDoubleSubscriptImpl(long impl, int index);

    native String getStringSubscriptImpl(long impl, int index);

    native Object getObjectSubscriptImpl(long impl, int index);

    native void killImpl(long impl);

    native void killNodeImpl(long impl);

    native long incrementImpl(long impl, int by);

    native String nextSubscriptImpl(long impl);

    native String previousSubscriptImpl(long impl);

    native int dataImpl(long impl);

    native void acquireLockImpl(long impl, int lockOptions, int timeout);

    native void releaseLockImpl(long impl, int lockOptions);

    static native void initWrapperClasses();
}
