/*
 * Query backed by a native handle obtained from NodeReferenceJNIInternal.createQuery. Every method
 * passes that handle to a native ...Impl counterpart, so cursor state lives on the native side.
 */
package com.selberix.globals.internal.isc;

public class QueryJNI implements Query{

/**
 * Set only by the package-private constructor and never reassigned, so one instance always
 * addresses the same native query.
 */
private long __impl = 0;
  
	QueryJNI(long impl) {
		__impl = impl;
 	}
	
	public void prepare(String query) {
		prepareImpl(__impl, query);
	}	
	
	public Object next(Object serial){
		return this.nextImpl(__impl, serial);
	}
	
	public void updateCurrent(Object serial){
		this.updateCurrentImpl(__impl, serial);
	}
	
	public void deleteCurrent(){
		this.deleteCurrentImpl(__impl);
	}
	
	public long currentId(){
		return this.currentIdImpl(__impl);
	}
	
	public String getIndexNameUsed(){
		return this.getIndexNameUsedImpl(__impl);
	}
	
	public void close(){
		this.closeImpl(__impl);
	}

	native void prepareImpl(long impl, String query);
	native Object nextImpl(long impl, Object serial);
	native void updateCurrentImpl(long impl, Object serial);
	native void deleteCurrentImpl(long impl);
	native long currentIdImpl(long impl);
	native String getIndexNameUsedImpl(long impl);
	native void closeImpl(long impl);

}
