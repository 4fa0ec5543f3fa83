/*
 * Treats a persistent reference like a many-to-one. The value occupies the owner's foreign key
 * columns, whose count and SQL types come from the target's identifier or property-ref type.
 * Writes and dirty checks reduce the referenced entity to that key. hydrate reads the raw key and
 * queues it for batch fetching, and assemble turns a cached key back into an entity.
 */
package com.selberix.hibernate.type;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

import org.hibernate.HibernateException;
import org.hibernate.MappingException;
import org.hibernate.engine.EntityKey;
import org.hibernate.engine.ForeignKeys;
import org.hibernate.engine.Mapping;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.persister.entity.EntityPersister;
import org.hibernate.type.EntityType;
import org.hibernate.type.ForeignKeyDirection;

/**
 * A type for the association between two persisted objects. Specifically
 * any persistent reference products from many-to-one an one-to-one object
 * associations.
 *
 * The association may reference either the primary key of the associated object
 * or a unique key property (not-null="true" and unique="true").
 *
 */
public class PersistentReferenceType extends EntityType {
	/**
	 * Constructs the requested entity type mapping.
	 *
	 * @param associatedEntityName The name of the entity to which we are associating.
	 * @param uniqueKeyPropertyName The property-ref
	 * @param lazy
	 */
	public PersistentReferenceType(String associatedEntityName, String uniqueKeyPropertyName, boolean lazy, boolean isEmbeddedInXML, boolean unwrapProxy) {
		// The third superclass argument receives the inverse of lazy.
		super(associatedEntityName, uniqueKeyPropertyName, !lazy, isEmbeddedInXML, unwrapProxy);
	}

	public boolean isOneToOne() {
		// Reported as not one-to-one even though the mapping class extends OneToOne, so it is
		// handled as a key-holding association.
		return false;
	}

	protected boolean isNullable() {
		return true;
	}

	public int getColumnSpan(Mapping mapping) throws MappingException {
		return getIdentifierOrUniqueKeyType( mapping ).getColumnSpan( mapping );
	}

	public int[] sqlTypes(Mapping mapping) throws MappingException {
		return getIdentifierOrUniqueKeyType( mapping ).sqlTypes( mapping );
	}

	public boolean[] toColumnNullness(Object value, Mapping mapping) {
		// Every column gets the same flag; for example, a two-column key with a null value gives
		// [false, false].
		boolean[] result = new boolean[ getColumnSpan( mapping ) ];
		Arrays.fill( result, value != null );
		return result;
	}

	public void nullSafeSet(PreparedStatement st, Object value, int index, SessionImplementor session) throws SQLException {
		// getIdentifier reduces the entity to its id or property-ref value before binding, so the
		// bound parameters match getColumnSpan.
		getIdentifierOrUniqueKeyType( session.getFactory() ).nullSafeSet(st, getIdentifier(value, session), index, session);

	}

	public void nullSafeSet(PreparedStatement st, Object value, int index, boolean[] settable, SessionImplementor session) throws HibernateException, SQLException {
		getIdentifierOrUniqueKeyType( session.getFactory() ).nullSafeSet(st, getIdentifier(value, session), index, settable, session);
	}

	public boolean isDirty(Object old, Object current, SessionImplementor session) {
		// The same instance, or both null, is never dirty; otherwise the references are compared
		// by key, so a different object with an equal key is not dirty.
		return !isSame( old, current, session.getEntityMode() )
				&& getIdentifierOrUniqueKeyType( session.getFactory() ).isDirty( getIdentifier( old, session ), getIdentifier( current, session ), session );
	}

	public boolean isDirty(Object old, Object current, boolean[] checkable, SessionImplementor session) {
		return !isSame( old, current, session.getEntityMode() )
				&& getIdentifierOrUniqueKeyType( session.getFactory() ).isDirty( getIdentifier( old, session ), getIdentifier( current, session ), checkable, session );
	}

	public boolean isModified(Object old, Object current, boolean[] checkable, SessionImplementor session) {
		// old is already the snapshot key and is compared as is, while only current is reduced to
		// its key; if either is null, modified means exactly one is null.
		return old == null || current == null ? old != current
				: getIdentifierOrUniqueKeyType( session.getFactory() ).isDirty( old, getIdentifier( current, session ), session );
	}

	public ForeignKeyDirection getForeignKeyDirection() {
		// The foreign key sits in the owning entity's table, pointing at the referenced row.
		return ForeignKeyDirection.FOREIGN_KEY_FROM_PARENT;
	}

	public boolean isAlwaysDirtyChecked() {
		return false;
	}

	public Object hydrate(ResultSet rs, String[] names, SessionImplementor session, Object owner)
	throws HibernateException, SQLException
	{
		final Serializable id = (Serializable) getIdentifierOrUniqueKeyType( session.getFactory() )
				.nullSafeGet(rs, names, session, null);
		// Hydration returns only the key, and queuing it lets later resolution load several
		// referenced entities in one batch.
		scheduleBatchLoadIfNeeded(id, session);
		return id;
	}

	private void scheduleBatchLoadIfNeeded(Serializable id, SessionImplementor session) throws MappingException {
		//cannot batch fetch by unique key (property-ref associations)
		if ( uniqueKeyPropertyName == null && id!=null ) {
			final EntityPersister persister = session.getFactory().getEntityPersister( getAssociatedEntityName() );
			final EntityKey entityKey = new EntityKey(id, persister, session.getEntityMode() );
			if ( !session.getPersistenceContext().containsEntity(entityKey) ) {
				session.getPersistenceContext()
						.getBatchFetchQueue()
						.addBatchLoadableEntityKey(entityKey);
			}
		}
	}

	public boolean useLHSPrimaryKey() {
		// Joins use the owner's foreign key columns rather than its primary key.
		return false;
	}

	public Serializable disassemble(Object value, SessionImplementor session, Object owner)
	throws HibernateException {
		// The cached form is the referenced entity's identifier, disassembled by the semi-resolved
		// type, not the entity itself.
		return value == null ? null : getSemiResolvedType( session.getFactory() )
				.disassemble( ForeignKeys.getEntityIdentifierIfNotUnsaved( getAssociatedEntityName(), value, session ), session, owner );
	}

	public Object assemble(Serializable oid, SessionImplementor session, Object owner)
	throws HibernateException {
		final Serializable id = (Serializable) getSemiResolvedType( session.getFactory() ).assemble( oid, session, null );
		// A cached null key yields null; any other key is resolved back to the referenced entity
		// through resolveIdentifier.
		return id == null ? null : resolveIdentifier( id, session );
	}
}
