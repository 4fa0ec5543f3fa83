/*
 * Stand-in for the Jalapeño class dictionary: a database class described from its POJO by reflection.
 * Rules (the real runtime projects the POJO into a class; this stand-in only reads it):
 * - the class is User.<simple name>, its SQL table SQLUser.<simple name>, with the row id column ID;
 * - @Entity makes it persistent, @Embeddable serial; an @Entity superclass is its superclass;
 * - a field with @Id and @GeneratedValue is the id placeholder; @Id alone makes the field the IdKey;
 * - each other instance field that is not static or transient is a property: a collection (List or Set),
 *   a serial object (@Embeddable type), a reference (@Entity type), a stream (@Lob, InputStream, Reader),
 *   or else a literal; a serial object is a column <field> of the owner's table (its serial form), and its
 *   properties are columns <field>_<property>.
 */
package com.selberix.cache.quick;

import com.selberix.cache.SysDatabase;
import com.selberix.objects.reflect.CacheClass;
import com.selberix.objects.reflect.CacheField;
import com.selberix.objects.reflect.CandidateKeyInfo;
import com.selberix.objects.reflect.SQLColumn;
import com.selberix.objects.reflect.TableMetadata;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Embeddable;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

public class TableBasedClass implements CacheClass {
    private final SysDatabase database;
    private final Class<?> pojo;
    private final List<CacheField> fields = new ArrayList<CacheField>();
    private final TableMetadata table = new TableMetadata();
    private String idPlaceholder;
    private CandidateKeyInfo idKey;

    public TableBasedClass(SysDatabase database, Class<?> pojo) {
        this.database = database;
        this.pojo = pojo;
    }

    public static String cacheName(Class<?> pojo) {
        return "User." + pojo.getSimpleName();
    }

    /** Reads the POJO's fields into properties and SQL columns. */
    public void resolve() {
        table.addColumn(new SQLColumn("ID", new CacheField(this, null, "ID", Integer.class.getName()), this, null, table, true));
        for (Field f : pojo.getDeclaredFields()) {
            int m = f.getModifiers();
            if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic())
                continue;
            if (f.isAnnotationPresent(Id.class) && f.isAnnotationPresent(GeneratedValue.class)) {
                idPlaceholder = f.getName();
                continue;
            }
            CacheField field = new CacheField(this, f);
            fields.add(field);
            if (field.isSerial()) {
                addEmbeddedColumns(database.describe(f.getType()), f.getName(), null);
            } else if (!field.isCollection() || field.isElementDatatype()) {
                SQLColumn column = new SQLColumn(f.getName(), field, this, null, table, false);
                table.addColumn(column);
                if (f.isAnnotationPresent(Id.class))
                    idKey = new CandidateKeyInfo("IDKEY", new SQLColumn[]{column}, true);
            }
        }
    }

    private void addEmbeddedColumns(TableBasedClass serial, String prefix, SQLColumn container) {
        SQLColumn holder = new SQLColumn(prefix, new CacheField(this, null, prefix, serial.getJavaPojoName()), this, container, table, false);
        table.addColumn(holder);
        for (CacheField field : serial.fields) {
            String name = prefix + '_' + field.getName();
            if (field.isSerial())
                addEmbeddedColumns(database.describe(serial.fieldType(field.getName())), name, holder);
            else
                table.addColumn(new SQLColumn(name, field, this, holder, table, false));
        }
    }

    private Class<?> fieldType(String name) {
        try {
            return pojo.getDeclaredField(name).getType();
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    public Method setter(String property) {
        for (Method m : pojo.getMethods()) {
            if (m.getName().equalsIgnoreCase("set" + property) && m.getParameterTypes().length == 1)
                return m;
        }
        return null;
    }

    private boolean hasGetter(String property) {
        for (Method m : pojo.getMethods()) {
            if ((m.getName().equalsIgnoreCase("get" + property) || m.getName().equalsIgnoreCase("is" + property))
                    && m.getParameterTypes().length == 0)
                return true;
        }
        return false;
    }

    public SysDatabase getDatabase() {
        return database;
    }

    public String getName() {
        return cacheName(pojo);
    }

    public String getJavaPojoName() {
        return pojo.getName();
    }

    public boolean isPersistent() {
        return pojo.isAnnotationPresent(Entity.class);
    }

    public boolean isAbstract() {
        return Modifier.isAbstract(pojo.getModifiers());
    }

    /** Field access is needed when a property has no getter. */
    public boolean eagerFetchRequiredForPOJO() {
        for (CacheField field : fields) {
            if (!hasGetter(field.getName()))
                return true;
        }
        return false;
    }

    public CacheClass getSuperclass() {
        Class<?> parent = pojo.getSuperclass();
        if (parent != null && parent.isAnnotationPresent(Entity.class))
            return database.describe(parent);
        return null;
    }

    public String getIdPlaceholder() {
        return idPlaceholder;
    }

    public CandidateKeyInfo getBestCandidateKey() {
        return idKey;
    }

    public CacheField[] getDeclaredFields() {
        return fields.toArray(new CacheField[0]);
    }

    public TableMetadata getSQLTableMetadata() {
        return table;
    }

    public String getSQLTableName() {
        return pojo.getSimpleName();
    }

    public String getSchemaName() {
        return "SQLUser";
    }

    public String getFullSQLTableName() {
        return getSchemaName() + "." + getSQLTableName();
    }
}
