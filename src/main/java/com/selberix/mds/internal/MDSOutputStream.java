package com.selberix.mds.internal;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An OutputStream to be used for serializing classes.
 */
public class MDSOutputStream extends OutputStream {

    private byte[] buffer;
    /**
     * While true, the next write starts a new buffer instead of appending. It starts true and is
     * set again by getBytes.
     */
    private boolean startOver = true;

    /**
     * Writes a single byte of data to the output stream being serialized.
     * The byte to be written is contained in the least significant byte of 
     * int.
     * @param b byte to be written to the output stream.
     * @exception IOException if an I/O error has occurred.
     */

    public void write(int b) throws IOException {
	// Starting a new array after getBytes means an array already handed out is never written into.
	if(startOver) {
	    buffer = new byte[1];
	    buffer[0] = (byte) b;
	    startOver = false;
	    return;
	}
	expandBuffer(1);
	buffer[buffer.length - 1] = (byte) b;
    }

    /**
     * Writes an array of bytes.
     * @param b array of bytes to be written.
     * @exception IOException if an I/O error has occurred.
     */ 
    public void write(byte[] b) throws IOException {
	if(startOver) {
	    buffer = new byte[b.length];
	    System.arraycopy(b,0,buffer,0,b.length);
	    startOver = false;
	    return;
	}
	int bufLen = buffer.length;
	expandBuffer(b.length);
	System.arraycopy(b,0,buffer,bufLen,b.length);
    }

    /**
     * Writes len bytes from the specified byte array starting at offset off. 
     * @param b array of bytes.
     * @param off offset within the array of bytes.
     * @param len number of bytes to be written.
     * @exception IOException if an I/O error has occurred.
     */

    public void write(byte[] b, int off, int len) throws IOException {
	// Zero-length writes return before touching startOver. By contrast, write(byte[]) with an
	// empty array does start an empty buffer.
	if(len < 1) return;

	if(startOver) {
	    buffer = new byte[len];
	    System.arraycopy(b,off,buffer,0,len);
	    startOver = false;
	    return;
	}
	int bufLen = buffer.length;
	expandBuffer(len);
	System.arraycopy(b,off,buffer,bufLen,len);
    }

    /**
     * Returns the bytes that are serialized into this output stream.
     * @return bytes that are serialized into this output stream.
     */
    public final byte[] getBytes() {
	// This returns the internal array itself. It is null if nothing was written yet, and calling
	// twice without a write returns the same array.
	startOver = true;
	return buffer;
    }

    /**
     * The array grows by exactly reqSize and is copied on each append. For example, length 4 with
     * reqSize 3 becomes length 7, and the new bytes go at 4..6.
     */
    private void expandBuffer(int reqSize) {
	byte[] temp = new byte[buffer.length + reqSize];
	System.arraycopy(buffer,0,temp,0,buffer.length);
	buffer = temp;
    }

}
