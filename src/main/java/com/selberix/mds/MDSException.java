/*
 * Base checked exception for MDS operations, carrying an integer error code that defaults to
 * UNDEFINED.
 */
package com.selberix.mds;

public class MDSException extends Exception {
	private int errorCode;
	
	public static final int UNDEFINED = 0;
	/**
	 * Two names for the same code, 122.
	 */
	public static final int CACHE_ERNOCLASS       = 122;
	public static final int CLASS_DOES_NOT_EXIST  = 122; 
	public static final int NO_GLOBAL_NAME        = 300; 
	public static final int NOT_CONNECTED         = 401; 

	public MDSException(Throwable cause) {
		super(cause);
		// Copies the cause's stack trace so this exception reports where the cause was thrown; a
		// null cause makes this line throw NullPointerException.
		setStackTrace(cause.getStackTrace());
		this.errorCode = UNDEFINED;
	}

	public MDSException(Throwable cause, String message) {
		super(message, cause);
		setStackTrace(cause.getStackTrace());
		this.errorCode = UNDEFINED;
	}
	
	public MDSException(String message) {
		super(message);
		this.errorCode = UNDEFINED;
	}
	public MDSException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}
	public int getErrorCode() {
		return this.errorCode;
	}
}
