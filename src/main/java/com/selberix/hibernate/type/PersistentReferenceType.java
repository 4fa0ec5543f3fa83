package com.selberix.hibernate.type;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.hibernate.HibernateException;
import org.hibernate.MappingException;
import org.hibernate.engine.EntityKey;
import org.hibernate.engine.Mapping;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.persister.entity.EntityPersister;
import org.hibernate.type.EntityType;
import org.hibernate.type.ForeignKeyDirection;
import org.hibernate.util.ArrayHelper;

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
		super(associatedEntityName, uniqueKeyPropertyName, !lazy, unwrapProxy, isEmbeddedInXML);
	}

	public boolean isOneToOne() {
		return false;
	}

	protected boolean isNullable() {
		return true;
	}

	public int getColumnSpan(Mapping mapping) throws MappingException {
		return 1;
	}

	public int[] sqlTypes(Mapping mapping) throws MappingException {
		return getIdentifierOrUniqueKeyType( mapping ).sqlTypes( mapping );
	}

	public boolean[] toColumnNullness(Object value, Mapping mapping) {
		return ArrayHelper.EMPTY_BOOLEAN_ARRAY;
	}

	public void nullSafeSet(PreparedStatement st, Object value, int index, SessionImplementor session) throws SQLException {
		getIdentifierOrUniqueKeyType( session.getFactory() ).nullSafeSet(st, getIdentifier(value, session), index, session);

	}

	public void nullSafeSet(PreparedStatement st, Object value, int index, boolean[] settable, SessionImplementor session) throws HibernateException, SQLException {
		getIdentifierOrUniqueKeyType( session.getFactory() ).nullSafeSet(st, getIdentifier(value, session), index, settable, session);
	}

	public boolean isDirty(Object old, Object current, SessionImplementor session) {
		return false;
	}

	public boolean isDirty(Object old, Object current, boolean[] checkable, SessionImplementor session) {
		return false;
	}

	public boolean isModified(Object old, Object current, boolean[] checkable, SessionImplementor session) {
		return false;
	}

	public ForeignKeyDirection getForeignKeyDirection() {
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
		return false;
	}

	public Serializable disassemble(Object value, SessionImplementor session, Object owner)
	throws HibernateException {
		return null;
	}

	public Object assemble(Serializable oid, SessionImplementor session, Object owner)
	throws HibernateException {
		return resolve( session.getContextEntityIdentifier(owner), session, owner);
	}
}
