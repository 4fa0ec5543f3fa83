/*
 * Opens XDO database connections in the thread-specific session mode. When the class loads, it
 * tries to claim that mode for the process through setSessionType, and loads lcbjnit only if the
 * claim succeeds. checkSessionType later refuses to proceed when another mode already holds.
 */
package com.selberix.internal.lcbjni;

import com.selberix.globals.internal.Session;
import com.selberix.globals.internal.ThreadSpecificSession;
import com.selberix.mds.jni.MDSSessionJNI;
import com.selberix.mds.jni.MDSSessionJNIThread;
import com.selberix.xdo.DatabaseConnectionFactory;
import com.selberix.xdo.XDOException;

public class LCBJNIThreadDatabaseConnection extends LCBJNIDatabaseConnection {
	
	static {
		if (setSessionType()) {
			System.loadLibrary("lcbjnit");
		}
	}

	/**
	 * Throws unless the claimed mode is thread-specific, and uses a separate message when the mode
	 * in place is the non-thread-specific one.
	 */
	protected void checkSessionType() throws XDOException {
		if (sessionType != SESSION_TYPE_THREAD_SPECIFIC) {
			if (sessionType == SESSION_TYPE_NON_THREAD_SPECIFIC)
				throw new XDOException ("Cannot open thread-specific XDO database connection, non-thread-specific connection already exists");
			else
				throw new XDOException ("Cannot open thread-specific XDO database connection, connection of a different type already exists");
		}
	}

	/**
	 * Static, so it hides the parent's loadLibrary; this class loads its library in the static
	 * initializer instead.
	 */
	public static void loadLibrary() { }
	
	/**
	 * Refuses when either the MDS or the Globals session is already non-thread-specific. Otherwise
	 * the first caller claims thread-specific, switches the connection factory to threaded and
	 * loads only the libraries whose session type is still unknown. Later calls return true only
	 * if thread-specific is the mode that was claimed.
	 */
	protected synchronized static boolean setSessionType () {
		if ((MDSSessionJNI.getSessionType() == SESSION_TYPE_NON_THREAD_SPECIFIC) ||
				(Session.getSessionType() == SESSION_TYPE_NON_THREAD_SPECIFIC)) {
			return false;
		}
		if (sessionType == SESSION_TYPE_UNKNOWN) {
			sessionType = SESSION_TYPE_THREAD_SPECIFIC;
			DatabaseConnectionFactory.setConnectionTypeThreaded();
			if (Session.getSessionType() == SESSION_TYPE_UNKNOWN) {
				// No Globals session yet: load the thread-specific library.
				ThreadSpecificSession.loadLibrary();
			}
			if (MDSSessionJNI.getSessionType() == SESSION_TYPE_UNKNOWN) {
				MDSSessionJNIThread.loadLibrary();
			}
		} else if (sessionType != SESSION_TYPE_THREAD_SPECIFIC) {
			return false;
		}
		return true;
	}
}
