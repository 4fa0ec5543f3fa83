package com.selberix.mds.internal;

import com.selberix.mds.MDSSession;
import com.selberix.mds.MDSSessionException;

/**
 * Internal interface
 */
public interface MDSSessionInternal extends MDSSession {

    /**
     * Internal - do not use.
     * @return MDSNodeReferenceInternal
     */
    public MDSNodeReferenceInternal createNodeReferenceInternal();

    /**
     * Internal - do not use.
     * @param extent String
     * @return MDSNodeReferenceInternal
     */
    public MDSNodeReferenceInternal createNodeReferenceInternal(String extent);

    /**
     * Internal - do not use.
     * @param clazz String
     * @return MDSClassInternal
     */
    public MDSClassInternal createClassInternal(String clazz);

    /**
     * Set custom I/O streams for object serialization.
     * @param mdsois MDSObjectInputStream
     * @param mdsoos MDSObjectOutputStream
     * @throws MDSSessionException if fail
     */
    public void setObjectStreams(MDSObjectInputStream mdsois,
                                 MDSObjectOutputStream mdsoos)
            throws MDSSessionException;
}
