/*
 * Persists a Person named Ann and reads it back by id through two entity manager factories: one
 * from the standard Persistence bootstrap for unit "people", and one built by a configuration that
 * is turned into a JNDI Reference and rebuilt by its object factory. It then checks that the
 * provider gives null for the units "nobody" and "others".
 */
package com.selberix.hibernate.jpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selberix.hibernate.Person;

import javax.naming.Reference;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.Test;

/** JPA through the provider HabaneroPersistence and the JNDI object factory of its configuration. */
public class HabaneroPersistenceTest {

    private static Object persistAndFind(EntityManagerFactory factory) {
        EntityManager em = factory.createEntityManager();
        em.getTransaction().begin();
        Person ann = new Person();
        ann.setName("Ann");
        em.persist(ann);
        em.getTransaction().commit();
        // Clearing detaches ann, so find must build a new instance from the store instead of
        // handing back the managed one.
        em.clear();
        Person read = em.find(Person.class, Integer.valueOf(ann.getId()));
        em.close();
        return read.getName();
    }

    @Test
    public void persistsAndFinds() throws Exception {
        EntityManagerFactory factory = Persistence.createEntityManagerFactory("people");
        assertEquals("Ann", persistAndFind(factory));
        factory.close();

        // The configure, getReference and getObjectInstance round trip must yield a configuration
        // that still builds a working factory.
        Reference reference = new JalapenoConfigurationForHibernateJPA().configure("people", null).getReference();
        JalapenoConfigurationForHibernateJPA configuration = (JalapenoConfigurationForHibernateJPA)
                new JalapenoConfigurationForHibernateJPAObjectFactory().getObjectInstance(reference, null, null, null);
        factory = configuration.buildEntityManagerFactory();
        assertEquals("Ann", persistAndFind(factory));
        factory.close();

        assertNull(new HabaneroPersistence().createEntityManagerFactory("nobody", null));
        assertNull(new HabaneroPersistence().createEntityManagerFactory("others", null));
    }
}
