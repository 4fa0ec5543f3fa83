/*
 * Wraps a native node handle so Java callers can read, write, navigate, lock and bulk-load data at
 * one node through JNI. Each constructor has native code set up the handle, and nearly every
 * instance method then passes __impl to a matching native method and returns its result unchanged.
 * The only state kept in Java is the subscript count and the session handle. The count rises
 * through addSubscript and appending setSubscript calls, falls through setSubscriptCount, and is
 * what every subscript range check reads. Typed getters that take a default turn
 * MDSUndefinedException into that default value.
 */
package com.selberix.mds.jni;

import com.selberix.mds.MDSException;
import com.selberix.mds.MDSIterator;
import com.selberix.mds.MDSList;
import com.selberix.mds.MDSLockException;
import com.selberix.mds.MDSSubscriptAndValue;
import com.selberix.mds.MDSUndefinedException;
import com.selberix.mds.MDSValue;
import com.selberix.mds.internal.MDSNodeReferenceInternal;
import com.selberix.mds.internal.MDSQuery;
import com.selberix.mds.internal.MDSTypeInfo;

public class MDSNodeReferenceJNI implements MDSNodeReferenceInternal
{
	/**
	 * Native handle for this node. No Java code here assigns it, and every instance native call
	 * except the init methods takes it as its first argument.
	 */
	private long __impl;
	/**
	 * Set only by the two session constructors and left at 0 by the others; clone passes it to
	 * build the copy.
	 */
	private long __sessionImpl;
	/**
	 * Java-side count of subscripts on this node, set to 0 by every constructor. It follows only
	 * the changes made through this class's own methods, since native code is never asked for it.
	 */
	private int __subscriptCount;

	/**
	 * Bit flags ORed into the flags word given to the native lock calls. Shared plus incremental
	 * gives 2|1 = 3, and shared plus immediate release gives 2|4 = 6.
	 */
	static private final int CACHE_LOCK_INCREMENTAL = 1;
	static private final int CACHE_LOCK_SHARED = 2;
	static private final int CACHE_LOCK_IMMEDIATE_RELEASE = 4;
    /**
     * Range size that setECPMode(int) passes when the caller gives none.
     */
    static final int defaultECPModeRangeSize = 1000000;
    
    /**
     * Timeout that the two-argument acquireLock passes. It is static, so one value serves every
     * instance.
     */
    static private int __defaultLockTimeout = 10;

	/**
	 * Runs once when the class loads, before any constructor can reach native code.
	 */
	static
	{
		initWrapperClasses();
	}

	public MDSNodeReferenceJNI()
	{
		initImpl();
		__subscriptCount = 0;
	}

	public MDSNodeReferenceJNI(String globalName)
	{
		initImpl(globalName);
		__subscriptCount = 0;
	}

	/**
	 * The boolean is never read; it only selects this overload so that initClassNodeReferenceImpl
	 * runs instead of initImpl(String).
	 */
	public MDSNodeReferenceJNI(String globalName, boolean dummyParam)
	{
		initClassNodeReferenceImpl(globalName);
		__subscriptCount = 0;
	}


	/**
	 * Only this constructor and the next keep the session handle, which clone later relies on.
	 */
	public MDSNodeReferenceJNI(long sessionImpl)
	{
		initImpl(sessionImpl);
		__sessionImpl = sessionImpl;
		__subscriptCount = 0;
	}

	public MDSNodeReferenceJNI(long sessionImpl, String globalName)
	{
		initImpl(sessionImpl, globalName);
		__sessionImpl = sessionImpl;
		__subscriptCount = 0;
	}

	public void setName(String name) throws MDSException
	{
		setNameImpl(__impl, name);
	}

	/**
	 * Each call wraps the native value handle from getImpl in a new MDSValueJNI.
	 */
	public MDSValue get()
	{
		return new MDSValueJNI(getImpl(__impl));
	}

	public int getInt() throws MDSException
	{
		return getIntImpl(__impl);
	}
	/**
	 * Only MDSUndefinedException becomes the default. Any other exception from the native getter
	 * still propagates, and the same holds for the other defaulting getters below.
	 */
	public int getInt(int defaultVal) throws MDSException
	{
		try
		{
			return getIntImpl(__impl);
		}
		catch (MDSUndefinedException e)
		{
			return defaultVal;
		}
	}

	public long getLong() throws MDSException
	{
		return getLongImpl(__impl);
	}

	public long getLong(long defaultVal) throws MDSException
	{
		try
		{
			return getLongImpl(__impl);
		}
		catch (MDSUndefinedException e)
		{
			return defaultVal;
		}
	}

	public double getDouble() throws MDSException
	{
		return getDoubleImpl(__impl);
	}

	public double getDouble(double defaultVal) throws MDSException
	{
		try
		{
			return getDoubleImpl(__impl);
		}
		catch (MDSUndefinedException e)
		{
			return defaultVal;
		}
	}

	public String getString() throws MDSException
	{
		return getStringImpl(__impl);
	}

	public String getString(String defaultVal) throws MDSException
	{
		try
		{
			return getStringImpl(__impl);
		}
		catch (MDSUndefinedException e)
		{
			return defaultVal;
		}
	}

	public byte[] getBytes() throws MDSException
	{
		return getBytesImpl(__impl);
	}

	public byte[] getBytes(byte[] defaultVal) throws MDSException
	{
		try
		{
			return getBytesImpl(__impl);
		}
		catch (MDSUndefinedException e)
		{
			return defaultVal;
		}
	}

  public MDSList getList() throws MDSException
  {
    // Wraps a new native list handle in a fresh MDSListJNI, passing true through as the second
    // argument.
    return new MDSListJNI(getListImpl(__impl),true);
  }
  
  /**
   * The argument must be an MDSListJNI, because the cast throws ClassCastException for any other
   * MDSList. The native call fills that list through its handle, and the same object is returned.
   */
  public MDSList getList(MDSList inList) throws MDSException
  {
    getListImpl(__impl,((MDSListJNI)inList).impl());
    return inList;
  }
  
	public void set(int i) throws MDSException
	{
		setIntImpl(__impl, i);
	}

	public void set(long i) throws MDSException
	{
		setLongImpl(__impl, i);
	}

	public void set(double d) throws MDSException
	{
		setDoubleImpl(__impl, d);
	}

	public void set(String s) throws MDSException
	{
		setStringImpl(__impl, s);
	}

	public void set(byte[] b) throws MDSException
	{
		setBytesImpl(__impl, b);
	}

  public void set(MDSList value) throws MDSException
  {
    // Has the same cast requirement as getList(MDSList).
    setListImpl(__impl,((MDSListJNI)value).impl());
  }
  
	public void kill() throws MDSException
	{
		killImpl(__impl);
	}

	public void killNode() throws MDSException
	{
		killNodeImpl(__impl);
	}

	public int increment() throws MDSException
	{
		return incrementImpl(__impl);
	}
	public int increment(int incr) throws MDSException
	{
		return incrementImpl(__impl, incr);
	}

	public int data() throws MDSException
	{
		return dataImpl(__impl);
	}

	/**
	 * Each addSubscript overload raises the Java count after the native append, so later range
	 * checks accept the new position.
	 */
	public void addSubscript(int subscript)
	{
		addSubscriptImpl(__impl, subscript);
		__subscriptCount++;
	}

	public void addSubscript(long subscript)
	{
		addSubscriptImpl(__impl, subscript);
		__subscriptCount++;
	}

	public void addSubscript(double subscript)
	{
		addSubscriptImpl(__impl, subscript);
		__subscriptCount++;
	}

	public void addSubscript(String subscript)
	{
		addSubscriptImpl(__impl, subscript);
		__subscriptCount++;
	}

	/**
	 * Positions up to the current count are overwritten, and position count+1 appends and raises
	 * the count. With count 2, setSubscript(3, x) makes the count 3, while setSubscript(4, x)
	 * throws before any native call.
	 */
	public void setSubscript(int sscriptnum, int subscript) throws MDSException
	{
		if (sscriptnum <= __subscriptCount + 1)
		{
			setSubscriptImpl(__impl, sscriptnum, subscript);
			if (sscriptnum == __subscriptCount + 1)
				__subscriptCount++;
		}
		else
			throw new MDSException("Subscript number out of range");
	}

	public void setSubscript(int sscriptnum, long subscript) throws MDSException
	{
		if (sscriptnum <= __subscriptCount + 1)
		{
			setSubscriptImpl(__impl, sscriptnum, subscript);
			if (sscriptnum == __subscriptCount + 1)
				__subscriptCount++;
		}
		else
			throw new MDSException("Subscript number out of range");
	}

	public void setSubscript(int sscriptnum, double subscript) throws MDSException
	{
		if (sscriptnum <= __subscriptCount + 1)
		{
			setSubscriptImpl(__impl, sscriptnum, subscript);
			if (sscriptnum == __subscriptCount + 1)
				__subscriptCount++;
		}
		else
			throw new MDSException("Subscript number out of range");
	}

	public void setSubscript(int sscriptnum, String subscript) throws MDSException
	{
		if (sscriptnum <= __subscriptCount + 1)
		{
			setSubscriptImpl(__impl, sscriptnum, subscript);
			if (sscriptnum == __subscriptCount + 1)
				__subscriptCount++;
		}
		else
			throw new MDSException("Subscript number out of range");
	}

	/**
	 * A position above the current count throws before native code is reached; with count 2,
	 * position 3 fails. The other typed subscript getters and subscriptType check the same way.
	 */
	public int getIntSubscript(int sscriptnum) throws MDSException
	{
		if (sscriptnum > __subscriptCount)
			throw new MDSException("Subscript number out of range");
		return getIntSubscriptImpl(__impl, sscriptnum);
	}

	public long getLongSubscript(int sscriptnum) throws MDSException
	{
		if (sscriptnum > __subscriptCount)
			throw new MDSException("Subscript number out of range");
		return getLongSubscriptImpl(__impl, sscriptnum);
	}

	public double getDoubleSubscript(int sscriptnum) throws MDSException
	{
		if (sscriptnum > __subscriptCount)
			throw new MDSException("Subscript number out of range");
		return getDoubleSubscriptImpl(__impl, sscriptnum);
	}

	public String getStringSubscript(int sscriptnum) throws MDSException
	{
		if (sscriptnum > __subscriptCount)
			throw new MDSException("Subscript number out of range");
		return getStringSubscriptImpl(__impl, sscriptnum);
	}

	public int subscriptType(int sscriptnum) throws MDSException
	{
		if (sscriptnum > __subscriptCount)
			throw new MDSException("Subscript number out of range");
		return subscriptTypeImpl(__impl, sscriptnum);
	}

	public int subscriptCount()
	{
		return __subscriptCount;
	}

	/**
	 * Only shrinking is carried out. A smaller count truncates natively and then updates the Java
	 * count, an equal count does nothing, and a larger one throws; with count 3,
	 * setSubscriptCount(1) leaves one subscript.
	 */
	public void setSubscriptCount(int count) throws MDSException
	{
		if (count < __subscriptCount)
		{
			setSubscriptCountImpl(__impl, count);
			__subscriptCount = count;
		}
		else if (count < 0 || count > __subscriptCount)
			throw new MDSException("Subscript number out of range");
	}

	public String nextSubscript() throws MDSException
	{
		return nextSubscriptImpl(__impl);
	}

	public String previousSubscript() throws MDSException
	{
		return previousSubscriptImpl(__impl);
	}

	public MDSSubscriptAndValue nextSubscriptAndValue() throws MDSException
	{
		// Each step wraps the native handle it gets back in a new MDSSubscriptAndValueJNI.
		return new MDSSubscriptAndValueJNI(nextSubscriptAndValueImpl(__impl));
	}

	public MDSSubscriptAndValue previousSubscriptAndValue() throws MDSException
	{
		return new MDSSubscriptAndValueJNI(previousSubscriptAndValueImpl(__impl));
	}

	public MDSIterator iterator()
	{
		return new MDSIterator(this);
	}

	/**
	 * Builds the flags word from the two booleans and uses the static default timeout. Shared and
	 * incremental together give 3.
	 */
	public void acquireLock(boolean shared, boolean incremental) throws MDSException, MDSLockException
	{
		int flag = 0;
		if (shared)
			flag = flag | CACHE_LOCK_SHARED;
		if (incremental)
			flag = flag | CACHE_LOCK_INCREMENTAL;
		acquireLockImpl(__impl, flag, __defaultLockTimeout);
	}

	public void acquireLock(boolean shared, boolean incremental, int timeout) throws MDSException, MDSLockException
	{
		int flag = 0;
		if (shared)
			flag = flag | CACHE_LOCK_SHARED;
		if (incremental)
			flag = flag | CACHE_LOCK_INCREMENTAL;
		acquireLockImpl(__impl, flag, timeout);
	}
		
	/**
	 * The immediate flag is the only use of CACHE_LOCK_IMMEDIATE_RELEASE; shared and immediate
	 * together give 6.
	 */
	public void releaseLock(boolean shared, boolean immediate) throws MDSException
	{
		int flag = 0;
		if (shared)
			flag = flag | CACHE_LOCK_SHARED;
		if (immediate)
			flag = flag | CACHE_LOCK_IMMEDIATE_RELEASE;
		releaseLockImpl(__impl, flag);
	}

	/**
	 * The copy is built through the session constructor, which uses session 0 when this object had
	 * none and resets the count to 0. The count is therefore copied afterwards, and cloneImpl then
	 * runs on the copy with this object's handle.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		MDSNodeReferenceJNI result = new MDSNodeReferenceJNI(__sessionImpl);
		result.__subscriptCount = __subscriptCount;
		result.cloneImpl(__impl);
		return result;
	}

	public void cleanup()
	{
		cleanupImpl(__impl);
	}

	public long setNextSubNodeAsList(String listString, char delimiter) throws MDSException
	{
		return setNextSubNodeAsListImpl(__impl, listString, delimiter);
	}

	public long setNextSubNodeAsList(String listString) throws MDSException
	{
		return setNextSubNodeAsListImpl(__impl, listString);
	}

	public long setNextSubNodeAsList(String[] arrayOfStrings) throws MDSException
	{
		return setNextSubNodeAsListImpl(__impl, arrayOfStrings);
	}

  public long setNextSubNodeAsList(Object objValue) throws MDSException
  {
    return setNextSubNodeAsListImpl(__impl, objValue);
  }

  /**
   * A null or empty array returns null rather than an empty array. Otherwise each element goes
   * through the single-Object native overload in order, so result[i] holds the value returned for
   * objValues[i].
   */
  public long[] setNextSubNodeAsList(Object[] objValues) throws MDSException
  {
    long[] result = null;
    if((objValues == null) || (objValues.length == 0))
    {
      return result;
    }
    result = new long[objValues.length];
    for(int i=0; i < objValues.length; i++)
    {
      result[i] = setNextSubNodeAsListImpl(__impl, objValues[i]);
    }
    return result;
  }

  public void update( Object obj ) throws MDSException
  {
    updateImpl(__impl, obj);
  }

  public Object getObject(long oid, Object inObj) throws MDSException
  {
    return getObjectImpl(__impl, oid, inObj);
  }
  public Object getObject(Object inObj) throws MDSException
  {
    return getObjectImpl(__impl,inObj);
  }

  public void updateObject(long oid, Object obj) throws MDSException
  {
    updateObjectImpl(__impl,oid,obj);
  }

  public void deleteObject(long oid) throws MDSException
  {
    deleteObjectImpl(__impl,oid);
  }

  //helper methods for extracting delimited sub-nodes

  public String getDelimitedStringFromList(char delimiter) throws MDSException
  {
	  return getDelimitedStringFromListImpl(__impl,delimiter);
  }

  public String  getDelimitedStringFromList() throws MDSException
  {
    return getDelimitedStringFromListImpl(__impl);
  }

  //helper methods for storing delimited sub-nodes

  public void setAsList(String inStr, char delimiter)
  {
	  setAsListImpl(__impl, inStr, delimiter);
  }

  public void setAsList(String inStr) throws MDSException
  {
    setAsListImpl(__impl,inStr);
  }

  public void setAsList(String[] inArray)
  {
	  setAsListImpl(__impl,inArray);
  }
  
  public void setAsList(Object objValue) throws MDSException
  {
	  setAsListImpl(__impl,objValue);
  }

  //helper methods for loading larger data structures into
  //temporary caches
  public String[] getArrayFromList() throws MDSException
  {
    return getArrayFromListImpl(__impl);
  }

  //helper methods for projecting columns on SQL projections,
  //as well as for performing text loads
  public void setProjection(int colsToLoad[])
  {
    setProjectionImpl(__impl,colsToLoad);
  }

  public void setFieldDelimiter(char ch)
  {
    setFieldDelimiterImpl(__impl,ch);
  }

  public long importFile(String filename,String format) throws MDSException
  {
    return importFileImpl(__impl,filename,format);
  }

  public long importFile(String filename) throws MDSException
  {
    return importFileImpl(__impl,filename );
  }
  
  //helper methods for caching data
  public void setTypeInfo(MDSTypeInfo typeInfo) throws MDSException
  {
	  setTypeInfoImpl(__impl, typeInfo);
  }
  public void setCollectionDelimiter(char delimiter) throws MDSException
  {
	  setCollectionDelimiterImpl(__impl, delimiter);
  }
  public void setFilter(byte[] cacheFilter) throws MDSException
  {
	  setFilterImpl(__impl, cacheFilter);
  }
  
  public void setArrayCardinality(int cardinality, int level) throws MDSException
  {
      setArrayCardinalityImpl(__impl, cardinality, level);
  }
  
  /**
   * Uses the same native getter as getBytes() and offers no default.
   */
  public byte[] getByteArray() throws MDSException
  {
	  return getBytesImpl(__impl);
  }
  
  public MDSQuery createQuery() throws MDSException
  {
	  return new MDSQueryJNI(createQueryImpl(__impl));
  }
  // helper method for enabling the prepending of the node reference with machine name
  public void useMachineNameSubscript(boolean enabled)
  {
      useMachineNameSubscriptImpl(__impl, enabled);
  }
  
  public void setECPMode(int ecpMode)
  {
      // Falls back to defaultECPModeRangeSize, which is 1000000.
      setECPModeImpl(__impl, ecpMode, defaultECPModeRangeSize);
  }
  
  public void setECPMode(int ecpMode, int rangeSize)
  {
      setECPModeImpl(__impl, ecpMode, rangeSize);
  }      
  public void setNamespace(String name) throws MDSException
  {
     setNamespaceImpl(__impl, name);     
  }
  
	/**
	 * Native counterparts of the public methods; the instance ones take this node's handle as
	 * self.
	 */
	native void initImpl();
	native void initImpl(String globalName);
	native void initImpl(long sessionImpl);
	native void initImpl(long sessionImpl, String globalName);
	native void initClassNodeReferenceImpl(String globalName);
	native void setNameImpl(long self, String globalName);
	native void cleanupImpl(long self);
	native long getImpl(long self);
	native String getStringImpl(long self) throws MDSUndefinedException;
  native long getListImpl(long self);
  native void getListImpl(long self, long listImpl);
	native int getIntImpl(long self) throws MDSUndefinedException;
	native long getLongImpl(long self) throws MDSUndefinedException;
	native double getDoubleImpl(long self) throws MDSUndefinedException;
	native byte[] getBytesImpl(long self) throws MDSUndefinedException;
	native void setStringImpl(long self, String value);
  native void setListImpl(long self, long listImpl);
	native void setIntImpl(long self, int value);
	native void setLongImpl(long self, long value);
	native void setDoubleImpl(long self, double value);
	native void setBytesImpl(long self, byte[] value);
	native void addSubscriptImpl(long self, int subscript);
	native void addSubscriptImpl(long self, long subscript);
	native void addSubscriptImpl(long self, double subscript);
	native void addSubscriptImpl(long self, String subscript);
	native void setSubscriptImpl(long self, int num, int subscript);
	native void setSubscriptImpl(long self, int num, long subscript);
	native void setSubscriptImpl(long self, int num, double subscript);
	native void setSubscriptImpl(long self, int num, String subscript);
	native void setSubscriptCountImpl(long self, int count);
	native int getIntSubscriptImpl(long self, int num);
	native long getLongSubscriptImpl(long self, int num);
	native double getDoubleSubscriptImpl(long self, int num);
	native String getStringSubscriptImpl(long self, int num);
	native int subscriptTypeImpl(long self, int num);
	native void killImpl(long self);
	native void killNodeImpl(long self);
	native int incrementImpl(long self);
	native int incrementImpl(long self, int value);
	native String nextSubscriptImpl(long self);
	native String previousSubscriptImpl(long self);
	native long nextSubscriptAndValueImpl(long self);
	native long previousSubscriptAndValueImpl(long self);
	native int dataImpl(long self);
	native void acquireLockImpl(long self, int flags, int timeout);
	native void releaseLockImpl(long self, int flags);
	// for clonable
	native void cloneImpl(long self);
  native long setNextSubNodeAsListImpl(long self, String listString, char delimiter);
  native long setNextSubNodeAsListImpl(long self, String listString);
  native long setNextSubNodeAsListImpl(long self, String[] arrayOfStrings);
  native long setNextSubNodeAsListImpl(long self, Object objValue);
  native long[] setNextSubNodeAsListImpl(long self, Object[] objValue);
  native void updateImpl(long self, Object objValue);
  native Object getObjectImpl(long self, long oid, Object inObj);
  native Object getObjectImpl(long self, Object inObj);
  native void updateObjectImpl(long self, long oid, Object obj);
  native void deleteObjectImpl(long self, long oid);

  native String getDelimitedStringFromListImpl(long self, char delimiter);
  native String getDelimitedStringFromListImpl(long self);

  native void setAsListImpl(long self, String inStr, char delimiter);
  native void setAsListImpl(long self, String inStr);
  native void setAsListImpl(long self, String[] inArray);
  native void setAsListImpl(long self, Object objValue);

  native String[] getArrayFromListImpl(long self);

  native void setProjectionImpl(long self, int colsToLoad[]);
  native void setFieldDelimiterImpl(long self,char ch);
  native long importFileImpl(long self,String filename,String format);
  native long importFileImpl(long self,String filename);

  native void setTypeInfoImpl(long self, Object typeInfo);
  native void setCollectionDelimiterImpl(long self, char delimiter);
  native void setFilterImpl(long self, byte[] cacheFilter);
  native void setArrayCardinalityImpl(long self, int cardinality, int level);
  native long createQueryImpl(long self);
  
  // helper method for enabling the prepending of the node reference with machine name
  private native void useMachineNameSubscriptImpl(long self, boolean enabled);  
    
  private native void setECPModeImpl( long self, int mode,int rangeSize);
  private native void setNamespaceImpl(long self, String namespace);
  
	private static native void initWrapperClasses();
  /**
   * These static setters take no instance handle, so they can be called before any node reference
   * exists.
   */
  public static native void setDefaultTupleDelimiter(String delimiters);
  public static native void setDefaultFieldDelimiter(char delimiter);
  public static native void setDefaultCollectionDelimiter(char delimiter);
}
