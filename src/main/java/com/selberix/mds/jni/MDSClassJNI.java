/*
 * Binds one server-side class to native and session calls for building node references, starting,
 * stopping and waiting on indexing, deleting the extent and storing or loading type-info metadata.
 * An unqualified class name is placed in the "User" package, and that qualified name is what every
 * call sends. ECP mode is either given to a constructor or detected the first time indexing is
 * started or waited on: the class global name is resolved, its destination is asked for, and the
 * result is kept for the object's lifetime. The global name is fetched lazily and shared by the
 * indexing and metadata methods. Node references created later pick up whatever ECP settings and
 * type info the object holds at that moment.
 */
package com.selberix.mds.jni;

import com.selberix.mds.MDSException;
import com.selberix.mds.internal.MDSClassInternal;
import com.selberix.mds.internal.MDSNodeReferenceInternal;
import com.selberix.mds.internal.MDSTypeInfo;
import com.selberix.xep.XEPException;
import com.selberix.xep.internal.ObjectEventGenerator;

public class MDSClassJNI implements MDSClassInternal {

	private MDSSessionJNI  __session;
	private String         __className;
	/**
	 * Package-qualified class name used in every native and session call; set only by
	 * setCacheClassName.
	 */
	private String         __CacheClassName;
	private String         __namespace;
	/**
	 * A value above zero means ECP mode; detection itself only ever sets 0 or 1.
	 */
	private int            __ECPMode;
	private int            __ECPRangeSize;
	/**
	 * True once ECP mode is known, either from a positive constructor argument or from detection;
	 * while it is false, startIndexing and waitForIndexing query the global's destination.
	 */
	private boolean        __ECPModeInitialized;
	/**
	 * Type info given to each new node reference; replaced by setTypeInfo and by loadTypeInfo.
	 */
	private MDSTypeInfo    __typeInfo;
	/**
	 * Lazily resolved through getClassGlobalName; an empty reply means the class has not been
	 * imported, and the calling method throws.
	 */
	private String         __classGlobalName;

	private native boolean  waitForIndexingImpl(int ecpMode, String className, String classGlobalName, int timeout, long period);

	private native void     killExtentImpl(String className, String namespace);

	private native boolean  hasIndexesImpl(String className);

	/**
	 * Leaves ECP mode undetermined, so the first startIndexing or waitForIndexing call with
	 * indexes present detects it.
	 */
	public MDSClassJNI(MDSSessionJNI session, String className, String namespace) {
		__session = session;
		__className = className;
		setCacheClassName(className);
		__namespace = namespace;
		__ECPMode = 0;
		__ECPRangeSize = 0;
		__ECPModeInitialized = false;
		__typeInfo = null;
		__classGlobalName = null;
	}

	public MDSClassJNI(MDSSessionJNI session, String className, String namespace, int ECPMode) {
		__session = session;
		__className = className;
		setCacheClassName(className);
		__namespace = namespace;
		__ECPMode = ECPMode;
		__ECPRangeSize = 0;
		// A mode of 0 or below counts as not given, so detection still runs later; a positive mode
		// is used as is.
		if (__ECPMode > 0) 
			__ECPModeInitialized = true;
		else
			__ECPModeInitialized = false;
		__typeInfo = null;
		__classGlobalName = null;
	}

	/**
	 * A range size of 0 makes createNodeReferenceInternal use the single-argument setECPMode.
	 */
	public MDSClassJNI(MDSSessionJNI session, String className, String namespace, int ECPMode, int ECPRangeSize) {
		__session = session;
		__className = className;
		setCacheClassName(className);
		__namespace = namespace;
		__ECPMode = ECPMode;
		__ECPRangeSize = ECPRangeSize;
		if (__ECPMode > 0) 
			__ECPModeInitialized = true;
		else
			__ECPModeInitialized = false;
		__typeInfo = null;
		__classGlobalName = null;
	}

	/**
	 * Only the presence of a dot is checked: "Person" becomes "User.Person", while "Sample.Person"
	 * is kept unchanged.
	 */
	private void setCacheClassName(String className) {
		if (className.indexOf('.') == -1) {
			__CacheClassName = "User." + className;
		}
		else {
			__CacheClassName = className;
		}
	}

	@Override
	public MDSNodeReferenceInternal createNodeReferenceInternal() throws MDSException {
		MDSNodeReferenceInternal nodeRefInternal = new MDSNodeReferenceJNI(__CacheClassName, true);
		if (__ECPModeInitialized) {
			// A positive range size selects the two-argument overload; otherwise the reference
			// keeps its own range default.
			if (__ECPRangeSize > 0) {
				nodeRefInternal.setECPMode(__ECPMode, __ECPRangeSize);
			}
			else {
				nodeRefInternal.setECPMode(__ECPMode);
			}
		}
		if (__typeInfo != null)
			nodeRefInternal.setTypeInfo(__typeInfo);
		return nodeRefInternal;
	}

	@Override
	synchronized public void startIndexing() throws MDSException {
		// Without indexes, nothing is sent to the server and ECP mode stays undetermined.
		if (hasIndexes()) {
			String indexingMode;
			if (!__ECPModeInitialized) {
				if (__classGlobalName == null) {
					__classGlobalName = __session.callFunction("getClassGlobalName", "%SYS.LCBINDSRV", new String[]{__CacheClassName});
					if ("".equals(__classGlobalName)) throw new MDSException("Cannot start indexing for class " + __className + ", class must be imported first");
				}
				// a destination not starting with '^' means the global lives on a remote (ECP) server
				String dest = __session.callFunction("GetGlobalDest", "%apiXEP", new String[]{__namespace, __classGlobalName});
				// An empty destination is treated as local and gives mode 0.
				if (dest.length() > 0 && dest.charAt(0) != '^')
				{
					__ECPMode = 1;
					// Detected ECP mode uses the default range size defined by
					// MDSNodeReferenceJNI.
					__ECPRangeSize = MDSNodeReferenceJNI.defaultECPModeRangeSize;
				}
				else {
					__ECPMode = 0;
					__ECPRangeSize = 0;
				}
				// Set so later calls skip detection.
				__ECPModeInitialized = true;
			}
			// The mode is sent as "0" or "1" and passed twice in the start call's arguments.
			String ECPMode = "0";
			if (__ECPMode > 0) ECPMode = "1";
			indexingMode = __session.callFunction("start", "%apiXEP", new String[]{__CacheClassName, ECPMode, ECPMode});
			// Any reply other than "timeout" is accepted as success.
			if (indexingMode.equals("timeout")) throw new MDSException("Timed out attempting to start indexing");
		}
	}

	@Override
	synchronized public void stopIndexing() throws MDSException {
		// Unlike startIndexing, stop is sent without first checking hasIndexes.
		String indexingMode = __session.callFunction("stop", "%apiXEP", new String[]{__CacheClassName});
		if (indexingMode.equals("timeout")) throw new MDSException("Timed out attempting to stop indexing");
	}

	@Override
	public boolean waitForIndexing(int timeout, long period) throws MDSException {
		// A class without indexes has nothing to wait for, so the result is true at once.
		if (hasIndexes()) {
			// The same detection as in startIndexing, so waiting works even when indexing was
			// never started through this object.
			if (!__ECPModeInitialized) {
				if (__classGlobalName == null) {
					__classGlobalName = __session.callFunction("getClassGlobalName", "%SYS.LCBINDSRV", new String[]{__CacheClassName});
					if ("".equals(__classGlobalName)) throw new MDSException("Cannot start indexing for class " + __className + ", class must be imported first");
				}
				String dest = __session.callFunction("GetGlobalDest", "%apiXEP", new String[]{__namespace, __classGlobalName});
				if (dest.length() > 0 && dest.charAt(0) != '^')
				{
					__ECPMode = 1;
					__ECPRangeSize = MDSNodeReferenceJNI.defaultECPModeRangeSize;
				}
				else {
					__ECPMode = 0;
					__ECPRangeSize = 0;
				}
				__ECPModeInitialized = true;
			}
			// Reached with no global name when ECP mode came from a constructor and detection was
			// skipped.
			if (__classGlobalName == null) {
				__classGlobalName = __session.callFunction("getClassGlobalName", "%SYS.LCBINDSRV", new String[]{__CacheClassName});
				if ("".equals(__classGlobalName)) throw new MDSException("Cannot wait for indexing for class " + __className + ", class must be imported first");
			}
			// Timeout and period go to the native wait unchanged, and its result is returned as
			// is.
			return waitForIndexingImpl(__ECPMode, __CacheClassName, __classGlobalName, timeout, period);
		}
		else {
			return true;
		}
	}

	@Override
	public void killExtent() throws MDSException {
		killExtentImpl(__CacheClassName, __namespace);
	}

	@Override
	public boolean hasIndexes() throws MDSException {
		// Asks the native side on every call; nothing is cached, so startIndexing and
		// waitForIndexing each pay for this lookup.
		return hasIndexesImpl(__CacheClassName);
	}

	@Override
	synchronized public void setTypeInfo(MDSTypeInfo typeInfo) throws MDSException {
		__typeInfo = typeInfo;
	}

	@Override
	public void storeTypeInfo(MDSTypeInfo typeInfo) throws MDSException {
		MDSTypeInfo typeInfoTypeInfo;
		try {
			// This is the type info that describes MDSTypeInfo itself; it is needed to encode the
			// caller's type info as a list.
			typeInfoTypeInfo = ObjectEventGenerator.getMDSTypeInfoTypeInfo();
		} catch (XEPException e) {
			throw new MDSException(e.getMessage());
		}
		MDSNodeReferenceInternal nodeRefInternal = __session.createNodeReferenceInternal("MDSMetadata");
		if (__classGlobalName == null) {
			__classGlobalName = __session.callFunction("getClassGlobalName", "%SYS.LCBINDSRV", new String[]{__CacheClassName});
			if ("".equals(__classGlobalName)) throw new MDSException("Cannot store type info for " + __className + ", class must be imported first");
		}
		// The node path (class global name, then "MDSTypeInfo") under "MDSMetadata" must match the
		// one loadTypeInfo reads.
		nodeRefInternal.addSubscript(__classGlobalName);
		nodeRefInternal.addSubscript("MDSTypeInfo");
		nodeRefInternal.setTypeInfo(typeInfoTypeInfo);
		nodeRefInternal.setAsList(typeInfo);
	}

	@Override
	public MDSTypeInfo loadTypeInfo(MDSTypeInfo untypedTypeInfo) throws MDSException {
		try {
			// __typeInfo briefly holds the descriptor of MDSTypeInfo so the stored node can be
			// decoded, then it is replaced by the decoded value.
			__typeInfo = ObjectEventGenerator.getMDSTypeInfoTypeInfo();
		} catch (XEPException e) {
			throw new MDSException(e.getMessage());
		}
		MDSNodeReferenceInternal nodeRefInternal = __session.createNodeReferenceInternal("MDSMetadata");
		if (__classGlobalName == null) {
			__classGlobalName = __session.callFunction("getClassGlobalName", "%SYS.LCBINDSRV", new String[]{__CacheClassName});
			if ((__classGlobalName == null) || (__classGlobalName == "") || (__classGlobalName.length() == 0)) throw new MDSException("Cannot load type info for " + __className + ", class must be imported first");
		}
		nodeRefInternal.addSubscript(__classGlobalName);
		nodeRefInternal.addSubscript("MDSTypeInfo");
		nodeRefInternal.setTypeInfo(__typeInfo);
		__typeInfo = (MDSTypeInfo) nodeRefInternal.getObject(null);
		// With nothing stored, a caller that passed a definition to compare gets an exception, and
		// a caller that passed null gets null.
		if (__typeInfo == null) {
			if (untypedTypeInfo != null)
				throw new MDSException("No stored type info found for class " + __className);
			else
				return null;
		}
		else {
			// The stored info is checked against the caller's definition only when one is
			// supplied.
			if ((untypedTypeInfo != null) && !__typeInfo.matches(untypedTypeInfo)) {
				throw new MDSException("Stored type info for class " + __className + " does not match current class definition");
			}
			// The loaded info also stays in __typeInfo, so later node references are typed with
			// it.
			return __typeInfo;
		}
	}

}
