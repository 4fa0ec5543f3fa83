/*
 * Checks the mapping that JalapenoConfiguration builds from POJO classes. It covers table names,
 * the identifier accessor and generator, the discriminator column, property types and accessors,
 * an embedded component, a reference value and the persister class. It also covers a joined
 * subclass and named SQL queries read from a database table. A second test checks the errors
 * raised when the URL, the user name or an id is missing. configuration() is the shared starting
 * point that HibernateSessionTest also builds on.
 */
package com.selberix.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selberix.hibernate.accessors.NativeIdAccessor;
import com.selberix.hibernate.accessors.NoSetterPropertyAccessor;
import com.selberix.hibernate.accessors.SerialListPropertyAccessor;
import com.selberix.hibernate.mappings.PersistentReference;
import com.selberix.hibernate.persister.CacheDualTablePersister;
import com.jalapeno.ApplicationContext;

import java.sql.Connection;
import java.sql.DriverManager;

import javax.persistence.Entity;

import org.hibernate.MappingException;
import org.hibernate.cfg.Environment;
import org.hibernate.mapping.Component;
import org.hibernate.mapping.JoinedSubclass;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.RootClass;
import org.junit.Test;

/** Mapping POJOs from the class metadata with JalapenoConfiguration. */
public class JalapenoConfigurationTest {

    /**
     * Shared with HibernateSessionTest, which opens plain JDBC connections to the same database.
     */
    static final String URL = "jdbc:Cache://localhost:1972/USER";

    @Entity
    public static class Unkeyed {
        String name;
    }

    /**
     * Sets only the URL and the user name; callers add classes and any other properties before
     * building a factory.
     */
    static JalapenoConfiguration configuration() throws Exception {
        JalapenoConfiguration cfg = new JalapenoConfiguration();
        cfg.setProperty(Environment.URL, URL);
        cfg.setProperty(Environment.USER, "_SYSTEM");
        return cfg;
    }

    @Test
    public void mapsClasses() throws Exception {
        Connection sql = DriverManager.getConnection(URL);
        // The row is inserted before addClass so the configuration picks it up as the named SQL
        // query "adults".
        sql.createStatement().execute("INSERT INTO SQLUser.JPAQuery VALUES ('adults', 'select * from SQLUser.Person where age > 17', 9, 'User.Person')");
        JalapenoConfiguration cfg = configuration();
        cfg.addClass(Company.class).addClass(Person.class).addClass(Student.class);

        RootClass person = (RootClass) cfg.getClassMapping(Person.class.getName());
        assertEquals("Person", person.getTable().getName());
        assertEquals(NativeIdAccessor.class.getName(), person.getIdentifierProperty().getPropertyAccessorName());
        // Identifier values come from CacheNativeIDGenerator, not a Hibernate built-in strategy.
        assertEquals(CacheNativeIDGenerator.class.getName(), ((org.hibernate.mapping.SimpleValue) person.getIdentifier()).getIdentifierGeneratorStrategy());
        assertEquals("x__classname", ((org.hibernate.mapping.Column) person.getDiscriminator().getColumnIterator().next()).getName());
        assertEquals("integer", person.getProperty("age").getType().getName());
        assertEquals(SerialListPropertyAccessor.class.getName(), person.getProperty("tags").getPropertyAccessorName());
        // since has a getter but no setter, so it gets the accessor that writes the field
        // directly.
        assertEquals(NoSetterPropertyAccessor.class.getName(), person.getProperty("since").getPropertyAccessorName());
        assertEquals("binary", person.getProperty("photo").getType().getName());
        assertTrue(person.getProperty("company").getValue() instanceof PersistentReference);
        // Address maps as a component of its two properties, city and zip.
        assertEquals(2, ((Component) person.getProperty("home").getValue()).getPropertySpan());
        assertEquals(CacheDualTablePersister.class, person.getEntityPersisterClass());
        PersistentClass student = cfg.getClassMapping(Student.class.getName());
        assertTrue(student instanceof JoinedSubclass);
        assertEquals("Student", student.getTable().getName());
        assertNotNull(cfg.getNamedSQLQueries().get("adults"));
        // Building and closing a factory checks that the whole mapping can be used, not just
        // inspected.
        cfg.buildSessionFactory().close();
        sql.close();

        // A configuration can also start from an existing object manager instead of from
        // connection properties.
        JalapenoConfiguration given = new JalapenoConfiguration(ApplicationContext.createObjectManager(URL, "_SYSTEM", null));
        assertNotNull(given.addClass(Company.class).getClassMapping(Company.class.getName()));
    }

    @Test
    public void refusesIncompleteConfigurations() throws Exception {
        JalapenoConfiguration cfg = new JalapenoConfiguration();
        try {
            // With nothing set, addClass fails with a MappingException whose cause reports the
            // missing URL.
            cfg.addClass(Person.class);
            fail();
        } catch (MappingException e) {
            assertEquals("Database Connection URL is not defined", e.getCause().getMessage());
        }
        cfg.setProperty(Environment.URL, URL);
        try {
            // With a URL but no user name, initialize throws IllegalStateException directly, not
            // wrapped as a cause.
            cfg.initialize(null);
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Database username is not defined", e.getMessage());
        }
        try {
            // Even with a complete configuration, addClass refuses a class that has no id.
            configuration().addClass(Unkeyed.class);
            fail();
        } catch (MappingException e) {
            assertEquals("Class " + Unkeyed.class.getName() + " does not have Id or primary key", e.getCause().getMessage());
        }
    }
}
