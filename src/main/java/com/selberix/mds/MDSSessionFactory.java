/*
 * Creates JNI-backed MDS sessions of a non-threaded or threaded kind. createJNISession picks the
 * kind from a process-wide default, which starts non-threaded and is changed by the two
 * synchronized setters.
 */
package com.selberix.mds;

import com.selberix.mds.jni.MDSSessionJNI;
import com.selberix.mds.jni.MDSSessionJNINonThread;
import com.selberix.mds.jni.MDSSessionJNIThread;

public class MDSSessionFactory {
	
	private static final int CONNECTION_TYPE_NON_THREADED = 1;
	private static final int CONNECTION_TYPE_THREADED = 2;
	
	private static int defaultSessionType = CONNECTION_TYPE_NON_THREADED;
	
	public MDSSessionFactory() {
		
	}
	/**
	 * Every call returns a new session; only the current default decides its kind.
	 */
	public static MDSSessionJNI createJNISession() {
		if (defaultSessionType == CONNECTION_TYPE_NON_THREADED)
			return createJNINonThreadSession();
		else 
			return createJNIThreadSession();
	}
	public static MDSSessionJNI createJNINonThreadSession() {
		return new MDSSessionJNINonThread();
	}
	public static MDSSessionJNI createJNIThreadSession() {
		return new MDSSessionJNIThread();
	}
	public static synchronized void setSessionTypeThreaded() {
		defaultSessionType = CONNECTION_TYPE_THREADED;
	}
	public static synchronized void setSessionTypeNonThreaded() {
		defaultSessionType = CONNECTION_TYPE_NON_THREADED;
	}
}
