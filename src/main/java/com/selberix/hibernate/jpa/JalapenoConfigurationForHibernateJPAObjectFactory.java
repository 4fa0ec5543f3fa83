/*
 * Rebuilds a JalapenoConfigurationForHibernateJPA during a JNDI lookup by Java-deserializing the
 * bytes held in the bound Reference.
 */
package com.selberix.hibernate.jpa;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * ObjectFactory for JalapenoConfigurationForHibernateJPA Hibernate EJB configuration
 */
public class JalapenoConfigurationForHibernateJPAObjectFactory implements ObjectFactory {

	/**
	 * JNDI creates the factory from its class name, so a public no-argument constructor is needed.
	 */
	public JalapenoConfigurationForHibernateJPAObjectFactory() {}

	public Object getObjectInstance(Object object, Name name, Context context, Hashtable environment) throws Exception {
		// The object must be a Reference whose address 0 holds a byte[]; anything else fails with
		// a ClassCastException.
		byte[] configBytes = (byte[])((Reference)object).get(0).getContent();

		ByteArrayInputStream bais = new ByteArrayInputStream(configBytes);
		ObjectInputStream ois = new ObjectInputStream(bais);

		JalapenoConfigurationForHibernateJPA configuration = (JalapenoConfigurationForHibernateJPA)ois.readObject();

		ois.close();
		bais.close();

		return configuration;
	}
}
