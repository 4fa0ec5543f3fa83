/*
 * MDSException for a failed lock acquisition, with a default message when none is given.
 */
package com.selberix.mds;

public class MDSLockException extends MDSException {
	public MDSLockException() {
		super("Cannot acquire lock");
	}

	public MDSLockException(String message) {
		super(message);
	}
}
