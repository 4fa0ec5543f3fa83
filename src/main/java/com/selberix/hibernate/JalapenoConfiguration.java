/*
 * Builds Hibernate mappings for persistent POJOs from class metadata read from the object server,
 * not from mapping files. Mapping needs a live object manager, which is either passed to the
 * constructor or created from the URL, user and password properties on first use. addClass asks
 * the server for the class and maps its persistent superclass first. It then builds a root class
 * or a subclass, and leaves each class it references to a Hibernate second pass that calls
 * addClass again. Every mapping step reads the shared object manager.
 */
package com.selberix.hibernate;

import com.selberix.hibernate.persister.CacheDualTablePersister;
import com.selberix.jdbc.CacheDriver;
import com.selberix.objects.ObjectServerInfo;
import com.selberix.objects.reflect.CacheClass;
import com.jalapeno.ApplicationContext;
import com.jalapeno.ObjectManager;
import com.jalapeno.runtime.CacheObjectManager;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.MappingException;
import org.hibernate.cfg.Configuration;
import org.hibernate.cfg.Environment;
import org.hibernate.cfg.Mappings;
import org.hibernate.cfg.SecondPass;
import org.hibernate.dialect.Cache71Dialect;
import org.hibernate.mapping.JoinedSubclass;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.RootClass;
import org.hibernate.mapping.Subclass;
import org.hibernate.mapping.Table;
import org.hibernate.persister.entity.SingleTableEntityPersister;

public class JalapenoConfiguration extends Configuration {

	/**
	 * Connection used to look up each class's server metadata and helper. It is set either by the
	 * ObjectManager constructor or by initConnectionProperties.
	 */
	private CacheObjectManager mObjectManager;
	/**
	 * Guards the lazy initialize(null) call in both addClass methods, so a configuration built
	 * without initNow connects on its first mapping.
	 */
	private boolean mInitialized = false;

	public JalapenoConfiguration() throws Exception {
		this(false);
	}

	/**
	 * With initNow false no connection is made here, so URL and user must be set as properties
	 * before the first addClass.
	 */
	public JalapenoConfiguration(boolean initNow) throws Exception {
		if (initNow) {
			initialize(null);
		}
	}

	/**
	 * Merges the given properties over the current ones, where null keeps them unchanged, then
	 * opens the connection. Each call creates a new object manager.
	 */
	public void initialize(Map properties) throws Exception {
		if (properties != null) {
			getProperties().putAll(properties);
		}
		initConnectionProperties();
	}

	/**
	 * Reuses an existing object manager and takes the connection URL from its server info, so no
	 * user or password properties are needed. Dialect and driver are always overwritten with the
	 * defaults here.
	 */
	public JalapenoConfiguration(ObjectManager objectManager) throws Exception {
		mObjectManager = (CacheObjectManager) objectManager;
		ObjectServerInfo serverInfo = mObjectManager.getServerInfo();
		setProperty(Environment.DIALECT, Cache71Dialect.class.getName());
		setProperty(Environment.DRIVER, CacheDriver.class.getName());
		setProperty(Environment.URL, serverInfo.connectionInfo);
		mInitialized = true;
	}

	/**
	 * Requires a URL and a user, but the password may be null. A missing dialect or driver gets
	 * the default. A driver named in the properties is loaded by Class.forName, so a bad name
	 * fails here with ClassNotFoundException.
	 */
	private void initConnectionProperties() throws Exception {
		String databaseURL = getProperty( Environment.URL);
		if (databaseURL == null)
			throw new IllegalStateException("Database Connection URL is not defined");
		String username = getProperty( Environment.USER);
		if (username == null)
			throw new IllegalStateException("Database username is not defined");
		String password = getProperty(Environment.PASS);
		String dialect = getProperty(Environment.DIALECT);
		if (dialect == null)
			setProperty(Environment.DIALECT, Cache71Dialect.class.getName());
		String driverClass = getProperty(Environment.DRIVER);
		if (driverClass == null) {
			setProperty(Environment.DRIVER, CacheDriver.class.getName());
		} else {
			Class.forName(driverClass);
		}
		mObjectManager = (CacheObjectManager) ApplicationContext.createObjectManager(databaseURL, username, password);
		mInitialized = true;

	}


	/**
	 * Add POJO class, will only add POJO to mapping if Pojo is persistent class.
	 * SPECIAL HANDLING ONLY for HIBERNATE.
	 *
	 * @param clazz POJO to add
	 * @throws org.hibernate.MappingException
	 *          in case of any issues not handled by adding POJO to mapping.
	 */
	@Override
	public JalapenoConfiguration addClass(Class clazz) throws MappingException {
		if (!mInitialized) {
			try {
				initialize(null);
			} catch (Exception e) {
				throw new MappingException(e);
			}
		}
		String eName = JalapenoBinder.entityName(clazz);
		// The entity-name check makes repeated calls, including those from second passes, return
		// without mapping the class twice.
		if (getClassMapping(eName) != null)
			return this;
		return addClass(clazz, createMappings());
	}

	/**
	 * This is internal method, called from addClass and from second pass - contains main logic for Jalapeno/Hibernate
	 * POJO mapping.
	 *
	 * @param clazz    class to add to mapping.
	 * @param mappings collector to add our generated mapping metadata - coming from addClass + second pass resolutions
	 *                 (descendants)
	 * @return chainable this
	 * @throws org.hibernate.MappingException in case of any exceptions or conditions not handled
	 * @see #addClass (Class)
	 * @see DependencySecondPass
	 */
	public JalapenoConfiguration addClass(Class clazz, Mappings mappings) throws MappingException {
		if(!mInitialized){
			try {
				initialize(null);
			} catch (Exception e) {
				throw new MappingException(e);
			}
		}
		// Stays null for root classes and is read only when building a subclass.
		String pojoSuperclassName = null;
		String eName;
		boolean needAddTable = true;
		boolean isRootClass = true;
		PersistentClass hibernatePClass;
		Set dependencies = new HashSet();
		try {
			// Non-persistent classes are skipped silently, so addClass may be given any POJO.
			CacheClass cacheClass = mObjectManager.findImplementation(clazz);
			if (!cacheClass.isPersistent())
				return this;
			try {
				// When named-query binding returns true, needAddTable becomes false and the
				// table's row id is cleared once the class is built.
				needAddTable = !JalapenoBinder.addNamedQueries(cacheClass, mappings, mObjectManager);
			} catch (SQLException e) {
				// An SQLException with error code 99 is only logged, and mapping continues with
				// needAddTable still true. Any other SQLException is rethrown and wrapped in a
				// MappingException by the outer catch.
				if (e.getErrorCode() == 99) {
					Log log = LogFactory.getLog(Configuration.class);
					log.error("Failed to rertrieve named queries: " + e.getMessage(), e);
				} else {
					throw e;
				}
			}
			// Sets field access as the default on the whole Mappings object, not just on this
			// class.
			if (cacheClass.eagerFetchRequiredForPOJO())
				mappings.setDefaultAccess("field");
			CacheClass superClass = cacheClass.getSuperclass();
			// A superclass other than %Library.Persistent makes this a subclass only if the
			// superclass's POJO loads through clazz's class loader and is a Java supertype of
			// clazz. A ClassNotFoundException leaves the class as a root.
			if (superClass != null && !"%Library.Persistent".equals(superClass.getName())) {
				try {
					pojoSuperclassName = superClass.getJavaPojoName();
					Class superClazz = Class.forName(pojoSuperclassName, true, clazz.getClassLoader());
					if (superClazz.isAssignableFrom(clazz)) {
						isRootClass = false;
						eName = JalapenoBinder.entityName(superClazz);
						// The superclass is mapped first, recursively, so that a mapping for it
						// exists before the subclass is built.
						if (getClassMapping(eName) == null)
							addClass(superClazz, mappings);
					}
				} catch (ClassNotFoundException e) {
					// super class not found - not related to POJO. Process as root class
					isRootClass = true;
				}
			}
			if (isRootClass)
				hibernatePClass = addRootClass(mappings, clazz, cacheClass, dependencies);
			else {
				hibernatePClass = addSubClass(mappings, clazz, cacheClass, getClassMapping(pojoSuperclassName), dependencies);
			}
			if (!needAddTable)
				hibernatePClass.getTable().setRowId(null);
		} catch (Exception e) {
			throw new MappingException(e);
		}
		// bindAllProperties collects the names of referenced classes into dependencies. Each name
		// becomes a second pass that maps that class later, using this class's loader, if it is
		// still unmapped by then.
		mappings.addClass(hibernatePClass);
		ClassLoader dependencyLoader = clazz.getClassLoader();
		for (Object o : dependencies) {
			String name = (String) o;
			DependencySecondPass dsp = new DependencySecondPass(name, dependencyLoader);
			mappings.addSecondPass(dsp, true);
		}
		return this;
	}

	/**
	 * Builds a single-table root mapping. The id comes from a native id placeholder when the
	 * helper reports one, and otherwise from the best candidate key, bound as an IdKey or a
	 * primary key. The id property names from a key are passed to bindAllProperties. A class with
	 * neither an id nor a key fails with MappingException.
	 */
	private PersistentClass addRootClass(Mappings mappings, Class clazz, CacheClass cacheClass, Set dependencies) throws Exception {
		RootClass hibernatePClass = new RootClass();
		hibernatePClass.setClassName(clazz.getName());
		Table table = JalapenoBinder.addTable(cacheClass, mappings, mObjectManager);
		hibernatePClass.setTable(table);
		hibernatePClass.setEntityName(JalapenoBinder.entityName(clazz));
		JalapenoBinder.bindDiscriminator(hibernatePClass);
		Set idPropertyNames = null;
		if (hasId(cacheClass))
			JalapenoBinder.bindNativeId(cacheClass, mappings, hibernatePClass);
		else {
			if (cacheClass.getBestCandidateKey() == null)
				throw new MappingException("Class " + clazz.getName() + " does not have Id or primary key");
			if (cacheClass.getBestCandidateKey().isIdKey())
				idPropertyNames = JalapenoBinder.bindIdKey(cacheClass, mappings, hibernatePClass);
			else
				idPropertyNames = JalapenoBinder.bindPK(cacheClass, mappings, hibernatePClass);
		}

		JalapenoBinder.bindAllProperties(cacheClass, null, cacheClass.getSQLTableMetadata(), mappings, hibernatePClass, null, dependencies, idPropertyNames);
		hibernatePClass.setEntityPersisterClass(SingleTableEntityPersister.class);
		return hibernatePClass;
	}

	/**
	 * On a native connection the subclass becomes a JoinedSubclass with its own table, and a
	 * parent still using SingleTableEntityPersister is switched to CacheDualTablePersister.
	 * Otherwise it is a plain Subclass that shares the parent's table.
	 */
	private PersistentClass addSubClass(Mappings mappings, Class clazz, CacheClass cacheClass, PersistentClass superClass, Set dependencies) throws Exception {
		PersistentClass hibernatePClass;

		boolean registerNativeId = mObjectManager.isNativeConnection();
		if (registerNativeId) {
			if (superClass.getEntityPersisterClass().equals(SingleTableEntityPersister.class))
				superClass.setEntityPersisterClass(CacheDualTablePersister.class);
			hibernatePClass = new JoinedSubclass(superClass);
		} else {
			hibernatePClass = new Subclass(superClass);
		}
		superClass.addSubclass((Subclass) hibernatePClass);
		((Subclass) hibernatePClass).setClassName(JalapenoBinder.entityName(clazz));
		if (registerNativeId) {
			Table table = JalapenoBinder.addTable(cacheClass, mappings, mObjectManager);
			((JoinedSubclass) hibernatePClass).setTable(table);
		}
		((Subclass) hibernatePClass).setEntityName(clazz.getName());
		// Properties are bound with no id property names. The discriminator set next wraps the
		// server class name in tildes, so a class named A.B gets ~A.B~.
		JalapenoBinder.bindAllProperties(cacheClass, null, cacheClass.getSQLTableMetadata(), mappings, hibernatePClass, null, dependencies, null);
		((Subclass) hibernatePClass).setDiscriminatorValue("~" + cacheClass.getName() + "~");

		// The native id is bound after the properties, and only for the joined-subclass case.
		if (registerNativeId)
			JalapenoBinder.bindNativeIdToSubclass(cacheClass, mappings, (JoinedSubclass) hibernatePClass);
		return hibernatePClass;
	}


	/**
	 * Returns true only when the class's helper reports an id placeholder, which sends
	 * addRootClass to bindNativeId.
	 */
	private boolean hasId(CacheClass cacheClass) throws Exception {
		// discovery of POJO method or field
		if (mObjectManager.getHelper(cacheClass).hasIdPlaceholder())
			return true;
		return false;
	}

	/**
	 * DependencySecondPass adds a referenced class to the Hibernate mapping if it has not been mapped yet.
	 *
	 * @see #addClass(Class, org.hibernate.cfg.Mappings )
	 */
	private class DependencySecondPass implements SecondPass {

		/**
		 * Name of the class to map. It is also the key looked up in Hibernate's persistentClasses
		 * map.
		 */
		private String dependency;
		/**
		 * Loader of the class that referenced the dependency, so the name is resolved from the
		 * same loader.
		 */
		private ClassLoader mLoader;

		private DependencySecondPass(String dname, ClassLoader loader) {
			dependency = dname;
			mLoader = loader;
		}

		public void doSecondPass(Map persistentClasses) throws MappingException {
			// An already mapped dependency does nothing. An unloadable name fails the whole
			// mapping with MappingException. addClass(Class) checks the entity name again and may
			// queue further second passes.
			if (persistentClasses.get(dependency) == null) { // not mapped yet - proceed
				Class clazz;
				try {
					clazz = Class.forName(dependency, true, mLoader);
				} catch (ClassNotFoundException e1) {
					throw new MappingException("Dependency class: " + dependency + " not found", e1);
				}
				addClass(clazz);
			}
		}
	}


}
