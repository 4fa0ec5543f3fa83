/*
 * Stand-in for the database's JDBC driver: a URL jdbc:Cache://HOST:PORT/NAMESPACE opens the in-memory
 * H2 database of that namespace (one per namespace, kept while the JVM runs); no network is used.
 * Each holds the schema SQLUser and in it the JPA query table JPAQuery (queryName, statement, library,
 * targetClass), from which the Hibernate binding reads the named queries of a class.
 */
package com.selberix.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

public class CacheDriver implements Driver {
    private static final String PREFIX = "jdbc:Cache://";

    static {
        try {
            DriverManager.registerDriver(new CacheDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        String namespace = url.substring(url.lastIndexOf('/') + 1).toUpperCase();
        if (namespace.isEmpty())
            throw new SQLException("No namespace in " + url);
        Connection connection = new org.h2.Driver().connect("jdbc:h2:mem:" + namespace + ";DB_CLOSE_DELAY=-1", new Properties());
        Statement statement = connection.createStatement();
        statement.execute("CREATE SCHEMA IF NOT EXISTS SQLUser");
        statement.execute("CREATE TABLE IF NOT EXISTS SQLUser.JPAQuery (queryName VARCHAR(255), statement VARCHAR(4000), library INT, targetClass VARCHAR(255))");
        statement.close();
        return connection;
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
