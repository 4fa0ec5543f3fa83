/*
 * MDSException subclass that takes only a message and keeps the UNDEFINED error code.
 */
package com.selberix.mds;

public class MDSThreadException  extends MDSException {
	public MDSThreadException(String message) {
		super(message);
	}
}
