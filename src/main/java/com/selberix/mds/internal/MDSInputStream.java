package com.selberix.mds.internal;

import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream to be used for deserializing classes.
 */
public class MDSInputStream extends InputStream {
    private byte[] buffer;
    /**
     * -1 marks a stream with no bytes set yet. Every read returns -1 until setBytes is called.
     */
    private int offset = -1;

    /**
     * Reads the next byte of data from the
     * serialized input stream.  The value byte is returned as an int. If no
     * byte is available because the end of the stream has been reached,
     * then -1 is returned.
     * @return the next byte of data from the
     * serialized input stream.
     * @throws IOException if an I/O error has occurred.
     */
    public int read() throws IOException {
	// A single-byte read goes through the array read, so the unset state and end of data both give
	// -1.
	byte[] b = new byte[1];
		if(read(b) == -1)
	    return -1;
	// The mask maps the byte to 0..255, so a stored 0xFF comes back as 255 and cannot be taken for
	// end of stream.
	return(b[0] & 0xFF);
    }

    /**
     * Reads bytes of data from this byte-input stream into
     * an array of bytes.  Return value contains the
     * number of bytes read into the supplied buffer.
     * If no byte is available because the end of the stream has been reached,
     * -1 is returned.
     * @param b contains the data written to the serialized stream.
     * @return the number of bytes read into the buffer.
     * @exception IOException if an I/O error has occurred.
     */
    public int read(byte[] b) throws IOException {
	return(read(b,0,b.length));
    }

    /**
     * Reads a specified number of bytes of data from an array of bytes.
     * @param b contains the data written to the serialized stream.
     * @param off the start offset in b at which the data is written.
     * @param len indicates the number of bytes to read into the buffer.
     * @return the number of bytes read into the buffer.
     * If no data is available, then -1 is returned
     * @exception IOException if an I/O error has occurred.
     */
    public int read(byte[] b, int off, int len) throws IOException {
        if(offset == -1)   // must have a recv before a read!
            return -1;
        // At the end this returns -1 even when len is 0, never 0.
        if(offset == buffer.length) // no data left to be read so we're done
            return -1;
        // This clamps the request to what remains. For example, a 10-byte buffer at offset 7 with
        // len 5 copies 3 bytes and returns 3.
        if(buffer.length - offset < len) // not that much data left to be read
            len = buffer.length - offset;

        System.arraycopy(buffer,offset,b,off,len);
        offset += len;
        return(len);
    }

    /**
     * Returns the number of bytes available to this stream.
     * @return the number of bytes left to be read from the stream.
     * @exception IOException if an I/O error has occurred.
     */
    public int available() throws IOException {
        return buffer.length - offset;
    }

    /**
     * Internal - do not use. Sets the internal byte array
     * that is being streamed.
     */
    public void setBytes(byte[] bytes) {
        // The caller's array is copied, so later changes to it do not reach the stream. Setting
        // offset to 0 lets one stream be reused for each new payload.
        buffer = new byte[bytes.length];
        System.arraycopy(bytes,0,buffer,0,bytes.length);
        offset = 0;
    }
}
