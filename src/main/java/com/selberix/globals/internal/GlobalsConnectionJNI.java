/*
 * Implements Connection around one native connection handle, created in the constructor and passed
 * first to a native method for each connect, namespace, transaction and lock call. Node references
 * and value lists come from a session that the constructor picks from the threading model. Globals
 * directories are built here instead and reach the handle through impl().
 */
package com.selberix.globals.internal;

import com.selberix.globals.Connection;
import com.selberix.globals.ConnectionContext;
import com.selberix.globals.GlobalsDirectory;
import com.selberix.globals.NodeReference;
import com.selberix.globals.ValueList;

/**
 * Connection over the database's native library, in the threading model that ConnectionContext chose.
 */
public class GlobalsConnectionJNI implements Connection {

    /**
     * Set once by the constructor: the thread-specific session for
     * THREADING_MODEL_THREAD_SPECIFIC, and the non-thread-specific one for any other value.
     */
    private Session __session;

    /**
     * Native handle from initImpl; it is never reassigned after the constructor, so close leaves
     * it in place and connect can reuse it.
     */
    private long __impl;

    public GlobalsConnectionJNI(int threadingModel) {
        if (threadingModel == ConnectionContext.THREADING_MODEL_THREAD_SPECIFIC) {
            __session = new ThreadSpecificSession(this);
        } else {
            __session = new NonThreadSpecificSession(this);
        }
        __session.checkSessionType();
        __impl = initImpl();
    }

    public void connect() {
        connectImpl(__impl);
    }

    public void connect(String url, String username, String password) {
        connectImpl(__impl, url, username, password);
    }

    public void close() {
        closeImpl(__impl);
    }

    public boolean isConnected() {
        return isConnectedImpl(__impl);
    }

    public void setNamespace(String namespace) {
        setNamespaceImpl(__impl, namespace);
    }

    public String getNamespace() {
        return getNamespaceImpl(__impl);
    }

    public void startTransaction() {
        startTransactionImpl(__impl);
    }

    public void commit() {
        commitImpl(__impl);
    }

    public void rollback() {
        rollbackImpl(__impl);
    }

    public void rollback(int count) {
        rollbackImpl(__impl, count);
    }

    public int transactionLevel() {
        return transactionLevelImpl(__impl);
    }

    public void releaseAllLocks() {
        releaseAllLocksImpl(__impl);
    }

    /**
     * Both node-reference and list creation go through the session rather than the handle, so the
     * kind of object returned follows the threading model.
     */
    public NodeReference createNodeReference() {
        return __session.createNodeReference();
    }

    public NodeReference createNodeReference(String globalName) {
        return __session.createNodeReference(globalName);
    }

    public ValueList createList() {
        return __session.createList();
    }

    public ValueList createList(int size) {
        return __session.createList(size);
    }

    /**
     * Bypasses the session; the directory reads this connection's handle and, on each refresh, its
     * current namespace.
     */
    public GlobalsDirectory createGlobalsDirectory() {
        return new GlobalsDirectoryJNI(this);
    }

    /**
     * Exposes the native handle so that a directory can create its private node on the same
     * connection.
     */
    public long impl() {
        return __impl;
    }

    private native long initImpl();
    private native void connectImpl(long impl);
    private native void connectImpl(long impl, String url, String username, String password);
    private native void closeImpl(long impl);
    private native boolean isConnectedImpl(long impl);
    private native void setNamespaceImpl(long impl, String namespace);
    private native String getNamespaceImpl(long impl);
    private native void startTransactionImpl(long impl);
    private native void commitImpl(long impl);
    private native void rollbackImpl(long impl);
    private native void rollbackImpl(long impl, int count);
    private native int transactionLevelImpl(long impl);
    private native void releaseAllLocksImpl(long impl);
}
