/*
 * Implements the database connection interface by holding one native connection handle and passing
 * it as the first argument of a native call for each operation. connect runs a session-type check
 * that subclasses supply, then stores the handle; createNew and openId wrap the returned handles
 * in LCBJNIDynamicObject. The static sessionType is shared with LCBJNINonThreadDatabaseConnection,
 * whose initializer sets it and loads the native library. loadLibrary triggers that initializer
 * only while the type is unknown.
 */
package com.selberix.internal.lcbjni;

import com.selberix.xdo.DatabaseConnection;
import com.selberix.xdo.DynamicObject;
import com.selberix.xdo.XDOException;

public class LCBJNIDatabaseConnection implements DatabaseConnection
{
    /**
     * Native connection handle; it stays 0 until connect assigns it, so any method called before
     * connect passes 0 to native code, and disconnect leaves the value unchanged.
     */
    private long __impl;

    protected static final int SESSION_TYPE_UNKNOWN = 0;
    protected static final int SESSION_TYPE_NON_THREAD_SPECIFIC = 1;
    protected static final int SESSION_TYPE_THREAD_SPECIFIC = 2;
    /**
     * Process-wide session mode, one of the three constants above; written by
     * LCBJNINonThreadDatabaseConnection.setSessionType and read by checkSessionType overrides and
     * getSessionType.
     */
    protected static int sessionType = SESSION_TYPE_UNKNOWN;

    @Override
    public void connect(String connectionUri, String mode, String authentication) throws XDOException
    {
        // The check runs before the native connect, so an override that throws leaves __impl
        // unassigned and opens no native connection.
        checkSessionType();
        __impl = connectImpl(connectionUri, mode, authentication);
    }

    @Override
    public void disconnect() throws XDOException
    {
        disconnectImpl(__impl);
    }

    @Override
    public DynamicObject createNew(String className) throws XDOException
    {
        return new LCBJNIDynamicObject(createNewImpl(__impl, className));
    }

    @Override
    public DynamicObject openId(String className, String idString) throws XDOException
    {
        return new LCBJNIDynamicObject(openIdImpl(__impl, className, idString));
    }

    @Override
    public DynamicObject openId(String className, String idString, int lockMode,
                                int timeout)
    throws XDOException
    {
        return new LCBJNIDynamicObject(openIdImpl(__impl, className,
                                                  idString,
                                                  lockMode,
                                                  timeout));
    }

    @Override
    public void buildIndices(String className) throws XDOException
    {
        buildIndicesImpl(__impl, className);
    }

    //
    // Transactional methods
    //
    @Override
    public void startTransaction() throws XDOException
    {
        startTransactionImpl(__impl);
    }

    @Override
    public void commit() throws XDOException
    {
        commitImpl(__impl);
    }

    @Override
    public void rollback() throws XDOException
    {
        rollbackImpl(__impl);
    }

    @Override
    public int transactionLevel() throws XDOException    
    {
        return transactionLevelImpl(__impl);
    }

    //
    // Misc
    //
    @Override
    public void setDefaultConcurrencyLevel(int level) throws XDOException
    {
        setDefaultConcurrencyLevelImpl(__impl, level);
    }

    @Override
    public int getDefaultConcurrencyLevel() throws XDOException
    {
        return getDefaultConcurrencyLevelImpl(__impl);
    }

    /**
     * Referring to the subclass forces its static initializer, which claims non-thread-specific
     * mode and loads the native library; once sessionType is known this does nothing, and a class
     * initializer runs at most once in any case.
     */
    public static synchronized void loadLibrary()
    {
        if (sessionType == SESSION_TYPE_UNKNOWN)
        {
            LCBJNINonThreadDatabaseConnection.loadLibrary();
        }
    }

    private native long connectImpl(String connectionUri, String mode, String authentication);

    private native void disconnectImpl(long conn_id);

    private native long createNewImpl(long conn_id, String className);

    private native long openIdImpl(long conn_id, String className, String idString);

    private native long openIdImpl(long conn_id, String className,
                                   String idString,
                                   int lockMode,
                                   int timeout);

    private native void buildIndicesImpl(long conn_id, String className);

    private native void startTransactionImpl(long conn_id);

    private native void commitImpl(long conn_id);

    private native void rollbackImpl(long conn_id);

    private native int transactionLevelImpl(long conn_id);

    private native void setDefaultConcurrencyLevelImpl(long conn_id, int level);

    private native int getDefaultConcurrencyLevelImpl(long conn_id);

    /**
     * Base hook with no check; LCBJNINonThreadDatabaseConnection overrides it to throw unless the
     * process is in non-thread-specific mode.
     */
    protected void checkSessionType() throws XDOException
    {
    }

    public static int getSessionType()
    {
        return sessionType;
    }
}
