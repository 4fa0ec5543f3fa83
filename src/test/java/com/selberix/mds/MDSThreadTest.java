/*
 * Checks lock contention between thread-specific sessions. After the factory is switched to
 * threaded sessions, the test holds locks on Person(1) while tryLock opens a second session on a
 * separate thread, asks for a lock there and reports "locked" or "refused". It also stores two
 * objects of class Book and checks that a non-thread-specific session cannot start while a
 * thread-specific one exists.
 */
package com.selberix.mds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selberix.mds.internal.MDSNodeReferenceInternal;
import com.selberix.mds.jni.MDSSessionJNI;
import com.selberix.mds.jni.MDSSessionJNIThread;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;

/** Thread-specific MDS sessions: locks contend between the sessions of two threads. */
public class MDSThreadTest {

    private static String tryLock(final boolean shared) throws Exception {
        // A fresh single-thread executor makes the attempt come from a different thread, with its
        // own session.
        ExecutorService other = Executors.newSingleThreadExecutor();
        try {
            return other.submit(new Callable<String>() {
                public String call() throws Exception {
                    MDSSessionJNI session = MDSSessionFactory.createJNISession();
                    session.start("user", "secret");
                    MDSNodeReference node = session.createNodeReference("Person");
                    node.addSubscript(1);
                    try {
                        node.acquireLock(shared, true, 1);
                        return "locked";
                    } catch (MDSLockException e) {
                        return "refused";
                    } finally {
                        // Ending the session in finally releases whatever lock it got before the
                        // next attempt.
                        session.end();
                    }
                }
            }).get();
        } finally {
            other.shutdown();
        }
    }

    @Test
    public void locksAgainstAnotherSession() throws Exception {
        MDSSessionFactory.setSessionTypeThreaded();
        MDSSessionJNI session = MDSSessionFactory.createJNISession();
        assertTrue(session instanceof MDSSessionJNIThread);
        session.start("user", "secret");
        MDSNodeReference node = session.createNodeReference("Person");
        node.addSubscript(1);
        // An exclusive lock held here refuses the other thread's exclusive request; a shared one
        // admits its shared request but still refuses its exclusive one.
        node.acquireLock(false, true);
        assertEquals("refused", tryLock(false));
        node.releaseLock(false, true);
        assertEquals("locked", tryLock(false));
        node.acquireLock(true, true, 1);
        assertEquals("locked", tryLock(true));
        assertEquals("refused", tryLock(false));
        // releaseAllLocks drops the shared lock without naming the node.
        session.releaseAllLocks();
        assertEquals("locked", tryLock(false));
        MDSNodeReferenceInternal books = session.createClassInternal("Book").createNodeReferenceInternal();
        books.update("first");
        books.update("second");
        assertEquals("second", books.getObject(2, null));
        try {
            MDSSessionFactory.createJNINonThreadSession().start("user", "secret");
            fail();
        } catch (MDSSessionException e) {
            assertEquals("Cannot start non-thread-specific MDS session, thread-specific session already exists", e.getMessage());
        }
        session.end();
    }
}
