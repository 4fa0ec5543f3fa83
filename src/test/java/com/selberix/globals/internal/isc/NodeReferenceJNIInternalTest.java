/*
 * Runs the object store through an internal node reference on one connection. It clears the node,
 * stores a serialized object, and adds a comma-delimited list as the next sub-node. It then reads
 * both back in three ways: by id, through a query, and by setting subscripts on the reference
 * itself. The query yields the object, then the list as strings, then null.
 */
package com.selberix.globals.internal.isc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.selberix.globals.ConnectionContext;
import com.selberix.globals.GlobalsException;
import com.selberix.globals.internal.GlobalsConnectionJNI;

import java.io.Serializable;
import java.util.Arrays;

import org.junit.Test;

/** The object store through the Globals form of the internal node reference. */
public class NodeReferenceJNIInternalTest {

    /**
     * Serializable so update can store it and the reads can fill a fresh Thing from the stored
     * form.
     */
    static class Thing implements Serializable {
        String name;
    }

    @Test
    public void storesObjectsAndLists() {
        GlobalsConnectionJNI connection = (GlobalsConnectionJNI) ConnectionContext.getConnection();
        connection.connect();
        NodeReferenceJNIInternal extent = new NonThreadSpecificSessionInternal(connection).createNodeReferenceInternal("ThingD");
        // Clears the node first so the object lands at id 1 and the list at 2 on every run.
        extent.kill();
        Thing lamp = new Thing();
        lamp.name = "lamp";
        extent.update(lamp);
        assertEquals("lamp", ((Thing) extent.getObjectById(1, new Thing())).name);
        // Returns the subscript it used: 2, the next after the object at 1.
        assertEquals(2, extent.setNextSubNodeAsList("a,b", ','));
        Query query = extent.createQuery();
        query.prepare("");
        assertEquals("lamp", ((Thing) query.next(new Thing())).name);
        assertEquals(Arrays.asList("a", "b"), query.next(null));
        assertNull(query.next(null));
        query.close();
        // Points the reference at the list sub-node so it can be read back joined with a different
        // delimiter.
        extent.appendSubscript(2);
        assertEquals("a|b", extent.getDelimitedStringFromList('|'));
        extent.setSubscript(1, 1);
        assertEquals("lamp", ((Thing) extent.getCurrentObject(new Thing())).name);
        try {
            // Updating an id that was never stored is expected to throw.
            extent.updateObject(9, lamp);
            fail();
        } catch (GlobalsException e) {
            // never stored
        }
        connection.close();
    }
}
