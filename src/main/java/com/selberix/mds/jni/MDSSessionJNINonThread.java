/*
 * Non-thread-specific session. When its class initializes, it tries to claim the shared session
 * type and loads its native library only if that claim succeeds. The claim fails if this layer or
 * the other connection layer already chose thread-specific sessions. In that case start and
 * connect throw from checkSessionType. Callers force initialization through the empty static
 * loadLibrary.
 */
package com.selberix.mds.jni;

import com.selberix.internal.lcbjni.LCBJNIDatabaseConnection;
import com.selberix.internal.lcbjni.LCBJNINonThreadDatabaseConnection;
import com.selberix.mds.MDSSessionException;
import com.selberix.mds.MDSSessionFactory;

public class MDSSessionJNINonThread
        extends MDSSessionJNI
{

    static {
        // If the claim fails, the library is not loaded and sessionType keeps the other value, so
        // checkSessionType later rejects starts.
        if (setSessionType()) {
            System.loadLibrary("mdsjni");
        }
    }

    //////////////////////////////////////////////////////////////////
    // MDSSession thread-type management
    //////////////////////////////////////////////////////////////////

    protected void checkSessionType()
            throws MDSSessionException
    {
        // Example: when MDSSessionJNIThread was initialized first, sessionType is 2, so this
        // throws the thread-specific message.
        if (sessionType != SESSION_TYPE_NON_THREAD_SPECIFIC) {
            if (sessionType == SESSION_TYPE_THREAD_SPECIFIC) {
                throw new MDSSessionException("Cannot start non-thread-specific MDS session, " +
                                              "thread-specific session already exists");
            } else {
                throw new MDSSessionException("Cannot start non-thread-specific MDS session, " +
                                              "session of a different type already exists");
            }
        }
    }

    /**
     * Invoking any static method initializes the class, which runs the static block exactly once.
     */
    public static void loadLibrary()
    {
        // Simply calling this method will trigger the static block above.
    }

    /**
     * Synchronized on the class so that concurrent first uses cannot both see the unknown type and
     * claim it.
     */
    protected static synchronized boolean setSessionType()
    {
        // The other connection layer's type is compared against this class's constants, and a
        // thread-specific choice made there wins.
        if (LCBJNIDatabaseConnection.getSessionType() == SESSION_TYPE_THREAD_SPECIFIC) {
            return false;
        }
        if (sessionType == SESSION_TYPE_UNKNOWN) {
            sessionType = SESSION_TYPE_NON_THREAD_SPECIFIC;
            MDSSessionFactory.setSessionTypeNonThreaded();
            // The other layer's library is loaded only when that layer has chosen no type yet.
            if (LCBJNIDatabaseConnection.getSessionType() == SESSION_TYPE_UNKNOWN) {
                LCBJNINonThreadDatabaseConnection.loadLibrary();
            }
            return true;
        } else if (sessionType == SESSION_TYPE_NON_THREAD_SPECIFIC) {
            // A repeated call by this type still reports success, so loading stays enabled.
            return true;
        }
        return false;
    }

}
