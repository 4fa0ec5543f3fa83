/*
 * Java side of a list that lives in native memory: __impl holds a handle obtained from initImpl,
 * and every method forwards that handle to a native method. Appends take strings, ints, longs,
 * doubles, byte arrays and their boxed forms, and turn Java nulls into explicit null elements.
 * Reads use getNext*, skipNext and resetToFirst; no Java field tracks a read position, so that
 * state lives on the native side. cleanup releases the native list and zeroes the handle.
 */
package com.selberix.mds.jni;

import com.selberix.mds.MDSException;
import com.selberix.mds.MDSList;

public class MDSListJNI implements MDSList 
{
	/**
	 * Native handle from initImpl or adopted from the caller; set to 0 by cleanup.
	 */
	private long __impl;
	private long __sessionImpl;

	native long initImpl();
	native long initImpl(int initialSize);
	native long initImpl(long sessionHandle);
	native long initImpl(long sessionHandle, int initialSize);

	native void appendImpl(long impl, String item);
	native void appendImpl(long impl, int item);
	native void appendImpl(long impl, long item);
	native void appendImpl(long impl, double item);
	native void appendImpl(long impl, byte[] item);
	native void appendNullImpl(long impl);

	native String getNextStringImpl(long impl);
	native int getNextIntImpl(long impl);
	native long getNextLongImpl(long impl);
	native double getNextDoubleImpl(long impl);
	native byte[] getNextBytesImpl(long impl);
	native Object getNextImpl(long impl, boolean withType);
	native Object[] getAllImpl(long impl, boolean withType);
	native void skipNextImpl(long impl, int numberToSkip);
	native void resetToFirstImpl(long impl);
	native int lengthImpl(long impl);

	native void clearImpl(long impl);
	native void cleanupImpl(long impl);

	/**
	 * Constructors are package-private; the sized variants pass initialSize to the native side.
	 */
	MDSListJNI()
	{
		__impl = initImpl();
	}

	MDSListJNI(int initialSize)
	{
		__impl = initImpl(initialSize);
	}

	MDSListJNI(long sessionHandle)
	{
		__impl = initImpl(sessionHandle);
	}

	MDSListJNI(long sessionHandle, int initialSize)
	{
		__impl = initImpl(sessionHandle, initialSize);
	}

	/**
	 * Adopts an existing handle as is instead of calling initImpl, so this object and whatever
	 * else holds that handle work on the same native list.
	 */
	MDSListJNI(long impl, boolean clone) {
		__impl = impl;
	}

	@Override
	public void append(String s) throws MDSException {
		// A null string is stored as a null element rather than rejected.
		if (s == null) {
			appendNullImpl(__impl);
		}
		else {
			appendImpl(__impl, s);
		}
	}

	@Override
	public void append(int i) throws MDSException {
		appendImpl(__impl, i);
	}

	@Override
	public void append(long l)
			throws MDSException {
		appendImpl(__impl, l);
	}

	@Override
	public void append(double d)
			throws MDSException {
		appendImpl(__impl, d);
	}

	@Override
	public void append(Integer i) throws MDSException {
		// Boxed values are unboxed, and null becomes a null element, matching append(String).
		if (i == null) {
			appendNullImpl(__impl);
		}
		else {
			appendImpl(__impl, i.intValue());
		}
	}

	@Override
	public void append(Long l)
			throws MDSException {
		if (l == null) {
			appendNullImpl(__impl);
		}
		else {
			appendImpl(__impl, l.longValue());
		}
	}

	@Override
	public void append(Double d)
			throws MDSException {
		if (d == null) {
			appendNullImpl(__impl);
		}
		else {
			appendImpl(__impl, d.doubleValue());
		}
	}

	@Override
	public void append(byte[] ba) throws MDSException {
		if (ba == null) {
			appendNullImpl(__impl);
		}
		else {
			appendImpl(__impl, ba);
		}
	}

	@Override
	public void append(Object... objects) throws MDSException {
		// Each argument is dispatched by its runtime type; an unsupported type throws only after
		// earlier arguments were appended, so append("a", 1.5f) stores "a" and then fails on
		// java.lang.Float.
		for (Object o: objects) {
			if (o == null) {
				appendNullImpl(__impl);
			}
			else if (o instanceof String) {
				appendImpl(__impl, (String)o);
			}
			else if (o instanceof Integer) {
				appendImpl(__impl, ((Integer)o).intValue());
			}
			else if (o instanceof Long) {
				appendImpl(__impl, ((Long)o).longValue());
			}
			else if (o instanceof Double) {
				appendImpl(__impl, ((Double)o).doubleValue());
			}
			else if (o.getClass().getName().equals("[B")) {
				appendImpl(__impl, (byte[])o);
			}
			else {
				throw new MDSException("Type " + o.getClass().getName() + " cannot be appended to MDSList");
			}
		}
	}

	@Override
	public String getNextString() throws MDSException {
		return getNextStringImpl(__impl);
	}

	@Override
	public int getNextInt() throws MDSException {
		return getNextIntImpl(__impl);
	}

	@Override
	public long getNextLong() throws MDSException {
		return getNextLongImpl(__impl);
	}

	@Override
	public double getNextDouble() throws MDSException {
		return getNextDoubleImpl(__impl);
	}

	@Override
	public byte[] getNextBytes() throws MDSException {
		return getNextBytesImpl(__impl);
	}

	@Override
	public Object getNext() throws MDSException {
		// Same as getNext(false).
		return getNextImpl(__impl, false);
	}

	@Override
	public Object getNext(boolean withType) throws MDSException {
		return getNextImpl(__impl, withType);
	}
	
	@Override
	public Object[] getAll() throws MDSException {
		// Same as getAll(false).
		return getAllImpl(__impl, false);
	}
	
	@Override
	public Object[] getAll(boolean withType) throws MDSException {
		return getAllImpl(__impl, withType);
	}

	@Override
	public void skipNext(int numberToSkip) throws MDSException {
		skipNextImpl(__impl, numberToSkip);
	}

	@Override
	public void resetToFirst() throws MDSException {
		resetToFirstImpl(__impl);
	}

	@Override
	public int length() throws MDSException {
		return lengthImpl(__impl);
	}

	@Override
	public void clear() throws MDSException {
		clearImpl(__impl);
	}

	@Override
	public void cleanup() {
		cleanupImpl(__impl);
		// Zeroing marks the list as released; any method called afterwards passes handle 0 to the
		// native side.
		__impl = 0;
	}

	/**
	 * Gives classes in this package the raw handle so they can pass it to their own native calls.
	 */
	long impl() {
		return __impl;
	}

}
