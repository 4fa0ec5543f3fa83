/*
 * Implements ValueList over a native list handle, with each method forwarding to a native method
 * that takes the handle first. Appends of strings, boxed numbers, byte arrays and lists turn null
 * into an explicit null element rather than refusing it. The varargs append routes each argument
 * by runtime class to the matching native overload. A nested list comes back either as a new
 * wrapper around a handle the native side returns or inside a list the caller supplies. close
 * releases the native list and zeroes the handle.
 */
package com.selberix.globals.internal;

import com.selberix.globals.GlobalsException;
import com.selberix.globals.ValueList;

public class ValueListJNI implements ValueList {

    /**
     * Set by one of the constructors and zeroed by close; after close, every method passes 0 to
     * the native side.
     */
    private long __impl;

    /**
     * There are four ways to allocate a list: unbound or bound to a connection's handle, each with
     * or without an initial capacity.
     */
    native long initImpl();
    native long initImpl(int capacity);
    native long initImpl(long connectionImpl);
    native long initImpl(long connectionImpl, int capacity);

    native void appendImpl(long impl, String item);
    native void appendImpl(long impl, int item);
    native void appendImpl(long impl, long item);
    native void appendImpl(long impl, double item);
    native void appendImpl(long impl, byte[] item);
    native void appendImpl(long impl, ValueList item);
    native void appendNullImpl(long impl);

    native String getNextStringImpl(long impl);
    native int getNextIntImpl(long impl);
    native long getNextLongImpl(long impl);
    native double getNextDoubleImpl(long impl);
    native byte[] getNextBytesImpl(long impl);
    native long getNextListImpl(long impl);
    native boolean getNextListImpl(long impl, ValueList list);
    native Object getNextImpl(long impl, boolean isPrimitive);
    native Object[] getAllImpl(long impl, boolean forceUnwrap);
    native void skipNextImpl(long impl, int step);
    native void resetToFirstImpl(long impl);
    native int lengthImpl(long impl);
    native void clearImpl(long impl);
    native void closeImpl(long impl);

    ValueListJNI() {
        __impl = initImpl();
    }

    ValueListJNI(int capacity) {
        __impl = initImpl(capacity);
    }

    ValueListJNI(long connectionImpl) {
        __impl = initImpl(connectionImpl);
    }

    ValueListJNI(long connectionImpl, int capacity) {
        __impl = initImpl(connectionImpl, capacity);
    }

    /**
     * Wraps an existing native handle without allocating a new one, as getNextList does for a
     * nested list.
     */
    ValueListJNI(long impl, boolean clone) {
        __impl = impl;
    }

    /**
     * A null String becomes a null element; the boxed, byte array and list appends below treat
     * null the same way.
     */
    public void append(String s) {
        if (s == null) {
            appendNullImpl(__impl);
        } else {
            appendImpl(__impl, s);
        }
    }

    public void append(int i) {
        appendImpl(__impl, i);
    }

    public void append(long l) {
        appendImpl(__impl, l);
    }

    public void append(double d) {
        appendImpl(__impl, d);
    }

    /**
     * A non-null Integer is unboxed onto the int overload, so it is stored exactly as append(int)
     * would store it.
     */
    public void append(Integer i) {
        if (i == null) {
            appendNullImpl(__impl);
        } else {
            appendImpl(__impl, i.intValue());
        }
    }

    public void append(Long l) {
        if (l == null) {
            appendNullImpl(__impl);
        } else {
            appendImpl(__impl, l.longValue());
        }
    }

    public void append(Double d) {
        if (d == null) {
            appendNullImpl(__impl);
        } else {
            appendImpl(__impl, d.doubleValue());
        }
    }

    public void append(byte[] bytes) {
        if (bytes == null) {
            appendNullImpl(__impl);
        } else {
            appendImpl(__impl, bytes);
        }
    }

    public void append(ValueList list) {
        if (list == null) {
            appendNullImpl(__impl);
        } else {
            appendImpl(__impl, list);
        }
    }

    /**
     * Arguments are routed by runtime class in the order shown, so append("a", 1) adds a String
     * and then an int. Short, Float, BigDecimal or any other class throws a GlobalsException, and
     * the elements appended before it stay in the list.
     */
    public void append(Object... objects) {
        for (Object o : objects) {
            if (o == null) {
                appendNullImpl(__impl);
            } else if (o instanceof String) {
                appendImpl(__impl, (String) o);
            } else if (o instanceof Integer) {
                appendImpl(__impl, ((Integer) o).intValue());
            } else if (o instanceof Long) {
                appendImpl(__impl, ((Long) o).longValue());
            } else if (o instanceof Double) {
                appendImpl(__impl, ((Double) o).doubleValue());
            } else if (o instanceof byte[]) {
                appendImpl(__impl, (byte[]) o);
            } else if (o instanceof ValueList) {
                appendImpl(__impl, (ValueList) o);
            } else {
                throw new GlobalsException("Type " + o.getClass().getName() + " cannot be appended to ValueList");
            }
        }
    }

    public String getNextString() {
        return getNextStringImpl(__impl);
    }

    public int getNextInt() {
        return getNextIntImpl(__impl);
    }

    public long getNextLong() {
        return getNextLongImpl(__impl);
    }

    public double getNextDouble() {
        return getNextDoubleImpl(__impl);
    }

    public byte[] getNextBytes() {
        return getNextBytesImpl(__impl);
    }

    public ValueList getNextList() {
        // The native side answers 0 when there is no nested list, which becomes null here; any
        // other value is a handle wrapped in a new ValueListJNI.
        long listImpl = getNextListImpl(__impl);
        return listImpl == 0 ? null : new ValueListJNI(listImpl, true);
    }

    /**
     * Fills the caller's list in place and returns that same object, or null when the native side
     * reports no list; a null argument is refused because there would be nothing to fill.
     */
    public ValueList getNextList(ValueList list) {
        if (list == null) {
            throw new GlobalsException("getNextList: Cannot reuse null ValueList");
        }
        return getNextListImpl(__impl, list) ? list : null;
    }

    public Object getNextObject() {
        return getNextImpl(__impl, false);
    }

    /**
     * getNextObject() is this with isPrimitive false, just as getAll() below is getAll(false).
     */
    public Object getNextObject(boolean isPrimitive) {
        return getNextImpl(__impl, isPrimitive);
    }

    public Object[] getAll() {
        return getAllImpl(__impl, false);
    }

    public Object[] getAll(boolean forceUnwrap) {
        return getAllImpl(__impl, forceUnwrap);
    }

    public void skipNext(int step) {
        skipNextImpl(__impl, step);
    }

    public void resetToFirst() {
        resetToFirstImpl(__impl);
    }

    public int length() {
        return lengthImpl(__impl);
    }

    public void clear() {
        clearImpl(__impl);
    }

    public void close() {
        closeImpl(__impl);
        // Zeroing the handle means any later call passes 0 instead of the released handle.
        __impl = 0;
    }

    long impl() {
        return __impl;
    }
}
