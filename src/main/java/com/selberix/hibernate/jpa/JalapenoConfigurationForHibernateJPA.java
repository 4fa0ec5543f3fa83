package com.selberix.hibernate.jpa;

import com.selberix.hibernate.JalapenoConfiguration;

import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.persistence.spi.PersistenceUnitInfo;

import org.hibernate.MappingException;
import org.hibernate.cfg.AnnotationConfiguration;
import org.hibernate.cfg.Environment;
import org.hibernate.cfg.Mappings;
import org.hibernate.ejb.Ejb3Configuration;
import org.hibernate.ejb.HibernatePersistence;
import org.hibernate.ejb.packaging.PersistenceMetadata;
import org.hibernate.ejb.packaging.PersistenceXmlLoader;
import org.hibernate.mapping.PersistentClass;

/**
 * Hibernate EntityManager configuration for Jalapeno applications.
 * The classes of the persistence unit are mapped through JalapenoConfiguration into the Hibernate configuration
 * that this one builds; a unit whose provider is HabaneroPersistence, or that names none, is configured.
 */
public class JalapenoConfigurationForHibernateJPA extends Ejb3Configuration {

	/**
	 * Built on the first addAnnotatedClass; transient, so it is not serialized with this
	 * configuration.
	 */
	private transient JalapenoConfiguration jalapenoConfiguration;

	public JalapenoConfigurationForHibernateJPA configure(String persistenceUnitName, Map properties) {
		// The unit's declared provider decides whether HibernatePersistence is put into the
		// properties that super.configure reads.
		return (JalapenoConfigurationForHibernateJPA) super.configure(persistenceUnitName, habaneroUnit(properties, providerOf(persistenceUnitName)));
	}

	public JalapenoConfigurationForHibernateJPA configure(PersistenceUnitInfo info, Map properties) {
		return (JalapenoConfigurationForHibernateJPA) super.configure(info, habaneroUnit(properties, info.getPersistenceProviderClassName()));
	}

	/** The unit's properties; a unit of HabaneroPersistence is given to Hibernate EntityManager as one of its own. */
	private static Map habaneroUnit(Map properties, String provider) {
		// Copied so the caller's map is never changed; a null map becomes an empty one.
		Map integration = properties == null ? new HashMap() : new HashMap(properties);
		// A provider given in the properties overrides the one declared for the unit.
		if (integration.containsKey(HibernatePersistence.PROVIDER))
			provider = (String) integration.get(HibernatePersistence.PROVIDER);
		// Only HabaneroPersistence is renamed; any other provider, or none, leaves the properties
		// as given.
		if (HabaneroPersistence.class.getName().equals(provider))
			integration.put(HibernatePersistence.PROVIDER, HibernatePersistence.class.getName());
		return integration;
	}

	/** The provider that the persistence.xml files of the class path name for the unit; null when none does. */
	private String providerOf(String persistenceUnitName) {
		try {
			Enumeration<URL> xmls = Thread.currentThread().getContextClassLoader().getResources("META-INF/persistence.xml");
			while (xmls.hasMoreElements()) {
				// The search stops at the first unit that matches, across all persistence.xml
				// files in class path order.
				for (PersistenceMetadata unit : PersistenceXmlLoader.deploy(xmls.nextElement(), new HashMap(), getHibernateConfiguration().getEntityResolver())) {
					// A null unit name takes the first unit found.
					if (persistenceUnitName == null || persistenceUnitName.equals(unit.getName()))
						return unit.getProvider();
				}
			}
		} catch (Exception e) {
			// Ejb3Configuration reports the files it cannot read
		}
		return null;
	}

	/** Maps a class of the unit through JalapenoConfiguration, into the mappings of the Hibernate configuration. */
	public Ejb3Configuration addAnnotatedClass(Class persistentClass) throws MappingException {
		if (jalapenoConfiguration == null) {
			final AnnotationConfiguration cfg = getHibernateConfiguration();
			try {
				// Mappings made by JalapenoConfiguration go straight into cfg, the Hibernate
				// configuration this one builds.
				jalapenoConfiguration = new JalapenoConfiguration() {
					public Mappings createMappings() {
						return cfg.createMappings();
					}

					public PersistentClass getClassMapping(String entityName) {
						return cfg.getClassMapping(entityName);
					}
				};
				jalapenoConfiguration.initialize(cfg.getProperties());
				// Dialect and driver come from JalapenoConfiguration and replace any set before.
				setProperty(Environment.DIALECT, jalapenoConfiguration.getProperty(Environment.DIALECT));
				setProperty(Environment.DRIVER, jalapenoConfiguration.getProperty(Environment.DRIVER));
			} catch (Exception e) {
				// Any failure, checked or not, leaves as the MappingException this method
				// declares.
				throw new MappingException(e);
			}
		}
		jalapenoConfiguration.addClass(persistentClass);
		return this;
	}

	public Reference getReference() throws NamingException {
		// JNDI lookups are sent to JalapenoConfigurationForHibernateJPAObjectFactory, keeping the
		// first address of the superclass's reference.
		return new Reference(getClass().getName(), super.getReference().get(0), JalapenoConfigurationForHibernateJPAObjectFactory.class.getName(), null);
	}
}
