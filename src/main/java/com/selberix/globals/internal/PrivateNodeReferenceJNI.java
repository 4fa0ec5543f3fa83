/*
 * Node reference that runs its own native initImpl on the new handle after the inherited
 * connection-and-name setup, and forwards directory paths to native code.
 */
package com.selberix.globals.internal;

public class PrivateNodeReferenceJNI extends NodeReferenceJNI {
    PrivateNodeReferenceJNI(long connectionImpl, String name) {
        super(connectionImpl, name);
        initImpl(__impl);
    }

    void mergeGlobalsDirectory(String path) {
        mergeGlobalsDirectoryImpl(__impl, path);
    }

    native void mergeGlobalsDirectoryImpl(long impl, String path);

    @Override
    native void initImpl(long impl);
}
