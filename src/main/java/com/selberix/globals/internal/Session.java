package com.selberix.globals.internal;

import com.selberix.globals.NodeReference;
import com.selberix.globals.ValueList;

/**
 *  Session - abstract class from which all framework session implementations
 *  derive.
 */
public abstract class Session  {
	/**
	 * sessionType is shared by both subclasses. Once moved off SESSION_TYPE_UNKNOWN nothing here
	 * resets it, so a JVM runs only one session type.
	 */
	static public final int SESSION_TYPE_UNKNOWN = 0;
	static public final int SESSION_TYPE_NON_THREAD_SPECIFIC = 1;
	static public final int SESSION_TYPE_THREAD_SPECIFIC = 2;
	
	/** Session type, set to SESSION_TYPE_NON_THREAD_SPECIFIC or SESSION_TYPE_THREAD_SPECIFIC
	 * when first session started, and used to check that both types of sessions are not
	 * started at the same time
     */
	static protected int sessionType = SESSION_TYPE_UNKNOWN;

	/** Connection this session was created for. */
	protected GlobalsConnectionJNI __connection;

	protected Session(GlobalsConnectionJNI connection) {
		__connection = connection;
	}
	public abstract NodeReference createNodeReference();
	public abstract NodeReference createNodeReference(String globalName);
	public abstract ValueList createList();
	public abstract ValueList createList(int capacity);
	
	
	/**
	 * Each subclass throws unless sessionType already matches its own type.
	 */
	abstract void checkSessionType();
	
	static public int getSessionType() {
		return sessionType;
	}
}
