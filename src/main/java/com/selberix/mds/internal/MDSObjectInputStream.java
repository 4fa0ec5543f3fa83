package com.selberix.mds.internal;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;

/**
 * An ObjectInputStream to be used for deserializing classes.
 */
public class MDSObjectInputStream extends ObjectInputStream {

    MDSInputStream mdsis;

    /**
     * Creates a new instance of MDSObjectInputStream which
     * is used for deserializing classes.
     */
    public MDSObjectInputStream(MDSInputStream mdsis) throws IOException
    {
	// The ObjectInputStream constructor calls readStreamHeader. Because that is overridden to do
	// nothing, construction reads no bytes and works before setBytes.
	super(mdsis);
	this.mdsis = mdsis;
    }

    /**
     * Does not read a stream header; the serialized data carries none.
     * @exception IOException if an I/O error has occurred.
     * @exception StreamCorruptedException if the stream header is incorrect.
     */
    protected void readStreamHeader() throws IOException, StreamCorruptedException { 
	// This pairs with MDSObjectOutputStream writing no header.
	return;
    }

    /**
     * Internal - do not use. Sets the internal byte array
     * that is being streamed.
     */
    public void setBytes(byte[] bytes) {
	mdsis.setBytes(bytes);
    }
}
