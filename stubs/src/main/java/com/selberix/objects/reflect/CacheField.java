/* Stand-in: a property of a dictionary class, described from a field of its POJO (rules: TableBasedClass). */
package com.selberix.objects.reflect;

import com.selberix.cache.quick.TableBasedClass;

import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.Collection;
import java.util.List;

import javax.persistence.Embeddable;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

public class CacheField {
    private final TableBasedClass declaringClass;
    private final Field field;
    private final String name;
    private final String javaTypeName;

    public CacheField(TableBasedClass declaringClass, Field field) {
        this(declaringClass, field, field.getName(), field.getType().getName());
    }

    public CacheField(TableBasedClass declaringClass, Field field, String name, String javaTypeName) {
        this.declaringClass = declaringClass;
        this.field = field;
        this.name = name;
        this.javaTypeName = javaTypeName;
    }

    public String getName() {
        return name;
    }

    public String getJavaName() {
        return name;
    }

    public String getJavaTypeName() {
        return javaTypeName;
    }

    public CacheClass getDeclaringCacheClass() {
        return declaringClass;
    }

    public CacheClass getType() {
        return declaringClass.getDatabase().describe(field.getType());
    }

    public SQLColumn getSQLColumn() {
        return declaringClass.getSQLTableMetadata().getColumn(name);
    }

    public boolean isCollection() {
        return field != null && Collection.class.isAssignableFrom(field.getType());
    }

    public boolean isList() {
        return field != null && List.class.isAssignableFrom(field.getType());
    }

    private Class<?> elementType() {
        return (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
    }

    public boolean isElementDatatype() {
        return isCollection() && !elementType().isAnnotationPresent(Entity.class)
                && !elementType().isAnnotationPresent(Embeddable.class);
    }

    public boolean isRelationship() {
        return isCollection() && elementType().isAnnotationPresent(Entity.class);
    }

    public boolean isOneToManyRelationship() {
        return field.isAnnotationPresent(OneToMany.class);
    }

    public boolean isParentChildRelationship() {
        return false;
    }

    public String getElementTypeName() {
        return TableBasedClass.cacheName(elementType());
    }

    public String getElementTypeJavaPojoName() {
        return elementType().getName();
    }

    public String getInverseFieldName() {
        return field.isAnnotationPresent(ManyToOne.class) ? name : null;
    }

    /** The column of the element's table that refers back to the owner: the element's field of the owner's type. */
    public String getInverseColumnName() {
        for (Field f : elementType().getDeclaredFields()) {
            if (f.getType().getName().equals(declaringClass.getJavaPojoName()))
                return f.getName();
        }
        return declaringClass.getSQLTableName();
    }

    public boolean isSerial() {
        return field != null && field.getType().isAnnotationPresent(Embeddable.class);
    }

    public boolean isPersistent() {
        return field != null && field.getType().isAnnotationPresent(Entity.class);
    }

    public boolean isStream() {
        return field != null && (field.isAnnotationPresent(Lob.class) || isBinaryStream()
                || Reader.class.isAssignableFrom(field.getType()));
    }

    public boolean isBinaryStream() {
        return InputStream.class.isAssignableFrom(field.getType())
                || (field.isAnnotationPresent(Lob.class) && field.getType() == byte[].class);
    }

    public boolean isLiteral() {
        return !isCollection() && !isSerial() && !isPersistent() && !isStream();
    }

    public boolean isReadOnly() {
        return field != null && declaringClass.setter(name) == null;
    }

    public boolean isRequired() {
        return field == null || field.getType().isPrimitive();
    }

    /** A relationship is required in the projection, though it has no column of its owner's table. */
    public boolean isRequiredInProjection() {
        return isRelationship();
    }

    public String toString() {
        return declaringClass.getJavaPojoName() + "." + name;
    }
}
