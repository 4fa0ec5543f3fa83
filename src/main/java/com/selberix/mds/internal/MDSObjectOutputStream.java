package com.selberix.mds.internal;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * An ObjectOutputStream to be used for serializing classes.
 */
public class MDSObjectOutputStream extends ObjectOutputStream {

    MDSOutputStream mdsos;

    /**
     * Creates a new instance of MDSObjectOutputStream which
     * is used for serializing classes.
     */
    public MDSObjectOutputStream(MDSOutputStream mdsos) throws IOException 
    {
	// The ObjectOutputStream constructor calls writeStreamHeader. Because that is overridden,
	// nothing is written to mdsos at construction.
	super(mdsos);
	this.mdsos = mdsos;
    }
    
    /**
     * Does not write a stream header.
     * @exception IOException if an I/O error has occurred.
     */
    protected void writeStreamHeader() throws IOException { 
	// With no header, the bytes are readable only by a stream that also skips the header, such as
	// MDSObjectInputStream.
	return; 
    }

    /**
     * Returns the bytes being written.
     */
    public byte[] getBytes() {
	return mdsos.getBytes();
    }
    
    /**
     * Resets the object output stream, then writes the specified object to the 
     * underlying output stream via the ObjectOutputStream mechanism 
     * for serializing objects.
     * @param obj the object to be written to the output stream.
     * @exception IOException if an I/O error has occurred.
     */
    public void resetAndWriteObject(Object obj) throws IOException {
	// The reset drops handles to objects written earlier, so this object is written in full rather
	// than as a back-reference into an earlier payload.
	reset();
	writeObject(obj);
    }
}
