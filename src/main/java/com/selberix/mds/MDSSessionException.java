/*
 * MDSException raised by session operations, optionally with an error code.
 */
package com.selberix.mds;

public class MDSSessionException  extends MDSException {
	public MDSSessionException(String message) {
		super(message);
	}
	public MDSSessionException(String message, int errorCode) {
		super(message, errorCode);
	}
}
