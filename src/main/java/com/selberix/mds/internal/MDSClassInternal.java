package com.selberix.mds.internal;

import com.selberix.mds.MDSException;

/**
 * Internal interface - reserved
 */
public interface MDSClassInternal {

    /**
     * Internal - do not use
     * @return MDSNodeReferenceInternal
     * @throws MDSException if fail
     */
    public MDSNodeReferenceInternal createNodeReferenceInternal() throws MDSException;

    /**
     * Internal - do not use
     * @throws MDSException if fail
     */
    public void startIndexing() throws MDSException;

    /**
     * Internal - do not use
     * @throws MDSException if fail
     */
    public void stopIndexing() throws MDSException;

    /**
     * Internal - do not use
     * @param timeout int
     * @param cursorPointer long
     * @return boolean
     * @throws MDSException if fail
     */
    public boolean waitForIndexing(int timeout, long cursorPointer) throws MDSException;

    /**
     * Internal - do not use
     * @throws MDSException if fail
     */
    public void killExtent() throws MDSException;

    /**
     * Internal - do not use
     * @return boolean
     * @throws MDSException if fail
     */
    public boolean hasIndexes() throws MDSException;

    /**
     * Internal - do not use
     * @param ti MDSTypeInfo
     * @throws MDSException if fail
     */
    public void setTypeInfo (MDSTypeInfo ti) throws MDSException;

    /**
     * Internal - do not use
     * @param typeInfo MDSTypeInfo
     * @throws MDSException if fail
     */
    public void storeTypeInfo (MDSTypeInfo typeInfo) throws MDSException;

    /**
     * Internal - do not use
     * @param typeInfo MDSTypeInfo
     * @return MDSTypeInfo
     * @throws MDSException if fail
     */
    public MDSTypeInfo loadTypeInfo (MDSTypeInfo typeInfo) throws MDSException;
}
