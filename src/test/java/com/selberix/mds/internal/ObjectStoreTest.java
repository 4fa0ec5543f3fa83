/*
 * Exercises MDSNodeReferenceInternal in several roles: an object store over the extent of class
 * internal Person, a store of lists built from delimited strings, arrays and nested lists, a file
 * importer, a query source, and a holder of per-reference settings. extent() gives each object
 * test an empty extent, so ids count from 1 in the order of update calls.
 */
package com.selberix.mds.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.selberix.mds.MDSException;
import com.selberix.mds.MDSNodeReference;
import com.selberix.mds.MDSSessionFactory;
import com.selberix.mds.MDSUndefinedException;
import com.selberix.mds.jni.MDSNodeReferenceJNI;
import com.selberix.mds.jni.MDSSessionJNI;
import com.selberix.xep.annotations.Serialized;
import com.selberix.xep.internal.ObjectEventGenerator;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The object store of the internal node references. */
public class ObjectStoreTest {

    static class Address implements Serializable {
        String city;
    }

    static class Person implements Serializable {
        String name;
        Address address = new Address();
        @Serialized List<String> tags;
    }

    private static Person person(String name) {
        Person p = new Person();
        p.name = name;
        return p;
    }

    /**
     * Starts the session, so callers pass one not yet started, and kills the extent so that the
     * first update gets id 1.
     */
    private static MDSNodeReferenceInternal extent(MDSSessionJNI session) throws MDSException {
        session.start("user", "secret");
        MDSClassInternal personClass = session.createClassInternal("Person");
        personClass.killExtent();
        return personClass.createNodeReferenceInternal();
    }

    @Test
    public void storesObjects() throws Exception {
        MDSSessionJNI session = MDSSessionFactory.createJNISession();
        MDSNodeReferenceInternal extent = extent(session);
        Person ann = new Person();
        ann.name = "Ann";
        ann.address.city = "Oslo";
        ann.tags = Arrays.asList("a", "b");
        extent.update(ann);
        extent.update(new Person());
        Person read = new Person();
        // getObject fills the instance passed in and returns that same instance.
        assertSame(read, extent.getObject(1, read));
        assertEquals("Ann", read.name);
        assertEquals("Oslo", read.address.city);
        assertEquals(Arrays.asList("a", "b"), read.tags);
        ann.name = "Anna";
        extent.updateObject(1, ann);
        assertEquals("Anna", ((Person) extent.getObject(1, new Person())).name);
        // A deleted id and one never used both read as null, while updateObject on the unused id 3
        // throws.
        extent.deleteObject(1);
        assertNull(extent.getObject(1, new Person()));
        assertNull(extent.getObject(3, new Person()));
        try {
            extent.updateObject(3, ann);
            fail();
        } catch (MDSException e) {
            // never stored
        }
        // Ids are not handed back on rollback: C takes 3 and is rolled back, so D gets 4 and E
        // later gets 5.
        session.startTransaction();
        extent.update(person("C"));
        session.rollback();
        extent.update(person("D"));
        assertEquals("D", ((Person) extent.getObject(4, new Person())).name);
        // With these streams installed, the bytes stored at User.PersonD(5) equal what the output
        // stream writes for an equal Person, so the extent holds exactly the stream's serialized
        // form.
        MDSObjectOutputStream out = new MDSObjectOutputStream(new MDSOutputStream());
        session.setObjectStreams(new MDSObjectInputStream(new MDSInputStream()), out);
        extent.update(person("E"));
        assertEquals("E", ((Person) extent.getObject(5, new Person())).name);
        MDSNodeReference stored = session.createNodeReference("User.PersonD");
        stored.addSubscript(5);
        out.resetAndWriteObject(person("E"));
        assertArrayEquals(out.getBytes(), stored.getBytes());
        session.setObjectStreams(null, null);
        session.end();
    }

    @Test
    public void storesLists() throws Exception {
        MDSSessionJNI session = MDSSessionFactory.createJNISession();
        session.start("user", "secret");
        MDSNodeReferenceInternal node = session.createNodeReferenceInternal("Lists");
        node.kill();
        // setNextSubNodeAsList stores under the next free integer subscript and returns it: 1 to 4
        // for single lists, and 5 and 6 for the two lists in the Object array.
        assertEquals(1, node.setNextSubNodeAsList("a,b,c", ','));
        // Without a delimiter argument, "d,e" still splits into two elements, as getArrayFromList
        // shows for subscript 2.
        assertEquals(2, node.setNextSubNodeAsList("d,e"));
        assertEquals(3, node.setNextSubNodeAsList(new String[]{"f"}));
        assertEquals(4, node.setNextSubNodeAsList((Object) Arrays.asList("g", "h")));
        assertArrayEquals(new long[]{5, 6}, node.setNextSubNodeAsList(new Object[]{Arrays.asList("i"), Arrays.asList("j")}));
        node.addSubscript(1);
        // The delimiter given here only joins the output, so a list stored from "a,b,c" reads as
        // "a;b;c".
        assertEquals("a;b;c", node.getDelimitedStringFromList(';'));
        node.setSubscript(1, 2);
        assertArrayEquals(new String[]{"d", "e"}, node.getArrayFromList());
        node.setSubscript(1, 6);
        assertArrayEquals(new String[]{"j"}, node.getArrayFromList());

        node.setSubscript(1, "x");
        // setFieldDelimiter sets this reference's delimiter, which setAsList and
        // getDelimitedStringFromList use when no delimiter is given.
        node.setFieldDelimiter(';');
        node.setAsList("a;b;c");
        assertEquals("a;b;c", node.getDelimitedStringFromList());
        node.setSubscript(1, "y");
        // A nested list is stored flat: ["a", ["b", "c"]] reads back as a,b,c.
        node.setAsList((Object) Arrays.asList("a", Arrays.asList("b", "c")));
        assertEquals("a,b,c", node.getDelimitedStringFromList(','));
        // The default delimiter is set through a static method, so it is shared by references and
        // is put back to ',' once the check is done.
        MDSNodeReferenceJNI.setDefaultFieldDelimiter('|');
        node.setAsList("p|q");
        assertEquals("p|q", node.getDelimitedStringFromList());
        MDSNodeReferenceJNI.setDefaultFieldDelimiter(',');
        // A plain string is not a list, so getArrayFromList throws MDSException; an undefined node
        // throws MDSUndefinedException instead.
        node.set("plain");
        try {
            node.getArrayFromList();
            fail();
        } catch (MDSException e) {
            // not a list
        }
        node.setSubscript(1, "z");
        try {
            node.getDelimitedStringFromList();
            fail();
        } catch (MDSUndefinedException e) {
            // nothing stored
        }
        node.setSubscript(1, "x");
        // The projection picks list elements by 1-based position: {3, 1} over a;b;c gives c then
        // a.
        node.setProjection(new int[]{3, 1});
        assertArrayEquals(new String[]{"c", "a"}, node.getArrayFromList());
        session.end();
    }

    @Test
    public void importsFiles() throws Exception {
        MDSSessionJNI session = MDSSessionFactory.createJNISession();
        session.start("user", "secret");
        MDSNodeReferenceInternal node = session.createNodeReferenceInternal("Imports");
        node.kill();
        File file = File.createTempFile("import", ".txt");
        file.deleteOnExit();
        // Writes two lines in ISO-8859-1, so the é is a single byte; importFile with the same
        // charset stores them as one list at subscript 1, one element per line, and returns 1.
        Files.write(file.toPath(), "caf\u00e9,1\nbar,2\n".getBytes(StandardCharsets.ISO_8859_1));
        assertEquals(1, node.importFile(file.getPath(), "ISO-8859-1"));
        node.addSubscript(1);
        assertArrayEquals(new String[]{"caf\u00e9,1", "bar,2"}, node.getArrayFromList());
        try {
            node.importFile(file.getPath() + ".missing");
            fail();
        } catch (MDSException e) {
            // no such file
        }
        session.end();
    }

    @Test
    public void queriesExtent() throws Exception {
        MDSSessionJNI session = MDSSessionFactory.createJNISession();
        MDSNodeReferenceInternal extent = extent(session);
        for (String name : new String[]{"A", "B", "C"}) extent.update(person(name));
        MDSQuery query = extent.createQuery();
        // The condition matches all three names, so the query visits ids 1, 2 and 3 in order.
        query.prepare("name > ''");
        Person read = new Person();
        assertSame(read, query.next(read));
        assertEquals("A", read.name);
        assertEquals(1, query.currentId());
        // updateCurrent and deleteCurrent act on the row the query last returned: id 1 becomes A2,
        // and id 2 (B) is removed.
        query.updateCurrent(person("A2"));
        query.next(read);
        query.deleteCurrent();
        assertEquals("C", ((Person) query.next(new Person())).name);
        assertEquals(3, query.currentId());
        // After the last row next returns null, and deleteCurrent then throws.
        assertNull(query.next(new Person()));
        try {
            query.deleteCurrent();
            fail();
        } catch (MDSException e) {
            // past the end
        }
        // No index name is reported for this query; preparing an empty condition starts over
        // across all that remain, A2 and C.
        assertEquals("", query.getIndexNameUsed());
        query.prepare("");
        assertEquals("A2", ((Person) query.next(new Person())).name);
        assertEquals("C", ((Person) query.next(new Person())).name);
        query.cleanup();
        session.end();
    }

    @Test
    public void keepsNodeSettings() throws Exception {
        MDSSessionJNI session = MDSSessionFactory.createJNISession();
        session.start("user", "secret");
        MDSNodeReferenceInternal here = session.createNodeReferenceInternal("Settings");
        MDSNodeReferenceInternal there = session.createNodeReferenceInternal("Settings");
        // The two references name the same global but read different namespaces, so "here" and
        // "there" do not overwrite each other; a third reference switched to SAMPLES sees "there".
        there.setNamespace("SAMPLES");
        here.set("here");
        there.set("there");
        assertEquals("here", here.getString());
        MDSNodeReferenceInternal again = session.createNodeReferenceInternal("Settings");
        again.setNamespace("SAMPLES");
        assertEquals("there", again.getString());
        // These settings are applied to "there" before update, and the object it stores at id 1 is
        // read back through "again".
        there.useMachineNameSubscript(true);
        there.setECPMode(1);
        there.setECPMode(1, 10);
        there.setTypeInfo(ObjectEventGenerator.getMDSTypeInfoTypeInfo());
        there.setFilter(new byte[]{1});
        there.setArrayCardinality(2, 1);
        there.setCollectionDelimiter(';');
        there.update(person("Eve"));
        assertEquals("Eve", ((Person) again.getObject(1, new Person())).name);
        session.end();
    }
}
