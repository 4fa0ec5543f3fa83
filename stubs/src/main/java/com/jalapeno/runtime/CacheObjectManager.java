/*
 * Stand-in for the Jalapeño runtime's object manager: it describes POJOs through the stand-in class
 * dictionary (com.selberix.cache.quick.TableBasedClass) and reaches SQL through the connection URL.
 * As the real runtime projects a persistent class into its SQL table, findImplementation creates the table
 * if it does not exist: the row id ID (from the sequence <root table>Extent, shared by the tables of a class
 * hierarchy as the real extent's ids are), the class name column x__classname, and a column for each column
 * of the class and of its persistent superclasses, typed from the Java type of its field.
 * What the real database does and this one cannot: a subclass's table is a table of its own, so an object
 * saved through the Student table is not seen through the Person table (the real database keeps one extent
 * behind both), and x__classname is not computed: it stays null unless a statement sets it.
 */
package com.jalapeno.runtime;

import com.jalapeno.ObjectManager;
import com.selberix.cache.SysDatabase;
import com.selberix.objects.CacheException;
import com.selberix.objects.ObjectServerInfo;
import com.selberix.objects.reflect.CacheClass;
import com.selberix.objects.reflect.SQLColumn;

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

    public CacheClass findImplementation(Class<?> pojo) throws CacheException, SQLException {
        CacheClass cacheClass = database.describe(pojo);
        if (cacheClass.isPersistent()) {
            CacheClass root = cacheClass;
            while (root.getSuperclass() != null)
                root = root.getSuperclass();
            String extent = root.getFullSQLTableName() + "Extent";
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(cacheClass.getFullSQLTableName())
                    .append(" (ID INT DEFAULT NEXT VALUE FOR ").append(extent).append(" PRIMARY KEY, x__classname VARCHAR(255)");
            for (CacheClass c = cacheClass; c != null; c = c.getSuperclass()) {
                for (SQLColumn column : c.getSQLTableMetadata().getColumns()) {
                    if (!column.isRowIdColumn())
                        sql.append(", ").append(column.getName()).append(' ').append(sqlType(column));
                }
            }
            Statement statement = createStatement();
            try {
                statement.execute("CREATE SEQUENCE IF NOT EXISTS " + extent);
                statement.execute(sql.append(')').toString());
            } finally {
                statement.close();
            }
        }
        return cacheClass;
    }

    /** The SQL type of a column, from its field's Java type; a reference or serial list is a string. */
    private static String sqlType(SQLColumn column) {
        if (column.getField().isStream())
            return column.getField().isBinaryStream() ? "BLOB" : "CLOB";
        switch (column.getField().getJavaTypeName()) {
        case "int": case "java.lang.Integer": case "short": case "java.lang.Short": case "byte": case "java.lang.Byte":
            return "INT";
        case "long": case "java.lang.Long":
            return "BIGINT";
        case "double": case "java.lang.Double": case "float": case "java.lang.Float":
            return "DOUBLE";
        case "boolean": case "java.lang.Boolean":
            return "BOOLEAN";
        case "java.math.BigDecimal":
            return "DECIMAL(30,10)";
        case "java.util.Date": case "java.sql.Timestamp":
            return "TIMESTAMP";
        case "java.sql.Date":
            return "DATE";
        case "java.sql.Time":
            return "TIME";
        case "[B":
            return "VARBINARY";
        default:
            return "VARCHAR(4000)";
        }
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
