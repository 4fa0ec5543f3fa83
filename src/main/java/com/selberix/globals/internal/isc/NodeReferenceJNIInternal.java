/*
 * Gives Java callers access to a native node reference, where each public instance method forwards
 * its arguments, plus the inherited __impl handle, to a same-named native ...Impl method. Callers
 * use it for list-valued nodes, object storage by id, bulk file import, type and delimiter
 * settings, ECP mode and queries. Most constructors defer to NodeReferenceJNI, with or without a
 * connection handle and global name. The stream constructor instead sets up the native side
 * itself. The static native setters take no handle, so they apply at class level rather than to
 * one reference.
 */
package com.selberix.globals.internal.isc;

import com.selberix.globals.internal.NodeReferenceJNI;

public class NodeReferenceJNIInternal extends NodeReferenceJNI {
/**
 * Range passed to the native ECP setup when setECPMode is called with only a change threshold.
 */
private static final int defaultECPModeRangeSize = 1000000;

	NodeReferenceJNIInternal(){
	}

	NodeReferenceJNIInternal(String globalName){
		super(globalName);	
	}

	/**
	 * Runs the implicit no-argument superclass constructor, then initializes the native side from
	 * streamName rather than passing a global name up. It then starts with zero subscripts and a
	 * lock timeout of 10.
	 */
	NodeReferenceJNIInternal(String streamName, boolean isStream){
		initClassNodeReferenceImpl(streamName);	   
	    __subscriptCount = 0;
	    __lockTimeout    = 10;
	}

	NodeReferenceJNIInternal(long connectionImpl){
		super(connectionImpl);
	}

	NodeReferenceJNIInternal(long connectionImpl, String globalName){
		super(connectionImpl, globalName);
	}

	public long setNextSubNodeAsList(String str, char delimiter){
		return this.setNextSubNodeAsListImpl(__impl, str, delimiter);
	}

	public long setNextSubNodeAsList(String str){
		return this.setNextSubNodeAsListImpl(__impl, str);
	}

	public long setNextSubNodeAsList(String list[]){
		return this.setNextSubNodeAsListImpl(__impl, list);
	}

	public long setNextSubNodeAsList(Object list) {
		return this.setNextSubNodeAsListImpl(__impl, list);
	}

	/**
	 * Element ind of the result is the native return for list[ind], since each element goes
	 * through the single-Object overload; three objects give a long[3]. A null or zero-length
	 * input returns null, not an empty array, so callers must null-check.
	 */
	public long[] setNextSubNodeAsList(Object list[]){
		if ((list != null) && (list.length != 0)){
			long[] result = new long[list.length];
			for (int ind=0; ind<list.length; ind++){
				result[ind] = this.setNextSubNodeAsListImpl(__impl, list[ind]);
				}
			return result;
			}
		else{
			return null;
		}
	}
	
	public void update(Object obj){
		updateImpl(__impl, obj);
	}
	
	public Object getObjectById(long id, Object serial){
		return getObjectByIdImpl(__impl, id, serial);
	}	

	public Object getCurrentObject(Object serial){
		return getCurrentObjectImpl(__impl, serial);
	}	

	public void updateObject(long id, Object serial){
		updateObjectImpl(__impl, id, serial);
	}
	
	public void deleteObject(long id){
		deleteObjectImpl(__impl, id);
	}	

	public String getDelimitedStringFromList(char delimiter){
		return this.getDelimitedStringFromListImpl(__impl, delimiter);
	}

	public String getDelimitedStringFromList(){	
		return this.getDelimitedStringFromListImpl(__impl);
	}
	
	public void setAsList(String str, char delimiter) {
			setAsListImpl(this.__impl, str, delimiter);
	}

	public void setAsList(String str) {
			setAsListImpl(this.__impl, str);
	}

	public void setAsList(String list[]) {
			setAsListImpl(this.__impl, list);
	}
	public void setAsList(Object list) {
			setAsListImpl(this.__impl, list);
	}

	public String[] getArrayFromList(){
		return this.getArrayFromListImpl(__impl);
	}
	
	public void setProjection(int projection[]){
		this.setProjectionImpl(__impl, projection);
	}

	public void setFieldDelimiter(char delimiter){
		this.setFieldDelimiterImpl(__impl, delimiter);
	}
	
	public long importFile(String fileName, String format){
		return this.importFileImpl(__impl, fileName, format);
	}
	
	public long importFile(String fileName){
		return this.importFileImpl(__impl, fileName);
	}

	/**
	 * The TypeInfo tree reaches native code as a plain Object, so its public fields are what the
	 * native side reads.
	 */
	public void setTypeInfo(TypeInfo typeInfo){
		this.setTypeInfoImpl(__impl, typeInfo);
	}
	
	public void setCollectionDelimiter(char delimiter){
		this.setCollectionDelimiterImpl(__impl, delimiter);
	}
	
	public void setFilter(byte filter[]){
		this.setFilterImpl(__impl, filter);
	}
	
	public void setArrayCardinality(int dim, int card){
		this.setArrayCardinalityImpl(__impl, dim, card);
	}

	 public byte[] getByteArray(){
		 return getBytesImpl(__impl);
	}
	  
	/**
	 * The native call yields a handle for a new query on this node, and QueryJNI keeps that handle
	 * for its prepare/next/close calls.
	 */
	public Query createQuery(){
		return new QueryJNI(createQueryImpl(__impl));
	}
	
	
	public void useMachineNameSubscript(boolean b){
		useMachineNameSubscriptImpl(__impl, b);
	}

	/**
	 * Uses defaultECPModeRangeSize (1000000) as the range; the two-argument overload lets callers
	 * choose it.
	 */
	public void setECPMode(int maxChangesThreshold) {
		setECPModeImpl(__impl, maxChangesThreshold, defaultECPModeRangeSize);
	}

	public void setECPMode(int maxChangesThreshold, int range) {
		setECPModeImpl(__impl, maxChangesThreshold, range);
	}
	
	public void setNamespace(String namespace){
		this.setNamespaceImpl(__impl, namespace);
	}

	
	public static native void setDefaultTupleDelimiter(String delimiter);
	public static native void setDefaultFieldDelimiter(char defaultFieldDelimiter);
	public static native void setDefaultCollectionDelimiter(char defaultCollectionDelimiter);

	native void initClassNodeReferenceImpl(String ckey);

	native long setNextSubNodeAsListImpl(long impl, String str, char delimiter);
	native long setNextSubNodeAsListImpl(long impl, String str);
	native long setNextSubNodeAsListImpl(long impl, String list[]);
	native long setNextSubNodeAsListImpl(long impl, Object list);
	native long[] setNextSubNodeAsListImpl(long impl, Object list[]);
	
	native void updateImpl(long impl, Object serial);
	native Object getObjectByIdImpl(long impl, long id, Object serial);
	native Object getCurrentObjectImpl(long impl, Object serial);
	native void updateObjectImpl(long impl, long id, Object serial);
	native void deleteObjectImpl(long impl, long id);
	native String getDelimitedStringFromListImpl(long impl, char delimiter);
	native String getDelimitedStringFromListImpl(long impl);

	native void setAsListImpl(long impl,String str, char delimiter);
	native void setAsListImpl(long impl,String str);
	native void setAsListImpl(long impl,String list[]);
	native void setAsListImpl(long impl, Object list);	

	native String[] getArrayFromListImpl(long impl);

	native void setProjectionImpl(long impl, int projection[]);
	native void setFieldDelimiterImpl(long impl, char delimiter);
	native long importFileImpl(long impl, String fileName, String format);
	native long importFileImpl(long impl, String fileName);
	native void setTypeInfoImpl(long impl, Object schemaRepresentation);
	native void setCollectionDelimiterImpl(long impl, char delimiter);
	native void setFilterImpl(long impl, byte filter[]);
	native void setArrayCardinalityImpl(long impl, int dim, int card);

	native long createQueryImpl(long impl);

	/**
	 * These natives are private, so they are reachable only through useMachineNameSubscript,
	 * setECPMode and setNamespace.
	 */
	private native void useMachineNameSubscriptImpl(long impl, boolean b);
	private native void setECPModeImpl(long impl, int maxChangesThreshold, int range);
	private native void setNamespaceImpl(long impl, String namespace);
	}
