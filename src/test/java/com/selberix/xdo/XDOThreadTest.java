/*
 * Checks that an object opened with a lock on one thread's connection cannot be opened through
 * another thread's connection until the lock is released. A thread-bound native session is started
 * first, and while it exists a non-thread-specific connection must be refused. The test thread
 * then saves a Sample.Person and opens it by id. A single worker thread tries to open the same id
 * through a fresh connection of its own, once before and once after the test thread releases its
 * object. Teardown runs in reverse: worker, connection, then session.
 */
package com.selberix.xdo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.selberix.mds.MDSSessionFactory;
import com.selberix.mds.jni.MDSSessionJNI;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;

/** Thread-specific XDO connections: an object opened with a lock is refused to another thread's connection. */
public class XDOThreadTest {

    /**
     * Each call gets a new connection from the factory, so the worker's calls never share the test
     * thread's connection.
     */
    private static DatabaseConnection open() throws Exception {
        DatabaseConnection connection = DatabaseConnectionFactory.createDatabaseConnection();
        connection.connect("localhost[1972]:USER", "", "user");
        return connection;
    }

    @Test
    public void locksObjectsAgainstOtherConnections() throws Exception {
        MDSSessionJNI session = MDSSessionFactory.createJNIThreadSession();
        session.start("user", "secret");
        // The expected message shows that the session started just above already counts as a
        // thread-specific connection, so the session must be started before this step.
        try {
            DatabaseConnectionFactory.createNonThreadDatabaseConnection().connect("localhost[1972]:USER", "", "user");
            fail();
        } catch (XDOException e) {
            assertEquals("Cannot open non-thread-specific XDO database connection, thread-specific connection already exists", e.getMessage());
        }
        DatabaseConnection mine = open();
        DynamicObject person = mine.createNew("Sample.Person");
        person.set("Name", "Ann");
        person.save();
        // The id is kept in a final local so that the anonymous Callable, running on the worker
        // thread, can open the same object.
        final String id = person.getId();
        DynamicObject locked = mine.openId("Sample.Person", id, 4, 1);
        Callable<String> other = new Callable<String>() {
            public String call() throws Exception {
                DatabaseConnection theirs = open();
                // Any XDOException from openId becomes "refused", so both checks compare strings;
                // the finally block disconnects the worker's connection whether or not the open
                // succeeded.
                try {
                    return theirs.openId("Sample.Person", id, 4, 1).getString("Name");
                } catch (XDOException e) {
                    return "refused";
                } finally {
                    theirs.disconnect();
                }
            }
        };
        ExecutorService thread = Executors.newSingleThreadExecutor();
        // get() blocks until the worker has finished, so this attempt is made while locked is
        // still held.
        assertEquals("refused", thread.submit(other).get());
        // Releasing locked before the second submission is what lets the worker read back the name
        // "Ann" saved earlier.
        locked.cleanup();
        assertEquals("Ann", thread.submit(other).get());
        thread.shutdown();
        mine.disconnect();
        session.end();
    }
}
