/*
 * Session variant that creates node references and value lists bound to the connection's native
 * handle, and claims the shared session type as thread-specific when the class loads. Its static
 * block loads the mdsjnit native library only if setSessionType returns true.
 */
package com.selberix.globals.internal;

import com.selberix.globals.ConnectionContext;
import com.selberix.globals.GlobalsException;
import com.selberix.globals.NodeReference;
import com.selberix.globals.ValueList;

public class ThreadSpecificSession extends Session {
	static {
		if (setSessionType()) {
			System.loadLibrary("mdsjnit");
		}
	}
	public ThreadSpecificSession(GlobalsConnectionJNI connection) {
		super(connection);
	}

    /**
     * Passing the connection handle selects the connection-taking constructor for each node
     * reference and list.
     */
    public NodeReference createNodeReference() {
        return new NodeReferenceJNI(__connection.impl());
    }

    public NodeReference createNodeReference(String name) {
        return new NodeReferenceJNI(__connection.impl(), name);
    }
    
    public ValueList createList() {
        return new ValueListJNI(__connection.impl());
    }

    public ValueList createList(int capacity) {
        return new ValueListJNI(__connection.impl(), capacity);
    }

	/**
	 * Throws unless the shared type is thread-specific, naming the non-thread-specific case
	 * separately.
	 */
	protected void checkSessionType() {
		if (sessionType != SESSION_TYPE_THREAD_SPECIFIC) {
			if (sessionType == SESSION_TYPE_NON_THREAD_SPECIFIC) {
				throw new GlobalsException("Cannot start thread-specific connection, non-thread-specific connection already exists");
			} else {
				throw new GlobalsException("Cannot start thread-specific connection, connection of a different type already exists");
			}
		}
	}

    /**
     * Calling this empty static method forces class initialization, which runs the static block
     * above.
     */
    public static void loadLibrary() {
		//Do nothing, used just to check that class is loaded
		
	}
	/**
	 * Mirrors the non-thread-specific check with the roles swapped: a reported non-thread-specific
	 * type means refusal, and an unknown type is claimed as thread-specific with the matching
	 * threading option. LCBJNIThreadDatabaseConnection.loadLibrary is invoked when the optional
	 * class reported the unknown type. Because sessionType lives in Session, whichever subclass
	 * initializes first decides the outcome for the other.
	 */
	protected synchronized static boolean setSessionType() {
		Object sessionTypeObject = null;
		try {
			Class selberixClass = Class.forName("com.selberix.internal.lcbjni.LCBJNIDatabaseConnection");
			try {
				sessionTypeObject = selberixClass.getMethod("getSessionType").invoke(null);
				//LCBJNI installed, non-thread-specific connection exists
				if ((Integer) sessionTypeObject == SESSION_TYPE_NON_THREAD_SPECIFIC) {
					return false;
				}
			} catch (Exception ex) {
				//Just proceed with the connection
			}
		} catch(ClassNotFoundException e) {
			//No LCBJNI installed
		}
		if (sessionType == SESSION_TYPE_UNKNOWN) {
			sessionType = SESSION_TYPE_THREAD_SPECIFIC;
			ConnectionContext.setOption(ConnectionContext.THREADING_MODEL, ConnectionContext.THREADING_MODEL_THREAD_SPECIFIC);
			if(sessionTypeObject != null && ((Integer) sessionTypeObject) == SESSION_TYPE_UNKNOWN) {
                try {
                    Class selberixClass = Class.forName("com.selberix.internal.lcbjni.LCBJNIThreadDatabaseConnection");
                   try {
                       selberixClass.getMethod("loadLibrary").invoke(null);
                    } catch (Exception ex) {
                    }
                } catch(ClassNotFoundException ex) {}
            }

			return true;
		} else if (sessionType == SESSION_TYPE_THREAD_SPECIFIC) {
			return true;
		} else {
			return false;
		}
	}
}
