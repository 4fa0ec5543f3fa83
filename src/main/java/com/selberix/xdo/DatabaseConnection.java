/*
 * Declares a database session for dynamic objects: connect and disconnect, create an object or
 * open one by class and id (optionally with a lock mode and timeout), build a class's indices, run
 * nested transactions and set a default concurrency level. Every method declares XDOException.
 */
package com.selberix.xdo;

/**
 * A connection to the database that creates and opens dynamic objects.
 */
public interface DatabaseConnection
{
    void connect(String connectionUri, String mode, String authentication) throws XDOException;
    void disconnect() throws XDOException;
    DynamicObject createNew(String className) throws XDOException;
    DynamicObject openId(String className, String idString) throws XDOException;
    DynamicObject openId(String className, String idString, int lockMode, int timeout) throws XDOException;
    void buildIndices(String className) throws XDOException;
    void startTransaction() throws XDOException;
    void commit() throws XDOException;
    void rollback() throws XDOException;
    int transactionLevel() throws XDOException;
    void setDefaultConcurrencyLevel(int level) throws XDOException;
    int getDefaultConcurrencyLevel() throws XDOException;
}
