package com.selberix.mds;

/**
 * Reads go through an internal cursor, so each getNext result depends on earlier reads and on
 * resetToFirst.
 */
public interface MDSList {

	// "Append" methods add the data to the end of the list.
	void append (String data) throws MDSException;
	void append (int data) throws MDSException;
	void append (long data) throws MDSException;
	void append (double data) throws MDSException;
	void append (Integer data) throws MDSException;
	void append (Long data) throws MDSException;
	void append (Double data) throws MDSException;
	void append (byte[] data) throws MDSException;
	/**
	 * The varargs form appends each argument in order.
	 */
	void append (Object... data) throws MDSException;
	
	// "Get" methods return the current value and then 
	// advance the iterator to the next element.
	String getNextString()     throws MDSException;
	int    getNextInt()        throws MDSException;
	long   getNextLong()       throws MDSException;
	double getNextDouble()     throws MDSException;
	byte[] getNextBytes()      throws MDSException;
	Object getNext()           throws MDSException;
	Object getNext(boolean withType) throws MDSException;
	
	Object[] getAll()                   throws MDSException;
	Object[] getAll(boolean withType)   throws MDSException;
	
	// (Re)set the iterator to the first element
	void resetToFirst() throws MDSException;
	
	// Advance the iterator forward by the given number of elements
	void skipNext(int number) throws MDSException;
	
	// Return number of elements in the list
	int  length()       throws MDSException;
	
	// Empty the list
	void clear()        throws MDSException;
	
	// Release the list object
	void cleanup();
}
