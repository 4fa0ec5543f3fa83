package com.selberix.hibernate.persister;

import java.io.Serializable;

import org.hibernate.HibernateException;
import org.hibernate.MappingException;
import org.hibernate.cache.access.EntityRegionAccessStrategy;
import org.hibernate.engine.Mapping;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.RootClass;
import org.hibernate.persister.entity.JoinedSubclassEntityPersister;
import org.hibernate.persister.entity.SingleTableEntityPersister;

/**
 * Persister that supports mapping of the same relational table to two different object subclass.
 * We want to be able to do a polymorphic query on the superclass and still allow the subclass to be
 * independent. When an update or insert is performed on the subclass
 * only the row that has the same ID as the object is modifed.
 */
public class CacheDualTablePersister extends JoinedSubclassEntityPersister {
	/**
	 * Null for the root class. For a subclass, it takes over insert, update and delete so that
	 * writes touch only the row with the object's ID.
	 */
	private SingleTableEntityPersister singleTableEntityPersister;

	public CacheDualTablePersister(final PersistentClass persistentClass,
								   final EntityRegionAccessStrategy cacheAccessStrategy,
								   final SessionFactoryImplementor factory,
								   final Mapping mapping)
			throws HibernateException {
		super(persistentClass, cacheAccessStrategy, factory, mapping);

		// The root class keeps the plain joined-subclass behaviour for every write.
		if (persistentClass instanceof RootClass) {
			singleTableEntityPersister = null;
		}
		else
			singleTableEntityPersister = new SubclassEntityPersister(persistentClass, cacheAccessStrategy, factory, mapping);
	}

	public Serializable insert(Object[] fields, Object object, SessionImplementor session)
			throws HibernateException {
		if (singleTableEntityPersister == null)
			return super.insert(fields, object, session);
		else
			return singleTableEntityPersister.insert(fields, object, session);
	}

	public void update(Serializable id, Object[] fields, int[] dirtyFields, boolean hasDirtyCollection, Object[] oldFields, Object oldVersion, Object object, Object rowId, SessionImplementor session) throws HibernateException {
		if (singleTableEntityPersister == null)
			super.update(id, fields, dirtyFields, hasDirtyCollection, oldFields, oldVersion, object, rowId, session);
		else
			singleTableEntityPersister.update(id, fields, dirtyFields, hasDirtyCollection, oldFields, oldVersion, object, rowId, session);
	}

	public void delete(Serializable id, Object version, Object object, SessionImplementor session) throws HibernateException {
		if (singleTableEntityPersister == null)
			super.delete(id, version, object, session);
		else
			singleTableEntityPersister.delete(id, version, object, session);
	}

	/**
	 * A single-table persister whose first table is the subclass's own table. The name is
	 * qualified with the factory's dialect, default catalog and default schema.
	 */
	static private class SubclassEntityPersister extends SingleTableEntityPersister {
		private String tableName;

		public SubclassEntityPersister(PersistentClass persistentClass,
									   EntityRegionAccessStrategy cacheAccessStrategy,
									   SessionFactoryImplementor factory,
									   Mapping cfg)
				throws HibernateException {
			super(persistentClass, cacheAccessStrategy, factory, cfg);

			tableName = persistentClass.getTable().getQualifiedName(factory.getDialect(),
					factory.getSettings().getDefaultCatalogName(),
					factory.getSettings().getDefaultSchemaName());

			// post-construction runs only now, once tableName is known
			doPostConstruct(cfg);
		}

		/**
		 * Returns null until the constructor has set tableName, which is why post-construction is
		 * deferred.
		 */
		public String getTableName() {
			return tableName;
		}

		@Override
		public String getTableName(int j) {
			// Index 0 is the entity's own table. Every other index keeps the inherited name.
			if (j == 0)
				return tableName;
			else
				return super.getTableName(j);
		}

		@Override
		protected void postConstruct(Mapping mapping) throws MappingException {
			// deferred to doPostConstruct, called from the constructor
		}

		/**
		 * The only path to the inherited postConstruct, which the override above suppresses.
		 */
		protected void doPostConstruct(Mapping mapping) throws MappingException {
			super.postConstruct(mapping);
		}
	}
}
