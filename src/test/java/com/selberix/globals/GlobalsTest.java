/*
 * Exercises the Globals API over a live connection in namespace USER. Before each test, ^Count is
 * killed and ^Person is rebuilt as ^Person(1)="Ann", ^Person(2)="Bob", ^Person(10,"x")=5 and
 * ^Person("a")=3.5. After each test, the connection rolls back and closes. The tests cover node
 * values, collation-order walks, value lists, global directories, nested transactions, the impl
 * facades, and the errors for bad arguments and closed objects.
 */
package com.selberix.globals;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selberix.globals.impl.ConnectionImpl;
import com.selberix.globals.impl.GlobalsDirectoryImpl;
import com.selberix.globals.impl.NodeReferenceImpl;
import com.selberix.globals.impl.ValueListImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The Globals API in the non-thread-specific model, from ConnectionContext.getConnection(). */
public class GlobalsTest {

    private Connection connection;
    /**
     * Made in setup for ^Person with no subscripts held; some tests append subscripts to it.
     */
    private NodeReference person;

    @Before
    public void connect() {
        connection = ConnectionContext.getConnection();
        connection.connect();
        connection.setNamespace("USER");
        person = connection.createNodeReference("Person");
        // Killing first makes the fixture independent of what earlier runs left behind.
        person.kill();
        // With ^Count empty, its first increment starts from nothing.
        connection.createNodeReference("Count").kill();
        person.set("Ann", 1);
        person.set("Bob", 2);
        // Value first: this stores 5 at ^Person(10,"x"), leaving ^Person(10) itself without a
        // value.
        person.set(5, 10, "x");
        person.set(3.5, "a");
    }

    @After
    public void close() {
        connection.rollback();
        connection.close();
    }

    /**
     * Collects the subscripts one level below the node's held ones, starting from the empty string
     * and stopping when it comes back; backwards yields the reverse order.
     */
    private static List<String> walk(NodeReference node, boolean backwards) {
        List<String> seen = new ArrayList<String>();
        String s = "";
        while (!(s = backwards ? node.previousSubscript(s) : node.nextSubscript(s)).equals("")) {
            seen.add(s);
        }
        return seen;
    }

    @Test
    public void connects() {
        assertTrue(connection.isConnected());
        connection.setNamespace("SAMPLES");
        assertEquals("SAMPLES", connection.getNamespace());
        // SAMPLES has no ^Person(1), since the fixture exists only in USER.
        assertFalse(connection.createNodeReference("Person").exists(1));
        connection.setNamespace("USER");
        connection.close();
        assertFalse(connection.isConnected());
        // A reference made on the open connection fails with NOT_CONNECTED once the connection is
        // closed.
        try {
            person.getString(1);
            fail();
        } catch (GlobalsException e) {
            assertEquals(GlobalsException.NOT_CONNECTED, e.getErrorCode());
        }
        // The URL names USER, so after reconnecting, the same reference sees the fixture again.
        connection.connect("localhost:1972/USER", "user", "secret");
        assertEquals("Ann", person.getString(1));
    }

    @Test
    public void storesNodeValues() {
        assertEquals("Ann", person.getString(1));
        assertEquals(3.5, person.getDouble("a"), 0);
        assertEquals(5, person.getInt(10, "x"));
        assertEquals(5L, person.getLong(10, "x"));
        person.set(new byte[]{1, 2, 3}, "bytes");
        assertArrayEquals(new byte[]{1, 2, 3}, person.getBytes("bytes"));
        person.set(7L, "long");
        // getObject returns the stored type: the long comes back as Long 7L, and ^Person(2) as the
        // String "Bob".
        assertEquals(7L, person.getObject("long"));
        assertEquals("Bob", person.getObject(2));
        ValueList list = connection.createList();
        list.append("a", 1);
        person.set(list, "list");
        ValueList back = person.getList("list");
        assertEquals("a", back.getNextString());
        assertEquals(1, back.getNextInt());
        // ^Person(3) was never set, yet getList returns null here, whereas getInt(3) below throws
        // UndefinedException.
        assertNull(person.getList(3));
        // 9007199254740993 is 2^53+1, the first long a double cannot hold exactly. These lines
        // check that it is stored and incremented as an integer: 9007199254740993 + 1 =
        // 9007199254740994.
        person.set(9007199254740993L, "big");
        assertEquals(9007199254740993L, person.getLong("big"));
        assertEquals(9007199254740994L, person.increment(1, "big"));
        person.set(2.5, "half");
        // On a double value, increment adds as a double: 2.5 + 1 = 3.5.
        person.increment(1, "half");
        assertEquals(3.5, person.getDouble("half"), 0);
        // With subscript 1 held, the no-argument getString reads ^Person(1).
        person.appendSubscript(1);
        assertEquals("Ann", person.getString());
        person.setSubscript(1, 9007199254740993L);
        assertEquals(9007199254740993L, person.getLongSubscript(1));
        try {
            person.getInt(3);
            fail();
        } catch (UndefinedException e) {
            // the node is undefined
        }
    }

    @Test
    public void killsAndTestsNodes() {
        // ^Person(10) has no value but has the subnode "x", so exists is false and hasSubnodes is
        // true; ^Person(1) is the reverse.
        assertFalse(person.exists(10));
        assertTrue(person.hasSubnodes(10));
        assertTrue(person.exists(1));
        assertFalse(person.hasSubnodes(1));
        person.kill(2);
        assertFalse(person.exists(2));
        // killNode removes only the node's own value, so ^Person(10,"x") survives until kill(10)
        // removes the subtree.
        person.killNode(10);
        assertTrue(person.hasSubnodes(10));
        person.kill(10);
        assertFalse(person.hasSubnodes(10));
        NodeReference count = connection.createNodeReference("Count");
        // ^Count was killed in setup, so increment adds to 0: 0+2=2, then 2+2=4.
        assertEquals(2, count.increment(2));
        assertEquals(4, count.increment(2));
    }

    @Test
    public void walksSubscriptsInCollationOrder() {
        // Numbers collate by value before strings, so 10 follows 2 instead of falling between 1
        // and 2 as text would.
        assertEquals(Arrays.asList("1", "2", "10", "a"), walk(person, false));
        assertEquals(Arrays.asList("a", "10", "2", "1"), walk(person, true));
        // Holding subscript 10, the walk moves down to ^Person(10,*), which has only "x".
        person.appendSubscript(10);
        assertEquals(Arrays.asList("x"), walk(person, false));
        assertEquals(1, person.getSubscriptCount());
        person.setSubscript(1, "a");
        assertEquals("a", person.getStringSubscript(1));
        // An int subscript is numeric again: getObjectSubscript must equal the Integer 2, and the
        // reference now reads ^Person(2).
        person.setSubscript(1, 2);
        assertEquals(2, person.getIntSubscript(1));
        assertEquals(2, person.getObjectSubscript(1));
        assertEquals("Bob", person.getString());
    }

    @Test
    public void readsValueLists() {
        ValueList list = connection.createList();
        list.append("a");
        list.append(1);
        list.append(2L);
        list.append(3.5);
        list.append(new byte[]{9});
        // One element per append, read back in order by the matching typed getters.
        assertEquals(5, list.length());
        assertEquals("a", list.getNextString());
        assertEquals(1, list.getNextInt());
        assertEquals(2L, list.getNextLong());
        assertEquals(3.5, list.getNextDouble(), 0);
        assertArrayEquals(new byte[]{9}, list.getNextBytes());
        // After rewinding and skipping one element, getAll starts at the int. Only the first three
        // results are compared, because the byte array at the end compares by identity.
        list.resetToFirst();
        list.skipNext(1);
        Object[] rest = list.getAll();
        assertEquals(Arrays.asList(1, 2L, 3.5), Arrays.asList(rest).subList(0, 3));
        // The test expects getAll to have moved the cursor past the end, so the next read throws
        // UndefinedException.
        try {
            list.getNextInt();
            fail();
        } catch (UndefinedException e) {
            // past the end
        }
        list.clear();
        assertEquals(0, list.length());
        list.close();
    }

    @Test
    public void listsGlobalNames() {
        // Gives ^Count a value so that it appears in the directory, just before ^Person.
        connection.createNodeReference("Count").set(1);
        GlobalsDirectory directory = connection.createGlobalsDirectory();
        List<String> names = new ArrayList<String>();
        String name;
        while (!(name = directory.nextGlobalName()).equals("")) names.add(name);
        assertTrue(names.indexOf("Count") >= 0 && names.indexOf("Count") + 1 == names.indexOf("Person"));
        assertEquals("Count", directory.previousGlobalName("Person"));
        // ^Zoo is created after the directory's snapshot, so it appears only after refresh.
        connection.createNodeReference("Zoo").set(1);
        directory.refresh();
        // Each directory holds the namespace that was current at creation or refresh, so other
        // keeps listing OTHER's names after the switch back to USER.
        connection.setNamespace("OTHER");
        connection.createNodeReference("Zulu").set(1);
        GlobalsDirectory other = connection.createGlobalsDirectory();
        connection.setNamespace("USER");
        // A backward walk from the empty string gives the last name, and a forward walk from it
        // gives the first.
        assertEquals("Zoo", directory.previousGlobalName(""));
        assertEquals("Zulu", other.nextGlobalName(""));
        connection.createNodeReference("Zoo").kill();
        directory.close();
    }

    @Test
    public void rollsBackTransactions() {
        connection.startTransaction();
        person.set("Carl", 3);
        connection.rollback();
        assertFalse(person.exists(3));
        connection.startTransaction();
        person.set("Carl", 3);
        // Starting a nested transaction raises the level to 2. rollback(1) undoes only the inner
        // level, dropping ^Person(4), while ^Person(3) waits for the commit that brings the level
        // to 0.
        connection.startTransaction();
        assertEquals(2, connection.transactionLevel());
        person.set("Dora", 4);
        connection.rollback(1);
        assertEquals(1, connection.transactionLevel());
        assertFalse(person.exists(4));
        connection.commit();
        assertEquals(0, connection.transactionLevel());
        assertEquals("Carl", person.getString(3));
        person.set(1, "sub", 1);
        person.set(2, "sub", 2);
        connection.startTransaction();
        // Killed inside the transaction; the asserts below expect the rollback to restore both
        // subnodes.
        person.kill("sub");
        NodeReference count = connection.createNodeReference("Count");
        long id = count.increment(1);
        GlobalsDirectory directory = connection.createGlobalsDirectory();
        connection.rollback();
        assertEquals(1, person.getInt("sub", 1));
        assertEquals(2, person.getInt("sub", 2));
        // The rollback leaves the increment in place, so the next one returns id+1 rather than id.
        assertEquals(id + 1, count.increment(1));
        // A directory created inside the rolled-back transaction still lists Person right after
        // Count.
        assertEquals("Person", directory.nextGlobalName("Count"));
    }

    @Test
    public void facadesMatchTheirConnection() {
        // The impl classes take no connection argument yet act on the same session: the facade
        // reports connected, and a transaction it starts shows as level 1 on connection.
        Connection facade = new ConnectionImpl();
        assertTrue(facade.isConnected());
        NodeReference node = new NodeReferenceImpl("Person");
        assertEquals("Ann", node.getString(1));
        assertEquals(walk(person, false), walk(node, false));
        ValueList list = new ValueListImpl();
        list.append("z");
        node.set(list, "list");
        assertEquals("z", node.getList("list").getNextString());
        ValueList reused = new ValueListImpl();
        // getList with a supplied list returns a list equal to the one passed in and fills it from
        // the node.
        assertEquals(reused, node.getList(reused, "list"));
        assertEquals("z", reused.getNextString());
        GlobalsDirectory directory = new GlobalsDirectoryImpl();
        assertEquals("Person", directory.nextGlobalName("Count"));
        facade.startTransaction();
        assertEquals(1, connection.transactionLevel());
        facade.rollback();
    }

    @Test
    public void refusesHarmlessMistakes() {
        try {
            person.setName(null);
            fail();
        } catch (GlobalsException e) {
            assertEquals(GlobalsException.REQUIRED_PARAMETER_NULL, e.getErrorCode());
        }
        try {
            // A null among the subscripts is refused with its own message.
            person.getString(1, null);
            fail();
        } catch (GlobalsException e) {
            assertEquals("Subscript cannot be null", e.getMessage());
        }
        try {
            // person holds no subscripts here, so position 2 is out of range.
            person.setSubscript(2, 1);
            fail();
        } catch (GlobalsException e) {
            assertEquals("Subscript number out of range", e.getMessage());
        }
        try {
            person.acquireLock(99, 103, 1);
            fail();
        } catch (GlobalsException e) {
            assertEquals("Invalid lock type option: 99", e.getMessage());
        }
        // The refused calls leave the reference's held subscripts untouched, so the count stays 0.
        assertEquals(0, person.getSubscriptCount());
        NodeReference closed = connection.createNodeReference("Person");
        closed.close();
        ValueList list = connection.createList();
        list.close();
        GlobalsDirectory directory = connection.createGlobalsDirectory();
        directory.close();
        // A closed node reference, list and directory each throw a GlobalsException ending in " is
        // closed" on their next use.
        for (Runnable call : new Runnable[]{() -> closed.getString(1), list::getNextString, directory::nextGlobalName}) {
            try {
                call.run();
                fail();
            } catch (GlobalsException e) {
                assertTrue(e.getMessage(), e.getMessage().endsWith(" is closed"));
            }
        }
    }
}
