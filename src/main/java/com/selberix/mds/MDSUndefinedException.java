/*
 * MDSException whose message is <UNDEFINED> when none is given.
 */
package com.selberix.mds;

public class MDSUndefinedException extends MDSException {
	public MDSUndefinedException() {
		super("<UNDEFINED>");
	}

	public MDSUndefinedException(String message) {
		super(message);
	}
}
