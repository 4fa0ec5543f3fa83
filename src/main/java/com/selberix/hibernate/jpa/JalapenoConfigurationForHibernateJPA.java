package com.selberix.hibernate.jpa;

import java.util.Map;

import javax.persistence.spi.PersistenceUnitInfo;

import org.hibernate.ejb.Ejb3Configuration;

/**
 * Hibernate EntityManager configuration for Jalapeno applications.
 */
public class JalapenoConfigurationForHibernateJPA extends Ejb3Configuration {

	public JalapenoConfigurationForHibernateJPA configure(String persistenceUnitName, Map properties) {
		return (JalapenoConfigurationForHibernateJPA) super.configure(persistenceUnitName, properties);
	}

	public JalapenoConfigurationForHibernateJPA configure(PersistenceUnitInfo info, Map properties) {
		return (JalapenoConfigurationForHibernateJPA) super.configure(info, properties);
	}
}
