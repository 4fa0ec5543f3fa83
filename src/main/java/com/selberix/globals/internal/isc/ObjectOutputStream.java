package com.selberix.globals.internal.isc;

import java.io.IOException;

/**
 * Writes objects without the standard stream header; the bytes collect in an OutputStream from
 * this package.
 */
public class ObjectOutputStream extends java.io.ObjectOutputStream {
OutputStream globalsOs = null;

  public ObjectOutputStream(OutputStream os) throws IOException {
	  super(os);
	  globalsOs = os;
	  }
  
  protected void writeStreamHeader() throws IOException {
    // do nothing - we do not want this goes to the stream object
  	}
  
  /**
   * Besides returning the collected bytes, this marks the buffer so the next write starts a new
   * one.
   */
  public byte[] getBytes() {
    return this.globalsOs.getBytes();
  	}
  
  /**
   * reset() clears the back-reference table, so obj is written in full rather than as a handle to
   * an earlier object.
   */
  public void resetAndWriteObject(Object obj) throws IOException {
    reset();
    writeObject(obj);
  	}
}
