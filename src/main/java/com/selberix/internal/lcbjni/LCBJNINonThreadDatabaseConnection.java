/*
 * Puts the process into non-thread-specific session mode and refuses connections in any other
 * mode. The static initializer claims the mode through setSessionType and loads the native library
 * only if the claim succeeds. connect then calls checkSessionType, which throws unless the mode
 * was claimed.
 */
package com.selberix.internal.lcbjni;

import com.selberix.globals.internal.NonThreadSpecificSession;
import com.selberix.globals.internal.Session;
import com.selberix.mds.jni.MDSSessionJNI;
import com.selberix.mds.jni.MDSSessionJNINonThread;
import com.selberix.xdo.DatabaseConnectionFactory;
import com.selberix.xdo.XDOException;

public class LCBJNINonThreadDatabaseConnection extends LCBJNIDatabaseConnection
{
    static {
        // Runs once, on first use of the class; if the claim fails, the library is not loaded and
        // sessionType keeps its prior value.
        if (setSessionType())
            System.loadLibrary("lcbjni");
    }

    protected void checkSessionType() throws XDOException
    {
        // An unknown type also falls into the second message: with sessionType 0 neither constant
        // matches.
        if (sessionType != SESSION_TYPE_NON_THREAD_SPECIFIC) {
            if (sessionType == SESSION_TYPE_THREAD_SPECIFIC)
                throw new XDOException("Cannot open non-thread-specific XDO database connection," +
                                       " thread-specific connection already exists");
            else
                throw new XDOException("Cannot open non-thread-specific XDO database connection," +
                                       " connection of a different type already exists");
        }
    }

    // Empty; calling it makes sure the static initializer above has run
    public static void loadLibrary() 
    {
    }

    protected static synchronized boolean setSessionType()
    {
        // A session already in thread-specific mode blocks the claim and leaves sessionType
        // unchanged.
        if (MDSSessionJNI.getSessionType() == SESSION_TYPE_THREAD_SPECIFIC ||
            Session.getSessionType() == SESSION_TYPE_THREAD_SPECIFIC)
            return false;

        if (sessionType == SESSION_TYPE_UNKNOWN)
        {
            sessionType = SESSION_TYPE_NON_THREAD_SPECIFIC;
            DatabaseConnectionFactory.setConnectionTypeNonThreaded();
            // Not thread-specific session type
            if (Session.getSessionType() == SESSION_TYPE_UNKNOWN)
            {
                NonThreadSpecificSession.loadLibrary();
            }

            if (MDSSessionJNI.getSessionType() == SESSION_TYPE_UNKNOWN)
            {
                MDSSessionJNINonThread.loadLibrary();
            }
            return true;
        }
        else
        {
            // True when the mode was already non-thread-specific, false for thread-specific.
            return (sessionType == SESSION_TYPE_NON_THREAD_SPECIFIC);
        }
    }
}
