/*
 * Wraps a native query handle and passes preparing, stepping through results with next, updating
 * or deleting the current result, id and index lookups, and cleanup to native methods along with
 * that handle.
 */
package com.selberix.mds.jni;

import com.selberix.mds.MDSException;
import com.selberix.mds.internal.MDSQuery;

public class MDSQueryJNI implements MDSQuery {
	private long __impl;

	/**
	 * Package-private; MDSNodeReferenceJNI.createQuery builds instances from the handle that
	 * createQueryImpl returns.
	 */
	MDSQueryJNI(long impl) {
		__impl = impl;
	}
	
	public void prepare(String queryName) throws MDSException {
		prepareImpl(__impl,queryName);
	}
	
	native void prepareImpl(long self, String queryName);
	
	public Object next(Object storeObj) throws MDSException {
		return nextImpl(__impl,storeObj);
	}
	
	native Object nextImpl(long self, Object storeObj);
	
	public void updateCurrent(Object newObj) throws MDSException {
		updateCurrentImpl(__impl,newObj);
	}
	
	native void updateCurrentImpl(long self, Object newObj);
	
	public void deleteCurrent() throws MDSException {
		deleteCurrentImpl(__impl);
	}
	
	native void deleteCurrentImpl(long self);
	
	public long currentId() throws MDSException {
		return currentIdImpl(__impl);
	}
	
	native long currentIdImpl(long self);

	public String getIndexNameUsed() throws MDSException  {
		return getIndexNameUsedImpl(__impl);
	}
	
	native String getIndexNameUsedImpl(long self);
	public void cleanup() throws MDSException {
		cleanupImpl(__impl);
	}
	
	native void cleanupImpl(long self);
	
}
