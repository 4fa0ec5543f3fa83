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

	// Session types: 0 = undefined, 1 = non-threaded, 2 = threaded
	protected void checkSessionType() throws XDOException {
		if (sessionType != 2) {
			if (sessionType == 1)
				throw new XDOException ("Cannot open thread-specific XDO database connection, non-thread-specific connection already exists");
			else
				throw new XDOException ("Cannot open thread-specific XDO database connection, connection of a different type already exists");
		}
	}

	public static void loadLibrary() { }
	
	protected synchronized static boolean setSessionType () {
		if ((MDSSessionJNI.getSessionType() == 1) ||
				(Session.getSessionType() == 1)) {
			return false;
		}
		if (sessionType == 0) {
			sessionType = 2;
			DatabaseConnectionFactory.setConnectionTypeThreaded();
			if (Session.getSessionType() == 0) {
				// No Globals session yet: load the thread-specific library.
				ThreadSpecificSession.loadLibrary();
			}
			if (MDSSessionJNI.getSessionType() == 0) {
				MDSSessionJNIThread.loadLibrary();
			}
		} else if (sessionType != 2) {
			return false;
		}
		return true;
	}
}
