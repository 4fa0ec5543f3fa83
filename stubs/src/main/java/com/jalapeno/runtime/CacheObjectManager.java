/*
 * Stand-in for the Jalapeño runtime's object manager: it describes POJOs through the stand-in class
 * dictionary (com.selberix.cache.quick.TableBasedClass) and reaches SQL through the connection URL.
 */
package com.jalapeno.runtime;

import com.jalapeno.ObjectManager;
import com.selberix.cache.SysDatabase;
import com.selberix.objects.ObjectServerInfo;
import com.selberix.objects.reflect.CacheClass;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class CacheObjectManager implements ObjectManager {
    private final String url;
    private final String username;
    private final String password;
    private final SysDatabase database = new SysDatabase();
    private Connection connection;

    public CacheObjectManager(String url, String username, String password) {
        this.url = url;
        this.username = username;
        this.password = password;
    }

    public ObjectServerInfo getServerInfo() {
        return new ObjectServerInfo(url);
    }

    public boolean isNativeConnection() {
        return url.startsWith("jdbc:Cache:");
    }

    public CacheClass findImplementation(Class<?> pojo) {
        return database.describe(pojo);
    }

    public PojoHelper getHelper(CacheClass cacheClass) {
        return new PojoHelper(cacheClass);
    }

    /** A view's base table; the stand-in's tables are their own base tables. */
    public String getBaseTable(String fullTableName) {
        return fullTableName;
    }

    public synchronized Statement createStatement() throws SQLException {
        if (connection == null)
            connection = DriverManager.getConnection(url, username, password);
        return connection.createStatement();
    }

    public String getJPAQueryTable() {
        return "SQLUser.JPAQuery";
    }

    public static class PojoHelper {
        private final CacheClass cacheClass;

        PojoHelper(CacheClass cacheClass) {
            this.cacheClass = cacheClass;
        }

        public boolean hasIdPlaceholder() throws Exception {
            return cacheClass.getIdPlaceholder() != null;
        }
    }
}
