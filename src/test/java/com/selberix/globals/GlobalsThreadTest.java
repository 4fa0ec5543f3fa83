/*
 * Checks that, with the threading model set to thread-specific, ConnectionContext gives each
 * thread its own connection, and that node locks held by one connection keep out another. A
 * single-thread executor serves as the second thread, so every job handed to onOtherThread runs on
 * that one worker thread. tryLock runs a lock attempt there that may wait up to one second, and
 * reports "locked" or "refused". On success it releases at once, so a probe leaves nothing held.
 * The threading model is set in class setup, before any test asks for a connection.
 */
package com.selberix.globals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The thread-specific model: a connection per thread, and locks that contend between them. */
public class GlobalsThreadTest {

    /**
     * Codes passed unchanged to acquireLock, releaseLock and setOption; tests refer to them only
     * by these names.
     */
    private static final int EXCLUSIVE = 102, SHARED = 101, INCREMENTAL = 103, IMMEDIATE = 105, LOCK_TIMEOUT = 107;

    private static ExecutorService other;

    @BeforeClass
    public static void threadSpecific() {
        // Must come before the first getConnection call: givesEachThreadItsConnection shows that
        // switching the model after a thread-specific connection exists makes getConnection throw.
        ConnectionContext.setOption(ConnectionContext.THREADING_MODEL, ConnectionContext.THREADING_MODEL_THREAD_SPECIFIC);
        // One worker thread, so all jobs in both tests see the same second thread.
        other = Executors.newSingleThreadExecutor();
    }

    @AfterClass
    public static void stop() {
        // Lets a running job finish but accepts no new ones.
        other.shutdown();
    }

    private static <T> T onOtherThread(Callable<T> job) throws Exception {
        // Blocks until the job finishes; anything the job throws comes back wrapped in an
        // ExecutionException from get.
        return other.submit(job).get();
    }

    /** Tries to lock ^Person(1) from the other thread's connection, within one second. */
    private static String tryLock(final int type) throws Exception {
        return onOtherThread(new Callable<String>() {
            public String call() {
                Connection connection = ConnectionContext.getConnection();
                connection.connect();
                NodeReference node = connection.createNodeReference("Person");
                // With a timeout of 1, a contended acquireLock gives up after about a second,
                // which locksAgainstOtherConnections checks with a 900 ms lower bound.
                node.setOption(LOCK_TIMEOUT, 1);
                try {
                    node.acquireLock(type, INCREMENTAL, 1);
                    // Released at once so a successful probe leaves no lock behind for the next
                    // assertion.
                    node.releaseLock(type, IMMEDIATE, 1);
                    return "locked";
                } catch (LockException e) {
                    return "refused";
                }
            }
        });
    }

    @Test
    public void givesEachThreadItsConnection() throws Exception {
        Connection mine = ConnectionContext.getConnection();
        // Repeated calls on one thread return the identical object.
        assertSame(mine, ConnectionContext.getConnection());
        Connection theirs = onOtherThread(new Callable<Connection>() {
            public Connection call() {
                return ConnectionContext.getConnection();
            }
        });
        assertNotSame(mine, theirs);
        // A thread-specific connection already exists on this thread, so asking again under the
        // other model is expected to throw.
        ConnectionContext.setOption(ConnectionContext.THREADING_MODEL, ConnectionContext.THREADING_MODEL_NON_THREAD_SPECIFIC);
        try {
            ConnectionContext.getConnection();
            fail();
        } catch (GlobalsException e) {
            assertEquals("Cannot start non-thread-specific connection, thread-specific connection already exists", e.getMessage());
        } finally {
            // Restores the model in finally so the other test still runs thread-specific, whether
            // or not the assertions passed.
            ConnectionContext.setOption(ConnectionContext.THREADING_MODEL, ConnectionContext.THREADING_MODEL_THREAD_SPECIFIC);
        }
    }

    @Test
    public void locksAgainstOtherConnections() throws Exception {
        Connection connection = ConnectionContext.getConnection();
        connection.connect();
        NodeReference node = connection.createNodeReference("Person");
        // Holds an exclusive lock on the node from this thread's connection while the other thread
        // probes it.
        node.acquireLock(EXCLUSIVE, INCREMENTAL, 1);
        long start = System.currentTimeMillis();
        assertEquals("refused", tryLock(EXCLUSIVE));
        // The refusal must come only after the one-second timeout, not at once; 900 ms leaves
        // slack for timer resolution.
        assertTrue(System.currentTimeMillis() - start >= 900);
        node.releaseLock(EXCLUSIVE, IMMEDIATE, 1);
        assertEquals("locked", tryLock(EXCLUSIVE));

        // A shared lock lets another shared lock through but still keeps out an exclusive one.
        node.acquireLock(SHARED, INCREMENTAL, 1);
        assertEquals("locked", tryLock(SHARED));
        assertEquals("refused", tryLock(EXCLUSIVE));
        // releaseAllLocks drops the shared lock without naming the node.
        connection.releaseAllLocks();
        assertEquals("locked", tryLock(EXCLUSIVE));

        // Inside a transaction, the test expects the exclusive lock to keep refusing the other
        // connection after the release call and to free it only at commit.
        connection.startTransaction();
        node.acquireLock(EXCLUSIVE, INCREMENTAL, 1);
        node.releaseLock(EXCLUSIVE, 106, 1);
        assertEquals("refused", tryLock(EXCLUSIVE));
        connection.commit();
        assertEquals("locked", tryLock(EXCLUSIVE));
    }
}
