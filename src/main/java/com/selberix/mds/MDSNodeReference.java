/*
 * Handle to one node in a hierarchical store, named by a global name plus a list of typed
 * subscripts. It reads, writes, deletes and increments the node's value, edits and walks its
 * subscripts, locks it and hands out an MDSIterator over its children. MDSIterator clones a
 * reference and drives it through subscriptCount, setSubscript, nextSubscript and
 * previousSubscript.
 */
package com.selberix.mds;

public interface MDSNodeReference extends Cloneable {
	
	/**
	 * Values for the sharedLock argument of acquireLock and releaseLock.
	 */
	public static final boolean SHARED_LOCK                = true;
	public static final boolean EXCLUSIVE_LOCK             = false;
    /**
     * Values for the incremental argument of acquireLock.
     */
    public static final boolean LOCK_INCREMENTALLY         = true;
    public static final boolean LOCK_NON_INCREMENTALLY     = false;
    /**
     * Values for the releaseImmediately argument of releaseLock.
     */
    public static final boolean RELEASE_IMMEDIATELY        = true;
    public static final boolean RELEASE_AT_TRANSACTION_END = false;
	
    // Set the global name
	void setName(String globalName) throws MDSException;

	// Get type and data
	MDSValue get();
	
	int getInt() throws MDSException;
	int getInt(int defaultValue) throws MDSException;
	
	long getLong() throws MDSException;
	long getLong(long defaultValue) throws MDSException;

	double getDouble() throws MDSException;
	double getDouble(double defaultValue) throws MDSException;
	
	String getString() throws MDSException;
	String getString(String defaultValue) throws MDSException;
	
	byte[] getBytes() throws MDSException;
	byte[] getBytes(byte[] defaultValue) throws MDSException;
	
	MDSList getList() throws MDSException;
	MDSList getList(MDSList defaultValue) throws MDSException;
	
	// Set data
	void set(int value) throws MDSException;
	void set(long value) throws MDSException;
	void set(double value) throws MDSException;
	void set(String value) throws MDSException;
	void set(byte[] value) throws MDSException;
	void set(MDSList value) throws MDSException;
	
	// Delete data
	void kill() throws MDSException;
	/**
	 * MDSIterator.remove calls killNode on its cursor position.
	 */
	void killNode() throws MDSException;

	// Increment or decrement
	int increment() throws MDSException;
	int increment(int incrementValue) throws MDSException;

	// Node data types
	int data() throws MDSException;

	// Subscript management
	void addSubscript(int subscript);
	void addSubscript(long subscript);
	void addSubscript(double subscript);
	void addSubscript(String subscript);
	void setSubscript(int subscriptNumber, int subscript) throws MDSException;
	void setSubscript(int subscriptNumber, long subscript) throws MDSException;
	void setSubscript(int subscriptNumber, double subscript) throws MDSException;
	/**
	 * MDSIterator passes subscriptCount() as subscriptNumber to address the last subscript.
	 */
	void setSubscript(int subscriptNumber, String subscript) throws MDSException;
	int  getIntSubscript(int subscriptNumber) throws MDSException;
	long getLongSubscript(int subscriptNumber) throws MDSException;
	double getDoubleSubscript(int subscriptNumber) throws MDSException;
	String getStringSubscript(int subscriptNumber) throws MDSException;
	int subscriptType(int subscriptNumber) throws MDSException;
	/**
	 * MDSIterator treats a negative count as unset and resets it to zero through
	 * setSubscriptCount.
	 */
	int subscriptCount();
	void setSubscriptCount(int count) throws MDSException;
	/**
	 * MDSIterator calls these without expecting the reference to move, and reads an empty string
	 * as no further subscript at that level.
	 */
	String nextSubscript() throws MDSException;
	String previousSubscript() throws MDSException;
	/**
	 * MDSIterator uses these to fetch the neighbouring subscript together with its value.
	 */
	MDSSubscriptAndValue nextSubscriptAndValue() throws MDSException;
	MDSSubscriptAndValue previousSubscriptAndValue() throws MDSException;

	// Get iterator
	MDSIterator iterator();
	
	// Lock
    void acquireLock(boolean sharedLock, boolean incremental) throws MDSException, MDSLockException;
    /**
     * Overload taking a timeout in seconds; MDSLockException is declared for a lock that cannot be
     * acquired.
     */
    void acquireLock(boolean sharedLock, boolean incremental, int timeoutSeconds) throws MDSException, MDSLockException;
    void releaseLock(boolean sharedLock, boolean releaseImmediately) throws MDSException;
	
    // Clone
	Object clone() throws CloneNotSupportedException;
	
	void cleanup();
}
