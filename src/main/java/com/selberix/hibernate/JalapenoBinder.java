/*
 * Builds Hibernate mapping objects (tables, identifiers, columns, properties, components,
 * collections and named SQL queries) from CacheClass metadata and registers them in a Mappings
 * instance. Identifier binders (bindNativeId, bindIdKey, bindPK and its composite helpers,
 * bindNativeIdToSubclass) read the table already set on the persistent class. bindIdKey and bindPK
 * return sets of names shaped for the ignore parameter of bindAllProperties, which then binds the
 * remaining declared fields by kind. Serial fields recurse through bindComponent with an
 * underscore-joined column prefix, and bindComponent switches the shared Mappings default access
 * for the nested properties and restores it afterwards. One-to-many collections are only partly
 * bound at first; OneToManySecondPass finishes them in Hibernate's second pass, once the
 * referenced PersistentClass and its table exist.
 */
package com.selberix.hibernate;

import com.selberix.cache.SysDatabase;
import com.selberix.cache.quick.TableBasedClass;
import com.selberix.cache.quick.ThirdPartyDatabase;
import com.selberix.classes.Persistent;
import com.selberix.hibernate.accessors.CacheBinaryStreamAccessor;
import com.selberix.hibernate.accessors.CacheCharacterStreamAccessor;
import com.selberix.hibernate.accessors.NativeIdAccessor;
import com.selberix.hibernate.accessors.NoSetterPropertyAccessor;
import com.selberix.hibernate.accessors.SerialListPropertyAccessor;
import com.selberix.hibernate.mappings.PersistentReference;
import com.selberix.objects.CacheException;
import com.selberix.objects.Database;
import com.selberix.objects.reflect.CacheClass;
import com.selberix.objects.reflect.CacheField;
import com.selberix.objects.reflect.CandidateKeyInfo;
import com.selberix.objects.reflect.SQLColumn;
import com.selberix.objects.reflect.TableMetadata;
import com.jalapeno.runtime.CacheObjectManager;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.hibernate.LockMode;
import org.hibernate.MappingException;
import org.hibernate.cfg.Mappings;
import org.hibernate.cfg.SecondPass;
import org.hibernate.engine.NamedSQLQueryDefinition;
import org.hibernate.engine.query.sql.NativeSQLQueryReturn;
import org.hibernate.engine.query.sql.NativeSQLQueryRootReturn;
import org.hibernate.mapping.Bag;
import org.hibernate.mapping.Collection;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.Component;
import org.hibernate.mapping.DependantValue;
import org.hibernate.mapping.JoinedSubclass;
import org.hibernate.mapping.KeyValue;
import org.hibernate.mapping.List;
import org.hibernate.mapping.ManyToOne;
import org.hibernate.mapping.OneToMany;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.PrimaryKey;
import org.hibernate.mapping.Property;
import org.hibernate.mapping.RootClass;
import org.hibernate.mapping.SimpleValue;
import org.hibernate.mapping.Table;
import org.hibernate.mapping.ToOne;
import org.hibernate.mapping.Value;
import org.hibernate.property.NoopAccessor;
import org.hibernate.util.StringHelper;

public class JalapenoBinder {

    private static final boolean USE_ROW_ID = true;
    /**
     * Property name and generator "key" parameter for the hidden row-id property that
     * bindRowIdValue adds with Hibernate's NoopAccessor, so no POJO member is read or written for
     * it.
     */
    private static final String ID          = "%ID";

    /**
     * Registers the table for a class under its schema, using the class's SQL table name unless a
     * non-native connection reports a different base table. Abstract classes produce abstract
     * tables.
     */
    static Table addTable(CacheClass      cacheClass,
                          Mappings        mappings,
                          CacheObjectManager manager)
                   throws CacheException 
    {
        String tableName = cacheClass.getSQLTableName();
        String schemaName = cacheClass.getSchemaName();

        // Only non-native connections ask the manager for a base table; native ones keep the
        // class's own SQL table name.
        if (!manager.isNativeConnection()) {
            String baseTable = manager.getBaseTable(cacheClass
                    .getFullSQLTableName());

            if (baseTable != null) {
                // Only the part after the last dot is kept, so a base table "S.T" becomes "T". A
                // name without a dot, or whose only dot is at index 0, leaves the SQL table name
                // unchanged.
                int idx = baseTable.lastIndexOf('.');
                if (idx > 0){
                    tableName = baseTable.substring(idx + 1);
                }
            }
        }
        
        return mappings.addTable(schemaName, null, tableName, null,
                cacheClass.isAbstract());
    }

    /**
     * Registers the class's table as a denormalized table built from ownerTable, so Hibernate
     * gives it the owner table's columns as well as its own.
     */
    static Table addDenormalizedTable(CacheClass  cacheClass,
                                      Mappings    mappings,
                                      Table       ownerTable)
                           throws CacheException
    {
        String      tableName = cacheClass.getSQLTableName();

        return mappings.addDenormalizedTable(cacheClass.getSchemaName(), null,
                                             tableName, cacheClass.isAbstract(), null, 
                                             ownerTable);
    }

    /**
     * Makes the class's row-id column the entity identifier, filled by CacheNativeIDGenerator and
     * never written by Hibernate on insert or update. With no id placeholder the identifier
     * property is "rowId" with field access. Otherwise it takes the placeholder's name and uses
     * NativeIdAccessor. The same property name goes to the generator as its "key" parameter.
     */
    static void bindNativeId(CacheClass cacheClass, Mappings mappings, RootClass rootClass)
        throws CacheException
    {
        Table table = rootClass.getTable();
        SimpleValue id = new SimpleValue(table);
        id.setNullValue(null);
        id.setIdentifierGeneratorStrategy(CacheNativeIDGenerator.class.getName());
        rootClass.setIdentifier(id);

        TableMetadata tmd = cacheClass.getSQLTableMetadata();
        SQLColumn rowIdColumn = tmd.getRowIdColumn();
        // The row id recorded here matches the identifier column, which is the condition
        // bindCollection checks before it lets this class own a collection.
        table.setRowId(rowIdColumn.getName());
        id.setTypeName(rowIdColumn.getField().getJavaTypeName());
        // The row-id column's nullability comes from whether its field is required, as bindColumn
        // decides for every column.
        Column c = bindColumn(rowIdColumn, mappings, rootClass, id);

        String idFieldName = cacheClass.getIdPlaceholder();
        Property property = null;
        if (idFieldName == null) {
            idFieldName = "rowId";
            property = bindProperty(id, idFieldName, mappings);
            property.setPropertyAccessorName("field");
        } else {
            property = bindProperty(id, idFieldName, mappings);
            property.setPropertyAccessorName(NativeIdAccessor.class.getName());
        }
        // The value is generated, so Hibernate must leave it out of both INSERT and UPDATE
        // statements.
        property.setUpdateable(false);
        property.setInsertable(false);
        rootClass.addProperty(property);

        // The generator receives the identifier property's name, either "rowId" or the placeholder
        // name.
        Properties params = new Properties();
        params.setProperty("key", idFieldName);
        id.setIdentifierGeneratorProperties(params);
        rootClass.setIdentifierProperty(property);

        // The primary key holds exactly the one row-id column bound above.
        PrimaryKey pk = new PrimaryKey();
        pk.addColumn(c);
        table.setPrimaryKey(pk);
        table.setIdentifierValue(id);
    }

    /**
     * Uses the class's best candidate key as an application-assigned identifier of exactly one
     * column. A key of more than one column raises MappingException. Returns a set holding the key
     * field's name so the property binder can skip that field.
     */
    static Set bindIdKey(CacheClass cacheClass, Mappings mappings, RootClass rootClass)
        throws CacheException
    {
        Table table = rootClass.getTable();
        SimpleValue id = new SimpleValue(table);
        id.setNullValue(null);
        id.setIdentifierGeneratorStrategy("assigned");
        id.setNullValue("any");
        rootClass.setIdentifier(id);

        SQLColumn[] key = cacheClass.getBestCandidateKey().getColumns();
        if(key.length > 1) {
            throw new MappingException("Compiste ID Key is not yet implemented");
        }
        SQLColumn idColumn = key[0];

        // Recording the key column as the table's row id lets bindCollection accept collections
        // owned by classes bound this way.
        table.setRowId(idColumn.getName());
        id.setTypeName(idColumn.getField().getJavaTypeName());
        Column c = bindColumn(idColumn, mappings, rootClass, id);

        // The identifier property is named by the key field's Java name. When there is none it
        // falls back to "rowId" with field access, as in bindNativeId.
        String idName = idColumn.getField().getJavaName();
        Property property = null;
        if (idName == null) {
            idName = "rowId";
            property = bindProperty(id, idName, mappings);
            property.setPropertyAccessorName("field");
        } else {
            property = bindProperty(id, idName, mappings);
        }
        // The key value is assigned by the application, so unlike the native row id it is written
        // on insert and update.
        property.setUpdateable(true);
        property.setInsertable(true);

        rootClass.setIdentifierProperty(property);

        PrimaryKey pk = new PrimaryKey();
        pk.addColumn(c);
        table.setPrimaryKey(pk);
        table.setIdentifierValue(id);

        // The set holds the field's own name, not its Java name, because bindAllProperties
        // compares it against field.getName().
        Set ignoredProperties = new HashSet();
        ignoredProperties.add(idColumn.getField().getName());

        return ignoredProperties;
    }

    /**
     * Adds a non-null row-id column and a generated SimpleValue as the table's identifier value,
     * plus a "%ID" property that is never inserted, updated or touched on the POJO. The value is
     * not made the class identifier; bindPK sets that separately from the candidate key.
     */
    private static void bindRowIdValue(RootClass rootClass, Mappings mappings, SQLColumn rowIdColumn)
        throws CacheException
    {
        Table table = rootClass.getTable();
        SimpleValue id = new SimpleValue(table);
        id.setNullValue(null);
        id.setIdentifierGeneratorStrategy(CacheNativeIDGenerator.class.getName());

        // The column is built directly rather than through bindColumn, so its name skips the
        // subclass prefixing in columnName and it is non-null even when its field is not required.
        Column c = new Column();
        String name = rowIdColumn.getName();
        c.setName(name);
        id.setTypeName(rowIdColumn.getField().getJavaTypeName());
        table.addColumn(c);
        c.setNullable(false);
        id.addColumn(c);
        // The binding lets Hibernate resolve the logical column name to this Column on this table.
        mappings.addColumnBinding(name, c, table);
        table.setRowId(name);
        table.setIdentifierValue(id);

        Property property = bindProperty(id, ID, mappings);
        property.setUpdateable(false);
        property.setInsertable(false);

        property.setPropertyAccessorName(NoopAccessor.class.getName());

        rootClass.addProperty(property);

        Properties params = new Properties();
        params.setProperty("key", ID);
        id.setIdentifierGeneratorProperties(params);
    }

    /**
     * Binds the best candidate key as the identifier after first adding the hidden row-id value. A
     * missing key raises MappingException, and a multi-column key goes to bindCompositePK. The
     * table's row id stays the row-id column while the identifier uses the key column.
     * bindCollection therefore rejects collections owned by classes bound this way unless the two
     * column names coincide.
     */
    static Set bindPK(CacheClass cacheClass, Mappings mappings, RootClass rootClass)
        throws CacheException
    {
        CandidateKeyInfo pk = cacheClass.getBestCandidateKey();
        if (pk == null) {
            throw new MappingException("Cache Class " + cacheClass.getName() + 
                                       " does not have a primary key");
        }
        SQLColumn rowIdColumn = cacheClass.getSQLTableMetadata().getRowIdColumn();

        // The row-id value is bound before the key, so it exists on the table in both the single
        // and the composite case.
        bindRowIdValue(rootClass, mappings, rowIdColumn);

        SQLColumn[] key = pk.getColumns();

        if (key.length > 1) {
            return bindCompositePK(cacheClass, mappings, rootClass, pk);
        }

        Table table = rootClass.getTable();
        SimpleValue id = new SimpleValue(table);
        rootClass.setIdentifier(id);

        SQLColumn singleKeyColumn = key[0];
        CacheField idField = singleKeyColumn.getField();

        id.setTypeName(idField.getJavaTypeName());
        // The key is assigned by the application. The identifier property keeps the default access
        // from Mappings and is insertable and updatable.
        id.setIdentifierGeneratorStrategy("assigned");
        id.setNullValue("any");
        Column c = bindColumn(singleKeyColumn, mappings, rootClass, id);

        Property property = bindProperty(id, idField.getJavaName(), mappings);
        rootClass.setIdentifierProperty(property);

        PrimaryKey pkValue = new PrimaryKey();
        pkValue.addColumn(c);
        table.setPrimaryKey(pkValue);

        // The returned field name lets bindAllProperties skip the key field instead of mapping its
        // column a second time.
        Set ignoredProperties = new HashSet();
        ignoredProperties.add(idField.getName());

        return ignoredProperties;
    }

    /**
     * Accepts a composite key only when all its columns are plain columns or all come from the
     * same embedded object, then makes the resulting component the identifier. Plain columns [x,
     * y] give a dynamic component, and columns [a.x, a.y] from embedded object a give an embedded
     * one. [a.x, z], [z, a.x] and [a.x, b.y] all end in MappingException.
     */
    static Set bindCompositePK(CacheClass        cacheClass,
                               Mappings          mappings,
                               RootClass         rootClass,
                               CandidateKeyInfo  pk)
        throws CacheException
    {
        Table table = rootClass.getTable();
        SQLColumn key[] = pk.getColumns();

        // Starts as true and drops to false at the first plain column. It both records the key's
        // kind and lets a later embedded column detect the mix.
        boolean fromEmbeddedObject = true;
        boolean same_emb_id = true;
        SQLColumn embdedObjColumn = null;

        PrimaryKey primaryKey = new PrimaryKey();

        for (SQLColumn sqlColumn : key) {
            if (sqlColumn.isFromEmbeddedObject()) {
                if (!fromEmbeddedObject) {
                    same_emb_id = false;
                    break;
                }
                // The first embedded column fixes the containing column, and every later embedded
                // column must have an equal containing column.
                if (embdedObjColumn == null) {
                    embdedObjColumn = sqlColumn.getContainingColumn();
                } else {
                    if (!embdedObjColumn.equals(sqlColumn.getContainingColumn())){
                        embdedObjColumn = null;
                        same_emb_id = false;
                        break;
                    }
                }
            } else {
                // A plain column is fine while no embedded column has been seen; after one, the
                // key is mixed.
                fromEmbeddedObject = false;
                if (embdedObjColumn == null) {
                    continue;
                }
                else {
                    same_emb_id = false;
                    break;
                }
            }
        }

        if (!same_emb_id) {
            throw new MappingException(
                    "Primary keys with columns coming from different (embedded) objects are not supported. Key: "
                            + pk);
        }

        Component component = null;
        Set ignoredProperties = null;
        if (fromEmbeddedObject) {
            ignoredProperties = new HashSet(1);
            component = bindEmbeddedCompositePK(mappings,
                                                rootClass,
                                                ignoredProperties,
                                                embdedObjColumn);
        } else {
            ignoredProperties  = new HashSet(key.length);
            component = bindDynamicCompositePK(mappings,
                                               rootClass,
                                               pk,
                                               ignoredProperties);
        }

        // Every component column becomes a primary key column and is forced non-null, whatever its
        // field's required flag was.
        component.setKey(true);
        Iterator iter = component.getColumnIterator();
        while (iter.hasNext()) {
            Column column = (Column) iter.next();
            primaryKey.addColumn(column);
            column.setNullable(false);
        }
        rootClass.setIdentifier(component);
        table.setPrimaryKey(primaryKey);
        return ignoredProperties;
    }

    /**
     * Builds the identifier from the key columns as a component whose class is the entity itself,
     * so the key properties live directly on the entity as an embedded identifier. Each component
     * property's name is added to the ignore set.
     */
    static Component bindDynamicCompositePK(Mappings mappings,
                                            RootClass rootClass,
                                            CandidateKeyInfo pk,
                                            Set ignoredProperties)
            throws CacheException {
        String name = pk.getName();

        Component component = bindDynamicComponent(pk.getColumns(),
                name,
                mappings,
                rootClass);
        // Using the entity's own name as the component class pairs with
        // setEmbeddedIdentifier(true) below.
        component.setComponentClassName(rootClass.getEntityName());

        component.setIdentifierGeneratorStrategy("assigned");
        component.setNullValue("any");

        rootClass.setEmbeddedIdentifier(true);

        Iterator propertyIterator = component.getPropertyIterator();
        while (propertyIterator.hasNext()) {
            Property p = (Property) propertyIterator.next();
            ignoredProperties.add(p.getName());
        }
        return component;
    }

    /**
     * Here pk is the containing column of the embedded object that holds every key column. Its
     * field is bound as a component over the containing table with the field name as column
     * prefix. A property under the field's Java name becomes the identifier property, and that
     * name goes into the ignore set.
     */
    static Component bindEmbeddedCompositePK(Mappings   mappings, 
                                             RootClass  rootClass, 
                                             Set        ignoredProperties, 
                                             SQLColumn  pk)
            throws CacheException {
        CacheField field = pk.getField();
        Component component = bindComponent(field,
                null,
                pk.getContainingTable(),
                mappings,
                rootClass,
                null);
        Property property = bindProperty(component, field.getJavaName(), mappings);
        rootClass.setIdentifierProperty(property);
        ignoredProperties.add(property.getName());
        component.setIdentifierGeneratorStrategy("assigned");
        component.setNullValue("any");
        return component;
    }

    /**
     * Gives a joined subclass its own row-id column as the key that joins it to its parent, and as
     * its table's one-column primary key. No generator is set here.
     */
    static void bindNativeIdToSubclass(CacheClass cacheClass, Mappings mappings, JoinedSubclass subclass)
        throws CacheException
    {
        Table table = subclass.getTable();
        SimpleValue id = new SimpleValue(table);

        TableMetadata tmd = cacheClass.getSQLTableMetadata();
        SQLColumn rowIdColumn = tmd.getRowIdColumn();
        table.setRowId(rowIdColumn.getName());
        id.setTypeName(rowIdColumn.getField().getJavaTypeName());
        Column c = bindColumn(rowIdColumn, mappings, subclass, id);

        PrimaryKey primaryKey = new PrimaryKey();
        primaryKey.addColumn(c);
        table.setPrimaryKey(primaryKey);
        table.setIdentifierValue(id);
        subclass.setKey(id);
    }

    /**
     * Adds a nullable string discriminator on the "x__classname" column and makes the root
     * polymorphic. Hibernate reads the column to choose the subclass but leaves it out of inserts.
     */
    static void bindDiscriminator(RootClass rootClass) throws CacheException
    {
        Table table = rootClass.getTable();
        SimpleValue discrim = new SimpleValue(table);
        discrim.setTypeName("string");
        Column c = new Column();
        c.setName("x__classname");
        discrim.addColumn(c);
        table.addColumn(c);
        c.setNullable(true);
        rootClass.setDiscriminator(discrim);
        rootClass.setDiscriminatorInsertable(false);
        rootClass.setPolymorphic(true);
    }



    /**
     * Appends each new column to the value in call order, so a multi-column value's column order
     * follows the order of these calls.
     */
    static Column bindColumn(
    		                 SQLColumn           column, 
                             Mappings            mappings,
                             PersistentClass     pc, 
	                         SimpleValue         value)
        throws CacheException
    {
        Column c = bindColumn(column, mappings, pc);
        value.addColumn(c);
        return c;
    }

    /**
     * Column names come from columnName, so subclass columns of third-party databases can get a
     * table-name prefix. A column is nullable exactly when its field is not required.
     */
    static Column bindColumn(SQLColumn column, Mappings mappings, PersistentClass pc) 
        throws CacheException
    {
        Column c = new Column();
        Table t = pc.getTable();
        String name = columnName(column);
        c.setName(name);
        t.addColumn(c);

        if (column.getField().isRequired()) {
            c.setNullable(false);
        } else {
            c.setNullable(true);
        }
        mappings.addColumnBinding(name, c, t);
        return c;
    }

    /**
     * The accessor is the Mappings default at the time of the call, so properties created inside
     * bindComponent get the access it chose. Callers override it afterwards for read-only, stream,
     * serial-list and native-id cases.
     */
    static Property bindProperty(Value v, String name, Mappings mappings) {
        Property prop = new Property();
        prop.setValue(v);
        prop.setName(name);
        prop.setPropertyAccessorName(mappings.getDefaultAccess());
        return prop;
    }

    /**
     * Binds each declared field of cacheClass that is not named in ignore, dispatching by kind:
     * collection, literal, serial, persistent reference or stream. A field matching none of these
     * is skipped, and so is a collection that is neither a datatype list nor a relationship. With
     * no prefix the column is the field's own SQL column. Inside a component it is looked up by
     * name in tmd.
     */
    static void bindAllProperties(CacheClass    cacheClass,
                                  String        prefix,
                                  TableMetadata tmd,
                                  Mappings      mappings,
                                  PersistentClass pc,
                                  Component     component,
                                  Set           collections,
                                  Set           ignore)
        throws CacheException
    {
        CacheField fields[] = cacheClass.getDeclaredFields();

        for (int i = 0; i < fields.length; i++) {
            CacheField field = fields[i];
            if (ignore != null && ignore.contains(field.getName())) {
                continue;
            }
            SQLColumn column;
            if (prefix == null) {
                column = field.getSQLColumn();
            } else {
                // Nested fields resolve to prefixed names: prefix "home" and field "city" give
                // column "home_city", and one level deeper "home_geo" with "lat" gives
                // "home_geo_lat".
                column = tmd.getColumn(prefix + '_' + field.getName());
            }

            // A field without a column is still bound when it is required in projection.
            if (column == null && !field.isRequiredInProjection()) {
                continue;
            }

            if (field.isCollection()) {
                if (field.isElementDatatype() && field.isList()) {
                    bindPrimSerialList(field, column, mappings, pc, component);
                } else if (field.isRelationship()) {
                    bindOneToMany(field, mappings, pc, component, collections);
                }
            }
            else if (field.isLiteral()) {
                // Besides names, the ignore set may hold Column objects. A literal whose column
                // name equals one of them reuses that column's value and binds no new column, so
                // two properties share one column.
                String columnName = column.getName();
                Column dupColumn = null;
                if (ignore != null) {
                    for (Iterator iter = ignore.iterator(); iter.hasNext();) {
                        Object o = iter.next();
                        if (o instanceof Column) {
                            Column current = (Column)o;
                            if (columnName.equals(current.getName())) {
                                dupColumn = current;
                                column = null;
                                break;
                            }
                        }
                    }
                }
                bindLiteralProperty(field, column, dupColumn, mappings, pc, component);
            }
            else if (field.isSerial()) {
                bindComponent(field, prefix, tmd, mappings, pc, component, collections);
            }
            else if (field.isPersistent()) {
                // A persistent field with an inverse field name becomes a Hibernate ManyToOne, and
                // any other persistent field becomes a PersistentReference.
                bindPersistentProperty(field, column, mappings, pc, component, field.getInverseFieldName() != null);
            }
            else if (field.isStream()) {
                // Streams never share a column here, so no duplicated column is passed.
                bindStream(field, column, null, mappings, pc, component);
            }
        }
    }
    
    /**
     * Maps a list of datatype values as a Hibernate List whose string element sits in a column of
     * the owner's own table. Reading and writing go through SerialListPropertyAccessor, which
     * replaces the default access set by bindProperty.
     */
    static void bindPrimSerialList(CacheField field, SQLColumn column, Mappings mappings, PersistentClass pc, Component component)
        throws CacheException
    {
        Table table = pc.getTable();
        SimpleValue value = new SimpleValue(table);
        value.setTypeName("string");
        List list = new List(pc);
        list.setInverse(false);
        list.setMutable(true);
        list.setElement(value);
        Column c = bindColumn(column, mappings, pc);
        value.addColumn(c);
        Property property = bindProperty(value, field.getJavaName(), mappings);
        if (component == null) {
            pc.addProperty(property);
        } else {
            component.addProperty(property);
        }
        property.setPropertyAccessorName(SerialListPropertyAccessor.class.getName());
    }

    /**
     * Binds the serial field as an embedded component and attaches it under the field's Java name,
     * either to the entity or to the enclosing component when nesting.
     */
    static void bindComponent(CacheField field, 
                              String prefix, 
                              TableMetadata tmd, 
                              Mappings mappings, 
                              PersistentClass pc, 
                              Component component,
                              Set collections)
        throws CacheException
    {
        Component current = bindComponent(field, prefix, tmd, mappings, pc, collections);

        Property property = bindProperty(current, field.getJavaName(), mappings);

        if (component == null) {
            pc.addProperty(property);
        } else {
            component.addProperty(property);
        }
    }

    /**
     * Builds the embedded component for a serial field, with the POJO name of the field's type as
     * its class and "entity.field" as its role. Nested properties use field access when the type
     * needs eager fetch for POJOs, and property access otherwise. The previous default access is
     * restored after the nested fields are bound.
     */
    private static Component bindComponent(CacheField field,
                                           String prefix,
                                           TableMetadata tmd,
                                           Mappings mappings,
                                           PersistentClass pc,
                                           Set collections)
        throws CacheException
    {
        Component current = new Component(pc);
        current.setEmbedded(true);
        current.setRoleName(StringHelper.qualify(pc.getEntityName(), field.getName()));

        String name = getJavaTypeName(field);

        current.setComponentClassName(name);

        CacheClass serialType = field.getType();

        String oldDefaultAccess = mappings.getDefaultAccess();

        if (serialType.eagerFetchRequiredForPOJO()) {
            mappings.setDefaultAccess("field");
        } else {
            mappings.setDefaultAccess("property");
        }

        // Extends the column prefix with the field's name: top-level field "home" gives "home",
        // and "geo" inside it gives "home_geo".
        if (prefix == null) {
            prefix = field.getName();
        } else {
            prefix = prefix + '_' + field.getName();
        }

        bindAllProperties(serialType, prefix, tmd, mappings, pc, current, collections, null);
        mappings.setDefaultAccess(oldDefaultAccess);

        return current;
    }
    
    /**
     * Creates one SimpleValue and one property per column, in column order, inside a non-dynamic
     * embedded component. Each property is named by its field's Java name.
     */
    static Component bindDynamicComponent(SQLColumn[] columns, String name, Mappings mappings,
                                          PersistentClass pc)
        throws CacheException
    {
        Component current = new Component(pc);
        current.setEmbedded(true);
        current.setDynamic(false);
        current.setRoleName(StringHelper.qualify(pc.getEntityName(), name));

        Table table = pc.getTable();

        for (SQLColumn col : columns) {
            SimpleValue sv = new SimpleValue(table);
            CacheField field = col.getField();
            String propertyName = field.getJavaName();

            // Prefix the property name with the names of the containing embedded fields
            if (col.isFromEmbeddedObject()) {
                SQLColumn parentColumn = col.getContainingColumn();
                while(parentColumn != null){
                    CacheField parentField = parentColumn.getField();
                    String parentName = parentField.getJavaName();
                    // For field "zip" in embedded "address" in embedded "home", the name becomes
                    // "address.zip" and then "home.address.zip". The walk stops at the first
                    // containing column that is not itself embedded.
                    propertyName = parentName + "." + propertyName;
                    if (!parentColumn.isFromEmbeddedObject()) {
                        break;
                    }
                    parentColumn = parentColumn.getContainingColumn();
                }
            }
            sv.setTypeName(field.getJavaTypeName());
            bindColumn(col, mappings, pc, sv);
            current.addProperty(bindProperty(sv, propertyName, mappings));
        }
        return current;
    }

    /*
     * Bind a single literal property
     */
    static void bindLiteralProperty(CacheField field, SQLColumn column, Column duplicatedColumn, 
            Mappings mappings, PersistentClass pc, Component component)
        throws CacheException
    {
        // Literals use the field's own Java type name, not the POJO name of its type class.
        // Read-only fields drop the setter unless access is by field, where no setter is used.
        String typeName = field.getJavaTypeName();

        Property property = bindLiteralProperty(field, column, duplicatedColumn, 
                                                mappings, pc, component, typeName);

        if (field.isReadOnly() && !"field".equals(mappings.getDefaultAccess())) {
            property.setPropertyAccessorName(NoSetterPropertyAccessor.class.getName());
        }
    }
    
    /**
     * A duplicated column's existing SimpleValue is reused, so the type name set next applies to
     * that shared value. When column is null no column is added, which is the duplicate case and
     * the case of fields bound only for projection.
     */
    private static Property bindLiteralProperty(CacheField field, SQLColumn column, Column duplicatedColumn, 
            Mappings mappings, PersistentClass pc, Component component, String typeName)
        throws CacheException
    {
        Table table = pc.getTable();
        SimpleValue value;
        if (duplicatedColumn == null) {
            value = new SimpleValue(table);
        } else {
            value = (SimpleValue)duplicatedColumn.getValue();
        }
        value.setTypeName(typeName);
        if (column != null) {
            bindColumn(column, mappings, pc, value);
        }

        Property property = bindProperty(value, field.getJavaName(), mappings);

        if (component == null) {
            pc.addProperty(property);
        } else {
            component.addProperty(property);
        }
        return property;
    }


    static void bindStream(CacheField field, SQLColumn column, Column duplicatedColumn, 
                           Mappings mappings, PersistentClass pc, Component component)
        throws CacheException
    {
        String typeName;
        String access;

        // A binary stream whose Java type is byte[] ("[B") maps to "binary" with default access.
        // Any other binary stream maps to "blob" through CacheBinaryStreamAccessor.
        if (field.isBinaryStream()) {
            if ("[B".equals(field.getJavaTypeName())) {
                typeName = "binary";
                access = mappings.getDefaultAccess();
            } else {
                typeName = "blob";
                access = CacheBinaryStreamAccessor.class.getName();
            }
        } else {
            // A character stream typed as String maps to "text" with default access. Any other
            // maps to "clob" through CacheCharacterStreamAccessor.
            if (field.getJavaTypeName().equals(String.class.getName())) {
                typeName = "text";
                access = mappings.getDefaultAccess();
            } else {
                typeName = "clob";
                access = CacheCharacterStreamAccessor.class.getName();
            }
        }

        Property property = bindLiteralProperty(field, column, duplicatedColumn, 
                                                mappings, pc, component, typeName);
                                                
        // The chosen access is set last, so it wins over the default that bindProperty assigned.
        property.setPropertyAccessorName(access);
    }

    /**
     * Binds a reference to another persistent class as a single-column to-one value. Both its type
     * and its referenced entity are the POJO name of the field's type. Read-only handling matches
     * literals.
     */
    static void bindPersistentProperty(CacheField       field,
                                       SQLColumn        column,
                                       Mappings         mappings,
                                       PersistentClass  pc,
                                       Component        component,
                                       boolean          manyToOne)
            throws CacheException
    {
        Table table = pc.getTable();
        ToOne pr;
        if (manyToOne) {
            pr = new ManyToOne(table);
        } else {
            pr = new PersistentReference(table, pc);
        }

        String name = getJavaTypeName(field);
        pr.setTypeName(name);
        pr.setReferencedEntityName(name);

        bindColumn(column, mappings, pc, pr);
        Property property = bindProperty(pr, field.getJavaName(), mappings);

        if (component == null) {
            pc.addProperty(property);
        } else {
            component.addProperty(property);
        }

        if (field.isReadOnly() && !"field".equals(mappings.getDefaultAccess())) {
            property.setPropertyAccessorName(NoSetterPropertyAccessor.class.getName());
        }
    }

    /**
     * Creates the collection property and its OneToMany element now, and records the element's
     * entity name in collections. Binding the collection key is deferred to OneToManySecondPass
     * because the referenced class and its table may not be mapped yet. Parent-child relationships
     * make the collection inverse.
     */
    static void bindOneToMany(CacheField        field, 
                              Mappings          mappings, 
                              PersistentClass   pc, 
                              Component         component, 
                              Set               collections)
        throws CacheException
    {
        Collection c = getCollection(field, pc, component, mappings);

        OneToMany otm = new OneToMany(pc);
        c.setElement(otm);

        if (field.isParentChildRelationship())
            c.setInverse(true);
        else
            c.setInverse(false);

        String keyEntityName = field.getElementTypeJavaPojoName();

        otm.setReferencedEntityName(keyEntityName);
        // The inverse column name is worked out now, while the field's declaring class and
        // database are at hand, and passed to the second pass.
        String inverseColumnName = inverseColumnName(field);
        
        mappings.addCollection(c);
        collections.add(keyEntityName);
        mappings.addSecondPass(new OneToManySecondPass(field, c, otm, inverseColumnName));
    }

    /**
     * Picks a Hibernate Set when the field's Java type loads and is assignable to java.util.Set.
     * Otherwise, including when the class cannot be loaded, it uses a Bag. The property is
     * attached to the entity or the enclosing component, and its role is the field's string form.
     */
    static Collection getCollection(CacheField  field, 
                                    PersistentClass pc, 
                                    Component   component, 
                                    Mappings    mappings)
        throws CacheException
    {
        Collection c = null;
        String className = field.getJavaTypeName();
        try {
            Class cl = Class.forName(className);
            if (Set.class.isAssignableFrom(cl)) {
                c = new org.hibernate.mapping.Set(pc);
            } else {
                c = new Bag(pc);
            }
        } catch (ClassNotFoundException e) {
            c = new Bag(pc);
        }

        Property property = bindProperty(c, field.getJavaName(), mappings);
        if (component == null) {
            pc.addProperty(property);
        } else {
            component.addProperty(property);
        }
        if (field.isRelationship()) {
            // Relationship collections cascade save-update, merge and refresh to their elements.
            property.setCascade("save-update,merge,refresh");
        }

        c.setRole(field.toString());

        // As with read-only literals, the setter is dropped unless access is by field.
        if (!"field".equals(mappings.getDefaultAccess())) {
            property.setPropertyAccessorName(NoSetterPropertyAccessor.class.getName());
        }
        return c;
    }

    /**
     * Runs in the second pass, after the collection table has been set to the referenced class's
     * table. The owner's identifier must start with its row-id column, otherwise MappingException
     * is raised. The key is a DependantValue on the collection table that depends on the owner's
     * identifier, with one column named by the inverse column name.
     */
    static void bindCollection(Collection c, CacheField field, String inverseColumnName) {
		c.setMutable(true);	
        Table t = c.getCollectionTable();
        PersistentClass oc = c.getOwner();
        KeyValue keyValue = oc.getIdentifier();
        Column keyColumn = (Column) keyValue.getColumnIterator().next();

        if (!keyColumn.getName().equals(oc.getTable().getRowId())) {
            throw new MappingException(
                    "ISC11001: Can not bind collection " + c.getRole() + " to class "
                            + oc.getEntityName() + ". In order to bind " + "collection in Hibernate Row Id of its"
                            + " owner has to " + "be accessible from Java class. Either add Id placeholder "
                            + "to your POJO or define IDKey instead of Primary Key in Cache");
        }

        DependantValue dv = new DependantValue(t, keyValue);

        // Deleting a parent cascades to its children only for parent-child relationships. The key
        // is updatable only for one-to-many relationships.
        dv.setCascadeDeleteEnabled(field.isParentChildRelationship());
	    if(field.isOneToManyRelationship()) {
	    	dv.setUpdateable(true);
	    } else {
	    	dv.setUpdateable(false);
	    }

        
        Column c1 = new Column();
        c1.setValue(dv);
        c1.setName(inverseColumnName);
        dv.addColumn(c1);

        c.setKey(dv);
    }

    /**
     * Gives the POJO name of the field's type class, which references and components use. Literals
     * use the field's own Java type name instead.
     */
    static String getJavaTypeName(CacheField f) throws CacheException {
        return f.getType().getJavaPojoName();
    }

    static String entityName(Class c) {
        return c.getName();
    }

    /**
     * Native columns keep their names. On third-party databases, row-id, hidden and inherited
     * columns also keep theirs, and all others may get the table-name prefix from the two-argument
     * overload.
     */
    private static String columnName(SQLColumn column) 
	    throws CacheException
	{
	    String columnName = column.getName();
	    if (isCacheDialect(column)) {
	        return columnName;
	    }
        if (column.isRowIdColumn() || column.isHidden() 
                || column.isDefinedInSuper()) 
        {
            return columnName;
        }
	    return columnName(column.getContainingClass(), columnName);
	}

    /**
     * On native databases this is the field's inverse column name as is. On third-party ones the
     * element type's class is looked up, and the same subclass prefix rule is applied with that
     * class.
     */
    private static String inverseColumnName(CacheField f)
            throws CacheException {
        SysDatabase db = ((TableBasedClass) f.getDeclaringCacheClass()).getDatabase();
        String columnName = f.getInverseColumnName();

        if (!(db instanceof ThirdPartyDatabase)) {
            return columnName;
        } else {
            CacheClass owner = ((Database) db).getCacheClass(f.getElementTypeName());
            return columnName(owner, columnName);
        }
    }

	/**
	 * Prefixes the name with the class's SQL table name when the class has a persistent superclass
	 * other than the Persistent base class. For table "Emp" with such a superclass, "Name" becomes
	 * "Emp_Name". A class directly under Persistent, or with no persistent superclass, keeps
	 * "Name".
	 */
	private static String columnName(CacheClass cc, String columnName)
        throws CacheException
    {
	    CacheClass parent = cc.getSuperclass();
	    if (parent != null && parent.isPersistent() && 
                !Persistent.getCacheClassName().equals(parent.getName()))
        {
	        return cc.getSQLTableName() + '_' + columnName;
	    }
	    return columnName;
	}

    /**
     * The dialect counts as native unless the column's class belongs to a ThirdPartyDatabase.
     */
    public static boolean isCacheDialect(SQLColumn column) throws CacheException {
        TableBasedClass cc = (TableBasedClass)column.getContainingClass();
        SysDatabase db = cc.getDatabase();

        return (db instanceof ThirdPartyDatabase) ? false : true;
    }
    
    /**
     * Reads named queries from the JPA query table of the manager and adds them to the mapping.
     * Each query returns instances of the POJO class of cc under the alias alias1.
     * @param cc   CacheClass that you are getting the named queries for
     * @param mappings  mappings to add query to
     * @param manager  Manager that contains connection info
     * @return boolean - returns true if the class has at least one query in the JPA query table
     * @throws Exception  if the query table can not be read
     */
    public static boolean addNamedQueries(CacheClass               cc,
						   		          Mappings                 mappings, 
						   		          CacheObjectManager       manager) 
        throws Exception
    {
    	boolean hasNamedQuery = false;
    	// The statement is closed in the finally block whether the query succeeds or throws.
    	Statement stat = manager.createStatement();
    	
    	// Get all the named queries that are mapped to the class cc
    	String sql = "select queryName, statement from " + manager.getJPAQueryTable() +
    	    " where library = 9 and targetClass = '" + cc.getName().replace("'", "''") + "'";

    	try {
    	    ResultSet queries = stat.executeQuery(sql);
    		// The root return is built lazily on the first row and then shared by every named
    		// query of the class. A class with no rows never builds one.
    		NativeSQLQueryReturn[] qryReturns = null; 
    		
    		// Create the named query and add it
    		while (queries.next()) {
    			String name = queries.getString(1);
    			String query = queries.getString(2);
    			
    			if (qryReturns == null) {
                    qryReturns = getQueryTarget(cc);
    			}
    			
    			// Each row becomes a native SQL query registered under the name stored in the
    			// table, with its statement text and the shared root return.
    			mappings.addSQLQuery(name, new NamedSQLQueryDefinition(query, qryReturns, null, false, 
                        null, null, null, null, null, false, null, null, false));
    			hasNamedQuery = true;
    		}

    	} finally {
    		stat.close();
    	}
    	
    	return hasNamedQuery;
    }
    
    /**
     * Gets the query target class from the JPA/Hibernate CacheClass.  Alias will always
     * be alias1.
     * @param cc - cacheClass to get the POJO class name from
     * @return NativeSQLQueryReturn[] - a single root return for the POJO class of cc
     * @throws Exception - unable to get the POJO class name
     */
    private static NativeSQLQueryReturn[] getQueryTarget(CacheClass cc) throws Exception {
    	String className = cc.getJavaPojoName();
    	// The map is left empty, so no explicit property-to-column mappings are given for the root
    	// return.
    	Map idFields = new HashMap();
    	
    	NativeSQLQueryReturn[] nsqlqrs = new NativeSQLQueryReturn[1];
    	// The root return is read-locked and always uses alias "alias1", which query texts must
    	// use to refer to the entity.
    	nsqlqrs[0] = new NativeSQLQueryRootReturn("alias1", className, idFields, LockMode.READ);
    	
    	return nsqlqrs;
    }
    
    /*************************
     *   Nested Classes
     **************************/
    static class CompositeIdSecondPass implements SecondPass {
        private Component mComponent;

        public void doSecondPass(Map persistentClasses) throws MappingException {
        }
    }

    /**
     * Carries the collection, its OneToMany element, the field and the inverse column name from
     * bindOneToMany to the second pass.
     */
    static class OneToManySecondPass  implements SecondPass {
        private OneToMany   mOneToMany;
        private Collection  mCollection;
        private CacheField mCacheField;
        private String      mInverseColumn;

        public OneToManySecondPass(CacheField f, Collection c, OneToMany otm, String inverseColumnName) {
            mCacheField = f;
            mCollection = c;
            mOneToMany = otm;
            mInverseColumn = inverseColumnName;
        }

        public void doSecondPass (Map persistentClasses) throws MappingException {
            // The referenced entity is found by the name set in bindOneToMany, which is the POJO
            // name of the element type.
            PersistentClass pc = (PersistentClass)persistentClasses.get(mOneToMany.getReferencedEntityName());
            mOneToMany.setAssociatedClass(pc);
            // The collection table must be set before bindCollection, which builds the key on it.
            mCollection.setCollectionTable(pc.getTable());
            bindCollection(mCollection, mCacheField, mInverseColumn);
        }
    }
}
