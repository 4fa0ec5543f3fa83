/*
 * Exercises a non-thread-specific JNI session: node values and their types, ordered traversal,
 * lists, server routine calls, JDBC access, class extents and type infos, and nested transactions.
 * Before each test, start() logs into namespace USER and rebuilds global Person, leaving person at
 * the root with Person(1)="Ann", Person(2)="Bob", Person("a")=3.5 and Person(10,"x")=5, while
 * Person(10) holds no value of its own. After each test, end() rolls back and ends the session.
 */
package com.selberix.mds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selberix.mds.internal.MDSClassInternal;
import com.selberix.mds.internal.MDSTypeInfo;
import com.selberix.mds.internal.MDSTypes;
import com.selberix.mds.jni.MDSSessionJNI;
import com.selberix.mds.jni.MDSSessionJNINonThread;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The MDS API on a non-thread-specific session from MDSSessionFactory. */
public class MDSSessionTest {

    private MDSSessionJNI session;
    /**
     * Moved about by setSubscript, addSubscript and setSubscriptCount; every test receives it at
     * the root of Person.
     */
    private MDSNodeReference person;

    @Before
    public void start() throws Exception {
        session = MDSSessionFactory.createJNISession();
        session.start("user", "secret", "USER");
        person = session.createNodeReference("Person");
        // Killing the whole global keeps data left by an earlier test out of the counts and orders
        // asserted below.
        person.kill();
        for (Object[] node : new Object[][]{{1, "Ann"}, {2, "Bob"}, {10, null}, {"a", null}}) {
            // Each entry sets the single subscript anew; a null value only positions the
            // reference, so Person(10) and Person("a") get no value here.
            person.setSubscriptCount(0);
            if (node[0] instanceof Integer) person.addSubscript((Integer) node[0]); else person.addSubscript((String) node[0]);
            if (node[1] != null) person.set((String) node[1]);
        }
        // The reference still points at Person("a") from the last loop turn, so 3.5 lands there.
        person.set(3.5);
        // Replacing subscript 1 and appending "x" reaches Person(10,"x"), which gives Person(10) a
        // descendant but no value of its own.
        person.setSubscript(1, 10);
        person.addSubscript("x");
        person.set(5);
        person.setSubscriptCount(0);
    }

    @After
    public void end() throws Exception {
        // Rolls back any transaction a test left open before the session ends.
        session.rollback();
        session.end();
    }

    @Test
    public void startsSessions() throws Exception {
        assertTrue(session instanceof MDSSessionJNINonThread);
        MDSSessionJNI fresh = MDSSessionFactory.createJNISession();
        // An unconnected session gives null for a node reference, fails list creation with
        // NOT_CONNECTED and fails routine calls with code 401.
        assertNull(fresh.createNodeReference());
        try {
            fresh.createList();
            fail();
        } catch (MDSException e) {
            assertEquals(MDSException.NOT_CONNECTED, e.getErrorCode());
        }
        try {
            fresh.callFunction("getClassGlobalName", "%SYS.LCBINDSRV", new String[]{"User.Person"});
            fail();
        } catch (MDSSessionException e) {
            assertEquals(401, e.getErrorCode());
        }
        // The same global reads as undefined in SAMPLES and as Ann in USER, so each namespace
        // keeps its own data.
        fresh.connect("SAMPLES", "user", "secret");
        assertEquals(0, fresh.createNodeReference("Person").data());
        fresh.setNamespace("USER");
        MDSNodeReference ann = fresh.createNodeReference("Person");
        ann.addSubscript(1);
        assertEquals("Ann", ann.getString());
        // Restarting the session in SAMPLES leaves the existing reference reading Ann, so a
        // reference keeps the namespace it was created in.
        fresh.start("user", "secret", "SAMPLES");
        assertEquals("Ann", ann.getString());
        ann.cleanup();
        try {
            ann.getString();
            fail();
        } catch (MDSException e) {
            assertEquals("Node reference is closed", e.getMessage());
        }
        // getCurrentMs counts milliseconds, so a 20 ms sleep advances it by at least 20.
        int before = MDSSessionJNI.getCurrentMs();
        Thread.sleep(20);
        assertTrue(MDSSessionJNI.getCurrentMs() - before >= 20);
    }

    @Test
    public void storesNodeValues() throws Exception {
        // At the root, with no subscript, the step forward reports an empty subscript.
        assertEquals("", person.nextSubscriptAndValue().subscript());
        person.addSubscript(1);
        assertEquals("Ann", person.getString());
        // A default applies only when the node is undefined; Person(1) holds Ann, so the default
        // is ignored.
        assertEquals("Ann", person.getString("none"));
        // Person(3) was never set, so each getter with a default returns that default, and the
        // plain getInt throws MDSUndefinedException.
        person.setSubscript(1, 3);
        assertEquals(7, person.getInt(7));
        assertEquals("none", person.getString("none"));
        assertEquals(2.5, person.getDouble(2.5), 0);
        try {
            person.getInt();
            fail();
        } catch (MDSUndefinedException e) {
            // undefined
        }
        // data() reports 0 for neither value nor descendants, 1 for a value only and 10 for
        // descendants only, as the checks on Person(3), Person("a") and Person(10) show.
        assertEquals(0, person.data());
        person.set(9L);
        assertEquals(9L, person.getLong());
        // increment returns the new value: 9 plus 1 is 10, then 10 plus 5 is 15.
        assertEquals(10, person.increment());
        assertEquals(15, person.increment(5));
        person.set(new byte[]{4, 2});
        assertArrayEquals(new byte[]{4, 2}, person.getBytes());
        // Person(10) has only the descendant ("x"), hence 10; subscriptType tells an integer
        // subscript from a string one.
        person.setSubscript(1, 10);
        assertEquals(10, person.data());
        assertEquals(MDSValue.INT_TYPE, person.subscriptType(1));
        person.setSubscript(1, "a");
        assertEquals(1, person.data());
        assertEquals(MDSValue.STRING_TYPE, person.subscriptType(1));
        assertEquals(3.5, person.getDouble(), 0);
        // From the empty subscript, next gives the first sibling, 1 with Ann, and previous gives
        // the last, "a" with 3.5, each with its stored value type.
        person.setSubscript(1, "");
        MDSSubscriptAndValue first = person.nextSubscriptAndValue();
        assertEquals("1", first.subscript());
        assertEquals(MDSValue.STRING_TYPE, first.value().type());
        assertEquals("Ann", first.value().getString());
        MDSSubscriptAndValue last = person.previousSubscriptAndValue();
        assertEquals("a", last.subscript());
        assertEquals(MDSValue.DOUBLE_TYPE, last.value().type());
        assertEquals(3.5, last.value().getDouble(), 0);
        person.setSubscript(1, 10);
        person.addSubscript("x");
        assertEquals(MDSValue.INT_TYPE, person.get().type());
        // Killing Person(10,"x") leaves Person(10) without descendants, so its data drops from 10
        // to 0.
        person.kill();
        person.setSubscriptCount(1);
        assertEquals(0, person.data());
        person.setSubscript(1, 2);
        // Person(2) held only Bob, so removing its value leaves nothing defined there.
        person.killNode();
        assertFalse(person.get().defined());
    }

    @Test
    public void iterates() throws Exception {
        // Subscripts come back in collation order: numbers ascend by value, so 10 follows 2, and
        // strings come after them.
        MDSIterator it = person.iterator();
        assertFalse(it.hasPrevious());
        List<String> seen = new ArrayList<String>();
        while (it.hasNext()) seen.add(it.nextSubscript());
        assertEquals(Arrays.asList("1", "2", "10", "a"), seen);
        // Past the last subscript, nextSubscript throws NoSuchElementException, and the same
        // iterator then walks backward from the end.
        try {
            it.nextSubscript();
            fail();
        } catch (NoSuchElementException e) {
            // at the end
        }
        seen.clear();
        while (it.hasPrevious()) seen.add(it.previousSubscript());
        assertEquals(Arrays.asList("a", "10", "2", "1"), seen);
        // next on a fresh iterator returns the value, and set and remove act on the node last
        // returned: Person(1) becomes Anna and Person(2) is deleted.
        MDSIterator values = person.iterator();
        assertEquals("Ann", values.next().getString());
        values.set("Anna");
        assertEquals("Bob", values.next().getString());
        values.remove();
        person.addSubscript(1);
        assertEquals("Anna", person.getString());
        person.setSubscript(1, 2);
        assertEquals(0, person.data());
    }

    @Test
    public void readsLists() throws Exception {
        MDSList list = session.createList();
        // Appends five elements of different types in one call; the typed getNext readers then
        // consume them in that order.
        list.append("a", 1, 2L, 3.5, new byte[]{7});
        assertEquals(5, list.length());
        assertEquals("a", list.getNextString());
        assertEquals(1, list.getNextInt());
        assertEquals(2L, list.getNextLong());
        assertEquals(3.5, list.getNextDouble(), 0);
        assertArrayEquals(new byte[]{7}, list.getNextBytes());
        // Rewinding and skipping three elements puts the cursor on the fourth, 3.5; getAll then
        // returns only what remains, the byte array.
        list.resetToFirst();
        list.skipNext(3);
        assertEquals(3.5, list.getNext());
        assertEquals(1, list.getAll().length);
        try {
            // A plain Object is refused with an MDSException naming its class.
            list.append(new Object());
            fail();
        } catch (MDSException e) {
            assertEquals("Type java.lang.Object cannot be appended to MDSList", e.getMessage());
        }
        person.addSubscript("list");
        // A list stored in a node reads back with its cursor on the first element.
        person.set(list);
        MDSList back = person.getList();
        assertEquals("a", back.getNextString());
        person.setSubscript(1, "none");
        try {
            person.getList();
            fail();
        } catch (MDSUndefinedException e) {
            // undefined
        }
        list.clear();
        assertEquals(0, list.length());
        try {
            list.getNextInt();
            fail();
        } catch (MDSUndefinedException e) {
            // empty
        }
        list.cleanup();
    }

    @Test
    public void callsServerRoutines() throws Exception {
        // callFunction takes the function, then the routine, then the arguments, and returns the
        // result as a string; calling stop twice shows that the routine keeps state between calls.
        assertEquals("^User.PersonD", session.callFunction("getClassGlobalName", "%SYS.LCBINDSRV", new String[]{"User.Person"}));
        assertEquals("started", session.callFunction("start", "%apiXEP", new String[]{"User.Person", "0", "0"}));
        assertEquals("stopped", session.callFunction("stop", "%apiXEP", new String[]{"User.Person"}));
        assertEquals("not started", session.callFunction("stop", "%apiXEP", new String[]{"User.Person"}));
        session.callProcedure("start", "%apiXEP", new String[]{"User.Person", "0", "0"});
        try {
            // A routine that does not exist surfaces as an MDSException whose message contains
            // NOROUTINE.
            session.callFunction("nothing", "%ZZ", new String[0]);
            fail();
        } catch (MDSException e) {
            assertTrue(e.getMessage().contains("NOROUTINE"));
        }
    }

    @Test
    public void givesAJdbcConnection() throws Exception {
        // The JDBC connection belongs to the session: ending the session closes it, and after
        // connect a new one is open.
        Connection connection = session.getJDBCConnection();
        Statement statement = connection.createStatement();
        statement.execute("CREATE TABLE Pet (id INT PRIMARY KEY, name VARCHAR(20))");
        statement.execute("INSERT INTO Pet VALUES (1, 'Rex'), (2, 'Tom')");
        ResultSet rows = statement.executeQuery("SELECT name FROM Pet ORDER BY id");
        rows.next();
        assertEquals("Rex", rows.getString(1));
        rows.next();
        assertEquals("Tom", rows.getString(1));
        session.end();
        assertTrue(connection.isClosed());
        session.connect("USER", "user", "secret");
        assertFalse(session.getJDBCConnection().isClosed());
    }

    @Test
    public void keepsClassExtents() throws Exception {
        // The class internal for Person works on the data global User.PersonD and the index global
        // User.PersonI, as the plain node references below show by seeing its changes.
        MDSClassInternal personClass = session.createClassInternal("Person");
        MDSNodeReference data = session.createNodeReference("User.PersonD");
        data.addSubscript(1);
        data.set("stored");
        MDSNodeReference index = session.createNodeReference("User.PersonI");
        // hasIndexes turns true only once User.PersonI holds data; waitForIndexing returns true
        // both before and after startIndexing.
        assertFalse(personClass.hasIndexes());
        assertTrue(personClass.waitForIndexing(1, 10));
        index.addSubscript("name");
        index.set(1);
        assertTrue(personClass.hasIndexes());
        personClass.startIndexing();
        assertTrue(personClass.waitForIndexing(1, 10));
        personClass.stopIndexing();
        // killExtent inside a transaction is undone by rollback, so the data of User.PersonD(1)
        // comes back as 1; outside a transaction it removes both the data and the index.
        session.startTransaction();
        personClass.killExtent();
        assertEquals(0, data.data());
        session.rollback();
        assertEquals(1, data.data());
        personClass.killExtent();
        assertEquals(0, data.data());
        assertFalse(personClass.hasIndexes());

        MDSTypeInfo info = new MDSTypeInfo("Person", MDSTypes.TYPE_OBJECT);
        info.fields = new MDSTypeInfo[]{new MDSTypeInfo("name", MDSTypes.TYPE_STRING)};
        // Stored type info is read back by loadTypeInfo and matches; after a field type is
        // changed, loading through a fresh class internal fails with "does not match".
        personClass.storeTypeInfo(info);
        MDSTypeInfo loaded = personClass.loadTypeInfo(info);
        assertTrue(loaded.matches(info));
        assertEquals("name", loaded.fields[0].name);
        info.fields[0].typeCode = MDSTypes.TYPE_INT;
        try {
            session.createClassInternal("Person").loadTypeInfo(info);
            fail();
        } catch (MDSException e) {
            assertTrue(e.getMessage().contains("does not match"));
        }
    }

    /** A type info with a part left out matches none that has it, either way round. */
    @Test
    public void typeInfosMissingAPartDoNotMatch() {
        // Five copies, each missing a different part: name, declared class, concrete class, the
        // field array, and one field.
        MDSTypeInfo[] partial = {typeInfo(), typeInfo(), typeInfo(), typeInfo(), typeInfo()};
        partial[0].name = null;
        partial[1].declaredClassName = null;
        partial[2].concreteClassName = null;
        partial[3].fields = null;
        partial[4].fields[0] = null;
        for (MDSTypeInfo info : partial) {
            assertFalse(info.matches(typeInfo()));
            assertFalse(typeInfo().matches(info));
        }
        assertTrue(typeInfo().matches(typeInfo()));
    }

    /**
     * Returns a new, fully filled type info on each call, so mutating one never changes the one it
     * is compared with.
     */
    private static MDSTypeInfo typeInfo() {
        MDSTypeInfo info = new MDSTypeInfo("Person", MDSTypes.TYPE_OBJECT);
        info.declaredClassName = "Person";
        info.concreteClassName = "Person";
        info.fields = new MDSTypeInfo[]{new MDSTypeInfo("name", MDSTypes.TYPE_STRING)};
        return info;
    }

    @Test
    public void rollsBackTransactions() throws Exception {
        // Person(3) gets Carl at transaction level 1 and Person(4) gets Dora at level 2.
        person.addSubscript(3);
        session.startTransaction();
        person.set("Carl");
        session.startTransaction();
        assertEquals(2, session.transactionLevel());
        person.setSubscript(1, 4);
        person.set("Dora");
        // rollback(1) undoes Dora only, and the commit that follows keeps Carl.
        session.rollback(1);
        assertEquals(0, person.data());
        session.commit();
        person.setSubscript(1, 3);
        assertEquals("Carl", person.getString());
        // A kill inside a transaction is undone by rollback, which also returns the level to 0.
        session.startTransaction();
        person.kill();
        session.rollback();
        assertEquals("Carl", person.getString());
        assertEquals(0, session.transactionLevel());
    }
}
