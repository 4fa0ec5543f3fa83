/*
 * Hands out DatabaseConnection objects of two native kinds, non-threaded and threaded. The
 * no-argument creator picks one from a static default that starts non-threaded and that the two
 * synchronized setters switch.
 */
package com.selberix.xdo;

import com.selberix.internal.lcbjni.LCBJNINonThreadDatabaseConnection;
import com.selberix.internal.lcbjni.LCBJNIThreadDatabaseConnection;

public class DatabaseConnectionFactory {

    private static final int CONNECTION_TYPE_NON_THREADED = 1;
    private static final int CONNECTION_TYPE_THREADED = 2;

    /**
     * A new connection is built on every call, so changing the default affects only connections
     * created afterwards.
     */
    private static int defaultConnectionType = CONNECTION_TYPE_NON_THREADED;

    public static DatabaseConnection createDatabaseConnection() {
        if (defaultConnectionType == CONNECTION_TYPE_NON_THREADED)
            return createNonThreadDatabaseConnection();
        else
            return createThreadDatabaseConnection();
    }

    /**
     * The two explicit creators ignore the default, so callers can hold connections of both kinds
     * at once.
     */
    public static DatabaseConnection createNonThreadDatabaseConnection() {
        return new LCBJNINonThreadDatabaseConnection();
    }

    public static DatabaseConnection createThreadDatabaseConnection() {
        return new LCBJNIThreadDatabaseConnection();
    }

    public static synchronized void setConnectionTypeThreaded() {
        defaultConnectionType = CONNECTION_TYPE_THREADED;
    }

    public static synchronized void setConnectionTypeNonThreaded() {
        defaultConnectionType = CONNECTION_TYPE_NON_THREADED;
    }
}
