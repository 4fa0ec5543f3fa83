/*
 * Acts as a JPA provider that builds entity manager factories from a
 * JalapenoConfigurationForHibernateJPA, for both standalone and container bootstrapping.
 */
package com.selberix.hibernate.jpa;

import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.persistence.spi.PersistenceUnitInfo;

import org.hibernate.ejb.HibernatePersistence;

/**
 * Hibernate PersistenceProvider for Jalapeno Applications
 */
public class HabaneroPersistence extends HibernatePersistence {
	public EntityManagerFactory createEntityManagerFactory(String persistenceUnitName, Map properties) {
		JalapenoConfigurationForHibernateJPA configuration = new JalapenoConfigurationForHibernateJPA().configure(persistenceUnitName, properties);
		// When configure gives back null, this method returns null, which JPA reads as this
		// provider declining the persistence unit.
		return (configuration != null ? configuration.buildEntityManagerFactory() : null);
	}

	public EntityManagerFactory createContainerEntityManagerFactory(PersistenceUnitInfo info, Map properties) {
		JalapenoConfigurationForHibernateJPA configuration = new JalapenoConfigurationForHibernateJPA().configure(info, properties);
		return (configuration != null ? configuration.buildEntityManagerFactory() : null);
	}
}
