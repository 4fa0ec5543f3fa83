/*
 * Value wrapper for a subscript. It keeps its own copy of the handle because the parent's field is
 * private. It routes type and the string, int and double getters to its own natives, while
 * getBytes and getList still use the parent's natives on the same handle.
 */
package com.selberix.mds.jni;

import com.selberix.mds.MDSException;
import com.selberix.mds.MDSUndefinedException;

public class MDSSubscriptJNI extends MDSValueJNI 
{

	private long __impl;
	
	MDSSubscriptJNI(long impl) 
	{
		super(impl);
		// Stored again because MDSValueJNI's handle field is private and cannot be read here.
		__impl = impl;
	}
	
	public int type() 
	{
		return typeImpl(__impl);
	}
	
	public boolean defined() 
	{
		// Uses this class's own type(), so the check follows the subscript natives.
		return type() != UNDEFINED;
	}

	public int getInt()
		throws MDSException 
	{
		return getIntImpl(__impl);
	}

	public String getString()
		throws MDSException 
	{
		return getStringImpl(__impl);
	}

	public double getDouble()
		throws MDSException 
	{
		return getDoubleImpl(__impl);
	}

    public void cleanup() 
    {
		// Releases through this class's native, not through the parent's cleanup.
		cleanupImpl(__impl);
	}

	private native void cleanupImpl(long impl);
	private native int typeImpl(long impl);
	private native String getStringImpl(long impl)
		throws MDSUndefinedException;
	private native int getIntImpl(long impl)
		throws MDSUndefinedException;
    private native double getDoubleImpl(long impl)
		throws MDSUndefinedException;

}
