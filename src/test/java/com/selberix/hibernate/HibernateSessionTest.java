/*
 * Runs whole sessions against mappings built by JalapenoConfigurationTest.configuration. Entities
 * are saved in one transaction, read back in fresh sessions, updated through dirty checking,
 * queried with HQL, and checked as rows over plain JDBC. Each phase opens a new session so that
 * reads come from the database or the second-level cache, not the previous session. One test turns
 * on a hashtable second-level cache to check that a changed reference is both stored and cached.
 * Another checks a one-to-many relationship together with a character-stream property.
 */
package com.selberix.hibernate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cache.HashtableCacheProvider;
import org.hibernate.cfg.Environment;
import org.junit.Test;

/** Sessions on the mapping of JalapenoConfiguration. */
public class HibernateSessionTest {

    @Test
    public void savesLoadsUpdatesAndQueries() throws Exception {
        SessionFactory factory = JalapenoConfigurationTest.configuration()
                .addClass(Company.class).addClass(Person.class).addClass(Student.class).buildSessionFactory();
        Session session = factory.openSession();
        Transaction tx = session.beginTransaction();
        Company acme = new Company();
        acme.setCode("ACME");
        acme.setTitle("Acme Inc.");
        // Company has no generated id, so its code must be set before save.
        session.save(acme);
        Person ann = new Person();
        ann.setName("Ann");
        ann.setAge(30);
        ann.setHome(new Address());
        ann.getHome().setCity("Oslo");
        ann.setTags(Arrays.asList("a", "b", "c"));
        ann.setPhoto(new byte[]{1, 2});
        ann.setCompany(acme);
        session.save(ann);
        Student bob = new Student();
        bob.setName("Bob");
        bob.setSchool("MIT");
        session.save(bob);
        tx.commit();
        session.close();
        // save fills the generated id into the POJO as a string holding a number.
        assertTrue(ann.getId() != null);

        session = factory.openSession();
        // get takes the id as an Integer while the POJO holds a string; NativeIdAccessor converts
        // between them, as AccessorsTest.nativeIdIsAnInteger shows.
        Person read = (Person) session.get(Person.class, Integer.valueOf(ann.getId()));
        assertEquals("Ann", read.getName());
        assertEquals(30, read.getAge());
        assertEquals("Oslo", read.getHome().getCity());
        // The tags come back as the same list after being stored as one delimited string.
        assertEquals(Arrays.asList("a", "b", "c"), read.getTags());
        assertArrayEquals(new byte[]{1, 2}, read.getPhoto());
        assertEquals("Acme Inc.", read.getCompany().getTitle());
        // No update call is needed: the loaded entity is still attached, so the commit flush
        // writes the changed age.
        tx = session.beginTransaction();
        read.setAge(31);
        tx.commit();
        session.close();

        session = factory.openSession();
        // uniqueResult expects at most one person with this name.
        Person updated = (Person) session.createQuery("from " + Person.class.getName() + " p where p.name = :name")
                .setString("name", "Ann").uniqueResult();
        assertEquals(31, updated.getAge());
        Student student = (Student) session.get(Student.class, Integer.valueOf(bob.getId()));
        assertEquals("Bob", student.getName());
        assertEquals("MIT", student.getSchool());
        // Two results are expected: the person and the student, which counts as a Person through
        // the joined subclass.
        assertEquals(2, session.createQuery("from " + Person.class.getName()).list().size());
        session.close();

        Connection sql = DriverManager.getConnection(JalapenoConfigurationTest.URL);
        // Reads the subclass table directly over JDBC; the query expects both the inherited name
        // and school to be readable from the Student table.
        ResultSet row = sql.createStatement().executeQuery("SELECT name, school FROM SQLUser.Student WHERE ID = " + bob.getId());
        assertTrue(row.next());
        assertEquals("Bob", row.getString(1));
        assertEquals("MIT", row.getString(2));

        session = factory.openSession();
        tx = session.beginTransaction();
        session.delete(session.get(Student.class, Integer.valueOf(bob.getId())));
        tx.commit();
        session.close();
        session = factory.openSession();
        // A fresh session finds nothing after the delete, so get returns null rather than
        // throwing.
        assertEquals(null, session.get(Student.class, Integer.valueOf(bob.getId())));
        session.close();
        // The delete must also have removed the student's row in the Person table, not just the
        // one in the Student table.
        assertTrue(!sql.createStatement().executeQuery("SELECT ID FROM SQLUser.Person WHERE ID = " + bob.getId()).next());
        sql.close();
        factory.close();
    }

    @Test
    public void aChangedReferenceIsWrittenAndCachedWithItsOwner() throws Exception {
        JalapenoConfiguration cfg = JalapenoConfigurationTest.configuration();
        // A hashtable-backed second-level cache, with the read-write strategy set for Person only.
        cfg.setProperty(Environment.USE_SECOND_LEVEL_CACHE, "true");
        cfg.setProperty(Environment.CACHE_PROVIDER, HashtableCacheProvider.class.getName());
        cfg.addClass(Company.class).addClass(Person.class).setCacheConcurrencyStrategy(Person.class.getName(), "read-write");
        SessionFactory factory = cfg.buildSessionFactory();
        Session session = factory.openSession();
        Transaction tx = session.beginTransaction();
        Company globex = new Company();
        globex.setCode("GLOBEX");
        session.save(globex);
        Company initech = new Company();
        initech.setCode("INITECH");
        session.save(initech);
        Person carl = new Person();
        carl.setName("Carl");
        carl.setTags(Arrays.asList("x")); // with no tags, each flush writes an empty list and the whole row
        carl.setCompany(globex);
        session.save(carl);
        tx.commit();
        session.close();

        session = factory.openSession();
        tx = session.beginTransaction();
        ((Person) session.get(Person.class, Integer.valueOf(carl.getId()))).setCompany((Company) session.get(Company.class, "INITECH"));
        tx.commit();
        session.close();
        // Evicting Person forces the first pass of the loop to read the row from the database.
        factory.evict(Person.class);
        for (int i = 0; i < 2; i++) { // read from the database, then from the second-level cache
            session = factory.openSession();
            // Both passes must see the new company, so the cached entry has to hold the updated
            // reference too.
            assertEquals("INITECH", ((Person) session.get(Person.class, Integer.valueOf(carl.getId()))).getCompany().getCode());
            session.close();
        }
        factory.close();
    }

    @Test
    public void relatesAnimalsToTheirKeeperAndKeepsTheirDiaries() throws Exception {
        SessionFactory factory = JalapenoConfigurationTest.configuration()
                .addClass(Keeper.class).addClass(Animal.class).buildSessionFactory();
        Session session = factory.openSession();
        Transaction tx = session.beginTransaction();
        Keeper kim = new Keeper();
        session.save(kim);
        Animal rex = new Animal();
        rex.setName("Rex");
        rex.setCaretaker(kim);
        // The diary is filled through the writer before save, so its text is there to be stored.
        rex.getdiaryOut().write("day 1: barked");
        session.save(rex);
        tx.commit();
        session.close();

        session = factory.openSession();
        tx = session.beginTransaction();
        // As with Person, the generated id is a string holding a number.
        Animal read = (Animal) session.get(Animal.class, Integer.valueOf(rex.getId()));
        assertEquals("day 1: barked", new java.util.Scanner(read.getdiaryIn()).nextLine());
        // Only the name changes; the last session checks that the diary survives this update.
        read.setName("Rex II");
        tx.commit();
        session.close();

        session = factory.openSession();
        Keeper keeper = (Keeper) session.get(Keeper.class, Integer.valueOf(kim.getId()));
        // The keeper's list is built from the animals' caretaker references and holds the one
        // animal saved.
        assertEquals(1, keeper.getAnimals().size());
        Animal animal = keeper.getAnimals().get(0);
        assertEquals("Rex II", animal.getName());
        assertEquals("day 1: barked", new java.util.Scanner(animal.getdiaryIn()).nextLine());
        session.close();
        factory.close();
    }
}
