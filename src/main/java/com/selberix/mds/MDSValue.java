/*
 * Read-only view of a stored value: type reports one of the codes below, defined tells whether a
 * value exists, and typed getters return its content.
 */
package com.selberix.mds;

public interface MDSValue {
	
	/**
	 * Codes returned by type(); UNDEFINED is zero.
	 */
	public static final int UNDEFINED             = 0;
	public static final int UNSUPPORTED_TYPE      = 1;
	public static final int INT_TYPE              = 2;
	public static final int DOUBLE_TYPE           = 3;
	public static final int STRING_TYPE           = 4;
	public static final int LONG_TYPE           = 5;

	int type();
	
	boolean defined();
	
	int getInt() throws MDSException;

	String getString() throws MDSException;
	
	double getDouble() throws MDSException;

	byte[] getBytes() throws MDSException;
	
	MDSList getList() throws MDSException;

	void cleanup();
	
}
