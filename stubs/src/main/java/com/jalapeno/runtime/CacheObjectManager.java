/*
 * Stand-in for the Jalapeño runtime's object manager: it describes POJOs through the stand-in class
 * dictionary (com.selberix.cache.quick.TableBasedClass) and reaches SQL through the connection URL.
 * As the real runtime projects a persistent class into its SQL table, findImplementation creates the table
 * if it does not exist: the row id ID (from the sequence <root table>Extent, shared by the tables of a class
 * hierarchy as the real extent's ids are), the class name column x__classname, and a column for each column
 * of the class and of its persistent superclasses, typed from the Java type of its field.
 * The real database keeps one extent behind a class's table and its subclasses' tables; here a subclass's
 * table is a table of its own, whose rows a trigger (Extent) writes to its superclass's table as well:
 * a row inserted, updated or deleted through the Student table is one of the Person table too (not the other
 * way round). x__classname is not computed: it stays null unless a statement sets it.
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
        if (cacheClass.isPersistent())
            createTable(cacheClass);
        return cacheClass;
    }

    /** Creates the table of a class, after its superclass's, which a trigger keeps holding each of its rows. */
    private void createTable(CacheClass cacheClass) throws CacheException, SQLException {
        CacheClass parent = cacheClass.getSuperclass();
        if (parent != null)
            createTable(parent);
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
            if (parent != null)
                statement.execute("CREATE TRIGGER IF NOT EXISTS " + cacheClass.getSchemaName() + ".\"" + parent.getFullSQLTableName() + " of "
                        + cacheClass.getSQLTableName() + "\" AFTER INSERT, UPDATE, DELETE ON " + cacheClass.getFullSQLTableName()
                        + " FOR EACH ROW CALL \"" + Extent.class.getName() + '"');
        } finally {
            statement.close();
        }
    }

    /**
     * The trigger named "<superclass's table> of <table>": writes each row written to the table to the superclass's
     * table too. The superclass's columns are the last of the table's, after ID and x__classname (createTable).
     */
    public static class Extent implements org.h2.api.Trigger {
        private String parent;
        private int columns;

        public void init(Connection connection, String schema, String trigger, String table, boolean before, int type) throws SQLException {
            parent = trigger.substring(0, trigger.indexOf(" of "));
            Statement statement = connection.createStatement();
            columns = statement.executeQuery("SELECT * FROM " + parent + " WHERE 1 = 0").getMetaData().getColumnCount();
            statement.close();
        }

        public void fire(Connection connection, Object[] oldRow, Object[] newRow) throws SQLException {
            java.sql.PreparedStatement statement;
            if (newRow == null) {
                statement = connection.prepareStatement("DELETE FROM " + parent + " WHERE ID = ?");
                statement.setObject(1, oldRow[0]);
            } else {
                statement = connection.prepareStatement("MERGE INTO " + parent + " KEY (ID) VALUES (?" + ", ?".repeat(columns - 1) + ")");
                for (int i = 0; i < columns; i++)
                    statement.setObject(i + 1, newRow[i < 2 ? i : newRow.length - columns + i]);
            }
            statement.executeUpdate();
            statement.close();
        }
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
