/*
 * Thread-specific session. Its class initialization mirrors MDSSessionJNINonThread: it claims the
 * shared session type as thread-specific, tells the factory and loads its own native library. The
 * claim fails if non-thread-specific sessions were already chosen here or in the other connection
 * layer. The overridden factories pass the session handle into each node reference and list.
 * Unlike the base versions, they never check the started state and never return null or throw
 * NOT_CONNECTED.
 */
package com.selberix.mds.jni;

import com.selberix.internal.lcbjni.LCBJNIDatabaseConnection;
import com.selberix.internal.lcbjni.LCBJNIThreadDatabaseConnection;
import com.selberix.mds.MDSException;
import com.selberix.mds.MDSList;
import com.selberix.mds.MDSNodeReference;
import com.selberix.mds.MDSSessionException;
import com.selberix.mds.MDSSessionFactory;
import com.selberix.mds.internal.MDSNodeReferenceInternal;

public class MDSSessionJNIThread
    extends MDSSessionJNI
{

    static {
		// Loads the library only when setSessionType succeeds; otherwise sessionType stays
		// non-thread-specific and checkSessionType rejects starts.
		if (setSessionType()) {
	     		System.loadLibrary("mdsjnit");
	     	}
    }
     
    public MDSNodeReference createNodeReference() 
    {
	// The handle ties the reference to this session's native state rather than to a shared one.
	return new MDSNodeReferenceJNI(__impl);
    }
	
    public MDSNodeReference createNodeReference(String globalName)
    {
	return new MDSNodeReferenceJNI(__impl, globalName);
    }
	
    public MDSNodeReferenceInternal createNodeReferenceInternal()
    {
	return new MDSNodeReferenceJNI(__impl);
    }
	
    public MDSNodeReferenceInternal createNodeReferenceInternal(String globalName)
    {
	return new MDSNodeReferenceJNI(__impl, globalName);
    }

    public MDSList createList() 
	throws MDSException
    {
	// Needs no connection check before creating the list; the list receives the session handle
	// like the node references.
	return new MDSListJNI(__impl);
    }

    public MDSList createList(int capacity)
	throws MDSException
    {
	return new MDSListJNI(__impl, capacity);
    }

    //////////////////////////////////////////////////////////////////
    // MDSSession thread-type management
    //////////////////////////////////////////////////////////////////

    protected void checkSessionType() 
	throws MDSSessionException
    {
	// Example: after MDSSessionJNINonThread was initialized first, sessionType is 1, so this
	// throws the non-thread-specific message.
	if (sessionType != SESSION_TYPE_THREAD_SPECIFIC) {
	    if (sessionType == SESSION_TYPE_NON_THREAD_SPECIFIC) {
		throw new MDSSessionException("Cannot start thread-specific MDS session, " +
                                              "non-thread-specific session already exists");
	    } else {
		throw new MDSSessionException("Cannot start thread-specific MDS session, " + 
                                              "session of a different type already exists");
	    }
	}
    }

    /**
     * Exists only to force class initialization and the static block.
     */
    public static void loadLibrary() {
	// Simply calling this method will trigger the static block above.
    }

    /**
     * Same logic as in MDSSessionJNINonThread with the two types swapped, and synchronized for the
     * same reason.
     */
    protected static synchronized boolean setSessionType()
    {
	if (LCBJNIDatabaseConnection.getSessionType() == SESSION_TYPE_NON_THREAD_SPECIFIC) {
	    return false;
	}
	if (sessionType == SESSION_TYPE_UNKNOWN) {
	    sessionType = SESSION_TYPE_THREAD_SPECIFIC;
	    MDSSessionFactory.setSessionTypeThreaded();
	    // The other layer's thread library is loaded only when that layer has chosen no type yet.
	    if (LCBJNIDatabaseConnection.getSessionType() == SESSION_TYPE_UNKNOWN) {
		LCBJNIThreadDatabaseConnection.loadLibrary();
	    }
	    return true;
	} else if (sessionType == SESSION_TYPE_THREAD_SPECIFIC) {
	    return true;
	}
	return false;
    }

}
