/*
 * Pairs a subscript with its value, both read from one native handle. The constructor reads them
 * eagerly, so the accessors make no native calls.
 */
package com.selberix.mds.jni;

import com.selberix.mds.MDSSubscriptAndValue;
import com.selberix.mds.MDSValue;

public class MDSSubscriptAndValueJNI implements MDSSubscriptAndValue 
{

	private long __impl;
	private String __subscript;
	private MDSValue __value;
	
	MDSSubscriptAndValueJNI(long impl) 
	{
		__impl = impl;
		// Both parts are read at construction, so the handle must be valid at that point.
		__subscript = subscriptImpl(__impl);
		__value = new MDSValueJNI(valueImpl(__impl));
	}
	
	public String subscript() 
	{
		return __subscript;
	}
	
	public MDSValue value() 
	{
		return __value;
	}

    public void cleanup() 
    {
		// The value was obtained from this handle, so it is released first and the parent handle
		// last.
		__value.cleanup();
		cleanupImpl(__impl);
	}

	private native void cleanupImpl(long impl);
	private native String subscriptImpl(long impl);
    private native long valueImpl(long impl);

}
