/*
 * Snapshots the global names of the connection's namespace as subscripts of a private node, and
 * answers every name query by walking that node. refresh rebuilds the snapshot from whatever
 * namespace is current at the call, and close kills and releases the private node.
 */
package com.selberix.globals.internal;

import com.selberix.globals.GlobalsDirectory;

/**
 * The global names of the connection's namespace, merged into a private global of this directory's own and
 * walked there.
 */
class GlobalsDirectoryJNI implements GlobalsDirectory {

    /**
     * Shared by all directories in the JVM, so each gets its own private global name:
     * GlobalsDirectory1, GlobalsDirectory2 and so on.
     */
    private static final java.util.concurrent.atomic.AtomicLong __count = new java.util.concurrent.atomic.AtomicLong();

    private GlobalsConnectionJNI __connection;

    private PrivateNodeReferenceJNI __directory;

    /**
     * Cursor for the no-argument walks, shared by the forward and backward calls; it starts empty,
     * so the first nextGlobalName returns the first name.
     */
    private String __current = "";

    GlobalsDirectoryJNI(GlobalsConnectionJNI connection) {
        __connection = connection;
        __directory = new PrivateNodeReferenceJNI(connection.impl(), "GlobalsDirectory" + __count.incrementAndGet());
        refresh();
    }

    public String nextGlobalName() {
        __current = nextGlobalName(__current);
        return __current;
    }

    public String nextGlobalName(String previous) {
        return __directory.nextSubscript(previous);
    }

    public String previousGlobalName() {
        __current = previousGlobalName(__current);
        return __current;
    }

    public String previousGlobalName(String subsequent) {
        return __directory.previousSubscript(subsequent);
    }

    public void refresh() {
        // The snapshot is emptied first, so it then holds only what this merge adds.
        __directory.kill();
        __directory.mergeGlobalsDirectory(__connection.getNamespace());
    }

    public void close() {
        __directory.kill();
        __directory.close();
    }
}
