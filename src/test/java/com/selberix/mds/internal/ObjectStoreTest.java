package com.selberix.mds.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.selberix.mds.MDSException;
import com.selberix.mds.MDSSessionFactory;
import com.selberix.mds.jni.MDSSessionJNI;
import com.selberix.xep.annotations.Serialized;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The object store of the internal node reference of a class extent (job O1). */
public class ObjectStoreTest {

    static class Address implements Serializable {
        String city;
    }

    static class Person implements Serializable {
        String name;
        Address address = new Address();
        @Serialized List<String> tags;
    }

    @Test
    public void storesObjects() throws Exception {
        MDSSessionJNI session = MDSSessionFactory.createJNISession();
        session.start("user", "secret");
        MDSClassInternal personClass = session.createClassInternal("Person");
        personClass.killExtent();
        MDSNodeReferenceInternal extent = personClass.createNodeReferenceInternal();
        Person ann = new Person();
        ann.name = "Ann";
        ann.address.city = "Oslo";
        ann.tags = Arrays.asList("a", "b");
        extent.update(ann);
        extent.update(new Person());
        Person read = new Person();
        assertSame(read, extent.getObject(1, read));
        assertEquals("Ann", read.name);
        assertEquals("Oslo", read.address.city);
        assertEquals(Arrays.asList("a", "b"), read.tags);
        ann.name = "Anna";
        extent.updateObject(1, ann);
        assertEquals("Anna", ((Person) extent.getObject(1, new Person())).name);
        extent.deleteObject(1);
        assertNull(extent.getObject(1, new Person()));
        assertNull(extent.getObject(3, new Person()));
        try {
            extent.updateObject(3, ann);
            fail();
        } catch (MDSException e) {
            // never stored
        }
        session.end();
    }
}
