package com.selberix.mds;

public class MDSUndefinedException extends MDSException {
	public MDSUndefinedException() {
		super(new String("<UNDEFINED>"));
	}

	public MDSUndefinedException(String message) {
		super(message);
	}
}
