/*
 * Wraps one native session handle, created by initImpl for each instance, and forwards every
 * session operation to a native method that is given that handle. It keeps Java-side state
 * alongside the handle: whether the session is started, the credentials and the namespace. The
 * node, class and list factories use that state, and so does a JDBC connection that is opened on
 * first request and closed by end(). The static sessionType is shared by every session. Subclasses
 * set it and enforce it through checkSessionType, which each start or connect call runs before
 * touching native code.
 */
package com.selberix.mds.jni;

import com.selberix.mds.MDSException;
import com.selberix.mds.MDSList;
import com.selberix.mds.MDSNodeReference;
import com.selberix.mds.MDSSessionException;
import com.selberix.mds.internal.MDSClassInternal;
import com.selberix.mds.internal.MDSNodeReferenceInternal;
import com.selberix.mds.internal.MDSObjectInputStream;
import com.selberix.mds.internal.MDSObjectOutputStream;
import com.selberix.mds.internal.MDSSessionInternal;

import java.sql.Connection;
import java.sql.DriverManager;

public class MDSSessionJNI
	implements MDSSessionInternal 
{

	/**
	 * Set only after a native start or connect returns without throwing, so a failed start leaves
	 * the factories returning null or throwing NOT_CONNECTED.
	 */
	private boolean __started = false;

	/**
	 * Opened lazily by getJDBCConnection and reused until end() closes it.
	 */
	private Connection __JDBCConnection = null;

	private String __user = null;

	private String __password = null;

	/**
	 * Used for the JDBC URL and for new classes until connect or setNamespace replaces it.
	 */
	private String __namespace = "User";

	/**
	 * Runs for every instance before any constructor body, so the native library must already be
	 * loaded; the subclasses' static initializers load it before any of their instances exists.
	 */
	protected long __impl = initImpl();

	protected static final int SESSION_TYPE_UNKNOWN = 0;
	protected static final int SESSION_TYPE_NON_THREAD_SPECIFIC = 1;
	protected static final int SESSION_TYPE_THREAD_SPECIFIC = 2;
	/**
	 * Static, so one value covers every session of every subclass; only the subclasses'
	 * setSessionType methods change it from unknown.
	 */
	protected static int sessionType = SESSION_TYPE_UNKNOWN;


	public void start(String user, String password, String option)
		throws MDSSessionException 
	{
		// Runs first so that a conflicting session type throws before the native session is
		// started.
		checkSessionType();
		startImpl(__impl, user, password, option);
		__user = user;
		__password = password;
		__started = true;
	}

	public void start(String user, String password)
		throws MDSSessionException
	{
		checkSessionType();
		startImpl(__impl, user, password);
		__user = user;
		__password = password;
		__started = true;
}

	public void connect(String namespace, String user, String password)
		throws MDSSessionException 
	{
		checkSessionType();
		connectImpl(__impl, namespace, user, password);
		__namespace = namespace;
		__user = user;
		__password = password;
		__started = true;
	}

	public void end() 
		throws MDSSessionException 
	{
		// The JDBC connection is closed before the native session ends.
		if (__JDBCConnection != null) {
			try {
				__JDBCConnection.close();
				__JDBCConnection = null;
			} catch (Exception e) {
				// Cleared before the recursive call so that the nested end() skips this block and
				// goes straight to ending the native session; without that, a close that keeps
				// failing would recurse without end.
				__JDBCConnection = null;
				end(); // the session itself still ends
				throw new MDSSessionException("Error closing JDBC connection: " + e.getClass().getName() + ": " + e.getMessage());
			}
		}

		// Guards against ending a session that was never started or was already ended, so calling
		// end() twice is harmless.
		if (__started) {
			endImpl(__impl);
			__started = false;
		}
	}
	
	public Connection getJDBCConnection()
		throws MDSSessionException 
	{
		if (__JDBCConnection == null) {
			try {
				// The URL path is the current namespace, for example the default "User" if neither
				// connect nor setNamespace has run.
				String url = "jdbc:Cache://SPCHOST:1972/" + __namespace;
				// Loading the driver class by name registers it, so DriverManager can resolve the
				// URL.
				Class.forName("com.selberix.jdbc.CacheDriver");
				__JDBCConnection = DriverManager.getConnection(url, __user, __password);
			} catch (Exception e) {
				throw new MDSSessionException("Error creating JDBC connection: " + e.getClass().getName() + ": " + e.getMessage());
			}
		}
		return __JDBCConnection;
	}
	
	public void setNamespace(String namespace) 
		throws MDSSessionException 
	{
		setNamespaceImpl(__impl, namespace);
		// Updated only after the native call succeeds; an already opened JDBC connection is kept
		// as it is, so only a connection opened later uses the new namespace.
		__namespace = namespace;
	}
	
	public void releaseAllLocks()
		throws MDSException
	{
		releaseAllLocksImpl(__impl);
	}

	public void startTransaction()
		throws MDSSessionException
	{
		startTransactionImpl(__impl);
	}
	
	public void commit()
		throws MDSSessionException
	{
		commitImpl(__impl);
	}
	
	public void rollback()
		throws MDSSessionException
	{
		rollbackImpl(__impl);
	}
	
	public void rollback(int level)
		throws MDSSessionException
	{
		rollbackImpl(__impl, level);
	}

	public int transactionLevel()
		throws MDSSessionException
	{
		return transactionLevelImpl(__impl);
	}
	
	public MDSNodeReference createNodeReference() 
	{
		// Returns null rather than throwing when not started, unlike createList and callProcedure.
		if (!__started) return null;
		return new MDSNodeReferenceJNI();
	}
	
	public MDSNodeReference createNodeReference(String globalName)
	{
		if (!__started) return null;
		return new MDSNodeReferenceJNI(globalName);
	}
	
	public MDSNodeReferenceInternal createNodeReferenceInternal()
	{
		if (!__started) return null;
		return new MDSNodeReferenceJNI();
	}
	
	public MDSNodeReferenceInternal createNodeReferenceInternal(String globalName)
	{
		if (!__started) return null;
		return new MDSNodeReferenceJNI(globalName);
	}

	public MDSClassInternal createClassInternal(String className)
	{
		if (!__started) return null;
		// Passes this session and the current namespace, so the class is bound to whatever
		// namespace is current at creation time.
		return new MDSClassJNI(this, className, __namespace);
	}
	
	public MDSClassInternal createClassInternal(String className, int flags)
	{
		if (!__started) return null;
		return new MDSClassJNI(this, className, __namespace, flags);
	}

	public MDSClassInternal createClassInternal(String className, int flags, int options)
	{
		if (!__started) return null;
		return new MDSClassJNI(this, className, __namespace, flags, options);
	}

	public void setObjectStreams(MDSObjectInputStream inputStream, MDSObjectOutputStream outputStream)
		throws MDSSessionException
	{
		setObjectStreamsImpl(__impl, inputStream, outputStream);
	}

	public static native int getCurrentMs();

	public void callProcedure(String routine, String tag, String[] args) 
		throws MDSSessionException 
	{
		// Checked in Java so the caller gets an exception with the NOT_CONNECTED code instead of a
		// native call on an unstarted handle.
		if (!__started) {
			throw new MDSSessionException("Must connect before calling MDSSession.callProcedure", MDSException.NOT_CONNECTED);
		}
		callProcedureImpl(__impl, routine, tag, args);
	}

	public String callFunction(String routine, String tag, String[] args) 
		throws MDSSessionException 
	{
		if (!__started) {
			throw new MDSSessionException("Must connect before calling MDSSession.callFunction", MDSException.NOT_CONNECTED);
		}
		return callFunctionImpl(__impl, routine, tag, args);
	}
	
	public MDSList createList()
		throws MDSException
	{
		if (!__started) {
			throw new MDSException("Must connect before calling MDSSession.createList", MDSException.NOT_CONNECTED);
		}
		return new MDSListJNI();
	}

	public MDSList createList(int capacity)
		throws MDSException
	{
		if (!__started) {
			throw new MDSException("Must connect before calling MDSSession.createList", MDSException.NOT_CONNECTED);
		}
		return new MDSListJNI(capacity);
	}

	/**
	 * Package-private, so only classes in this package can read the raw native handle.
	 */
	long impl() 
	{
		return __impl;
	}

	private native long initImpl();
	private native void startImpl(long impl, String user, String password, String option);
	private native void startImpl(long impl, String user, String password);
	private native void connectImpl(long impl, String namespace, String user, String password);
	private native void endImpl(long impl);
	
	private native void setNamespaceImpl(long impl, String namespace);

	private native void releaseAllLocksImpl(long impl) 
		throws MDSSessionException;
	private native void startTransactionImpl(long impl) 
		throws MDSSessionException;
	private native void commitImpl(long impl) 
		throws MDSSessionException;
	private native void rollbackImpl(long impl)
		throws MDSSessionException;
	private native void rollbackImpl(long impl, int level)
			throws MDSSessionException;
	private native int transactionLevelImpl(long impl) 
		throws MDSSessionException;

	private native void callProcedureImpl(long impl, String routine, String tag, String[] args);
	private native String callFunctionImpl(long impl, String routine, String tag, String[] args);

	private native void setObjectStreamsImpl(long impl, Object input, Object output);

	//////////////////////////////////////////////////////////////////
	// MDSSession thread-type management
	//////////////////////////////////////////////////////////////////

	protected void checkSessionType() 
	    throws MDSSessionException
	{
	    // Subclasses reject a conflicting session type here.
	}

	
	/**
     	     Returns the following values:
	     <ul>
	     <li>	0 - unknown or no session (application hasn't created any sessions yet)
	     <li>	1 - non-thread-sepecific
	     <li>	2 - thread-specific
	     </ul>
	**/
	public static int getSessionType() {
		// Reflects whichever subclass's setSessionType first claimed the type; it stays 0 until
		// one of them is initialized.
		return sessionType;
	}

}
