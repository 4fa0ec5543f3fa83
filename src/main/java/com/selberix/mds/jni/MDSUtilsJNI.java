/*
 * Exposes a native millisecond clock; initializing the class first runs the non-thread-specific
 * session setup.
 */
package com.selberix.mds.jni;

public class MDSUtilsJNI {

	static {
		// Initializes MDSSessionJNINonThread, which loads its library only if it can claim the
		// session type.
		MDSSessionJNINonThread.loadLibrary();
	}

	static public native int getCurrentMs();
	
}
