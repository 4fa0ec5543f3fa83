package com.selberix.mds.internal;

import com.selberix.mds.MDSException;

/**
 * The methods imply this order: prepare, then next. updateCurrent, deleteCurrent and currentId act
 * on the row from the last next. Call cleanup when done.
 */
public interface MDSQuery {

    /**
     * Prepares the query
     * @param args String
     * @throws MDSException if fail
     */
    public void prepare(String args) throws MDSException;

    /**
     * Reads next row or rows from the prepared query. Assigns result to an array, a vector
     * or a single object.
     * @param storeObj Object
     * @return Object
     * @throws MDSException if fail
     */
    public Object next(Object storeObj) throws MDSException;

    /**
     * Updates the current object as invoked by the next()
     * @param object Object
     * @throws MDSException if fail
     */
    public void updateCurrent(Object object) throws MDSException;

    /**
     * Removes the current object indicated by previous next()
     * @throws MDSException if fail
     */
    public void deleteCurrent() throws MDSException;

    /**
     * Returns id of the node that indicated by previous next()
     * @return long
     * @throws MDSException if fail
     */
    public long currentId() throws MDSException;

    /**
     * Returns name of the index that was used if the query was constructed using indexed properties
     * @return String
     * @throws MDSException if fail
     */
    public String getIndexNameUsed() throws MDSException;

    /**
     * Cleans up after the query has completed
     * @throws MDSException if fail
     */
    public void cleanup() throws MDSException;

}
