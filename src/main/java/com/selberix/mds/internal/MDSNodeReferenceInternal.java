package com.selberix.mds.internal;

import com.selberix.mds.MDSException;
import com.selberix.mds.MDSNodeReference;

/**
 * Internal - reserved.
 */
public interface MDSNodeReferenceInternal extends MDSNodeReference {

    /**
    * Store a list as a collection substructure in the node
    * @param list a list as a string with list elements delimited with delimiter
    * @param delimiter the list element delimiter
    * @return id of the newly created sub-node
    * @throws MDSException if fail
    */
    public long setNextSubNodeAsList(String list, char delimiter) throws MDSException;


    /**
    * Store a list as a collection substructure in the node.
    * Syntactic sugar for the above, with the default delimiter.
    * @param list a list as a string with default list element delimiter
    * @return id of the newly created sub-node
    * @throws MDSException if fail
    */
    public long setNextSubNodeAsList(String list) throws MDSException;

    /**
    * Store a list as a collection substructure in the node.
    * Syntactic sugar for the above, using an array as a list.
    * @param list an array that is to be a list
    * @return id of the newly created sub-node
    * @throws MDSException if fail
    */
    public long setNextSubNodeAsList(String[] list) throws MDSException;

    /**
    * Store a list as a collection substructure in the node.
    * Syntactic sugar for the above, using a list object.
    * @param list a list as an object that is of type List or AbstractCollection.
    * @return id of the newly created sub-node
    * @throws MDSException if fail
    */
    public long setNextSubNodeAsList(Object list) throws MDSException;

    /**
    * Store a list of lists as a collection substructure in the node
    * @param list as an array of lists that are of type List or AbstractCollection.
    * @return ids of the newly created sub-nodes
    * @throws MDSException if fail
    */
    public long[] setNextSubNodeAsList(Object[] list) throws MDSException;

    /**
     * Internal - do not use.
     * Save an object to the extent this node is part of
     * @param o Object to save
     * @throws MDSException if fail
     */
    public void update(Object o) throws MDSException;

    /**
     * Get the value of a sub-node
     * @param id id of the sub-node
     * @param value Object to populate
     * @return Object value of the sub-node
     * @throws MDSException if fail
     */
    public Object getObject(long id, Object value) throws MDSException;

    /**
     * Get the value of a sub-node
     * @param key key of the sub-node
     * @return Object value of the sub-node
     * @throws MDSException if fail
     */
    public Object getObject(Object key) throws MDSException;

    /**
     * Update the value of a sub-node
     * @param id id of the sub-node
     * @param value Object to update
     * @throws MDSException if fail
     */
    public void updateObject(long id, Object value) throws MDSException;

    /**
     * Delete the value of a sub-node
     * @param id id of the sub-node
     * @throws MDSException if fail
     */
    public void deleteObject(long id) throws MDSException;



    /**
     * Return a delimited copy of the list
     * after recursing through any sublists
     * @param delimiter the string delimiter
     * @return String list elements delimited by the specified delimiter
     * @throws MDSException if fail
     */
    public String getDelimitedStringFromList(char delimiter) throws MDSException;

    /**
     * Return a delimited copy of the list
     * after recursing through any sublists.
     * Syntactic sugar for the above, with the default delimiter.
     * @return String list elements delimited by the default delimiter
     * @throws MDSException if fail
     */
    public String getDelimitedStringFromList() throws MDSException;


    /**
     * Set the node value to be a Cache list as a delimited string.
     * @param list String list to be transformed into a Cache list represented by a delimited string
     * @param delimiter the string delimiter
     */
    public void setAsList(String list, char delimiter);

    /**
     * Set the node value to be a Cache list as a delimited string.
     * Syntactic sugar for the above, with the default delimiter.
     * @param list String list to be transformed into a Cache list represented by a delimited string
     * @throws MDSException if fail
     */
    public void setAsList(String list) throws MDSException;

    /**
     * Set the node value to be a Cache list.
     * @param list String[] to be transformed into a Cache list represented by a collection substructure
     */
    public void setAsList(String[] list);

    /**
     * Set the node value to be a Cache list as a collection substructure.
     * @param list any object of type List or AbstractCollection to be transformed into a Cache list represented by a collection substructure
     * @throws MDSException if fail
     */
    public void setAsList(Object list) throws MDSException;

    /**
     * Transform the Cache list as a delimited string represented by this node into an array
     * @return String[]
     * @throws MDSException if fail
     */
    public String[] getArrayFromList() throws MDSException;

    /**
     * Set projection (list of field index numbers that should be included in the view of the node)
     * @param projection an array of field index numbers
     */
    public void setProjection(int [] projection);

    /**
     * Set the field delimiter character to use when getting and storing with or converting a collection.
     * @param delimiter the field delimiter
     */
    public void  setFieldDelimiter(char delimiter);

    /**
     * Import the content of a file into a node
     * @param filename Name of the file to be imported
     * @param encoding the file encoding to be used
     * @return long ID of the new node containing the content of the file
     * @throws MDSException if fail
     */
    public long importFile(String filename, String encoding) throws MDSException;

    /**
     * Import the content of a file into a node.
     * Syntactic sugar for the above, with default file encoding.
     * @param filename Name of the file to be imported
     * @return long ID of the new node containing the content of the file
     * @throws MDSException if fail
     */
    public long importFile(String filename) throws MDSException;

    /**
     * Internal - do not use
     * @param typeInfo MDSTypeInfo to be reported to the view - used for type conversions for primitive types
     * @throws MDSException if fail
     */
    public void setTypeInfo(MDSTypeInfo typeInfo) throws MDSException;

    /**
     * Set the collection custom delimiter
     * @param delimiter collection custom delimiter
     * @throws MDSException if fail
     */
    public void setCollectionDelimiter(char delimiter) throws MDSException;

    /**
     * Set filter
     * @param filter byte array representing the search criteria. The actual filter object is serialized by the client
     * @throws MDSException if fail
     */
    public void setFilter(byte[] filter) throws MDSException;

    /**
     * Internal - do not use
     * @param param int
     * @param rows int
     * @throws MDSException if fail
     */
    public void setArrayCardinality(int param, int rows) throws MDSException;

    /**
     * Internal - do not use
     * @return byte[]
     * @throws MDSException if fail
     */
    public byte[] getByteArray() throws MDSException;

    /**
     * Create a query
     * @return MDSQuery the newly created query
     * @throws MDSException if fail
     */
    public MDSQuery createQuery() throws MDSException;

    /**
     * Used to determine if the node name includes the Cache server's
     * machine name.
     * @param flag boolean; whether the machine name subscript is used
     */
    public void useMachineNameSubscript(boolean flag);

    /**
     * Sets the ECP mode to specify whether the server is behind a
     * firewall or not.
     * @param mode int; the ECP mode
     */
    public void setECPMode(int mode);

    /**
     * Sets the ECP mode to specify whether the server is behind a
     * firewall or not.
     * @param mode int; the ECP mode
     * @param option int; the ECP connection option
     */
    public void setECPMode(int mode, int option);

    /**
     * Used to change the current namespace to the one specified in the
     * string.
     * @param namespace String; the namespace to change to
     * @throws MDSException if fail
     */
    public void setNamespace(String namespace) throws MDSException;
}
