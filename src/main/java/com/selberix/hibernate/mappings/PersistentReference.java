/*
 * Reuses the one-to-one mapping as an unconstrained association whose type is a
 * PersistentReferenceType, so the value lives in foreign key columns on the owner's side.
 */
package com.selberix.hibernate.mappings;

import com.selberix.hibernate.type.PersistentReferenceType;

import org.hibernate.MappingException;
import org.hibernate.mapping.OneToOne;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Table;
import org.hibernate.type.Type;

/**
 * Persistent mapping for a many-to-one or one-to-one association mapping
 */
public class PersistentReference extends OneToOne
{
	public PersistentReference(Table table, PersistentClass owner) throws MappingException {
		super(table, owner);
		setConstrained(false);
	}

	public Type getType() throws MappingException {
		// Embedded-in-XML is always passed as false.
		return new PersistentReferenceType(getReferencedEntityName(), referencedPropertyName, isLazy(), false, isUnwrapProxy());
	}
}
