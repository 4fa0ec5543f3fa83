/*
 * Collects written bytes into an array sized exactly to the data. Each append allocates a new
 * array and copies the old contents, so n single-byte writes copy O(n²) bytes. getBytes hands out
 * the current array and marks the stream so the next write starts a fresh one.
 */
package com.selberix.globals.internal.isc;

import java.io.IOException;

public class OutputStream extends java.io.OutputStream {
private byte[] buffer;
private boolean startOver = true; // a flag - do we need to start over?


 public void write(int b) throws IOException {
  if(startOver){ // start a fresh buffer
   buffer = new byte[1];
   buffer[0] = (byte) b;
   startOver = false;
   return;
  }
  expandBuffer(1);
  buffer[buffer.length - 1] = (byte) b;

 }


 public void write(byte[] b) throws IOException {
  if(startOver){ // start a fresh buffer
   buffer = new byte[b.length];
   System.arraycopy(b, 0, buffer, 0, b.length);
   startOver = false;
   return;
  }
  int offset = buffer.length;
  expandBuffer(b.length);
  System.arraycopy(b, 0, buffer, offset, b.length);

 }

 public void write(byte[] b, int offset, int length) throws IOException {
  // Zero or negative lengths return before touching the buffer or the startOver flag.
  if(length < 1)
   return;

  if(startOver){ // start a fresh buffer
   buffer = new byte[length];
   System.arraycopy(b, offset, buffer, 0, length);
   startOver = false;
   return;
  }

  int current_offset = buffer.length;
  expandBuffer(length);
  System.arraycopy(b, offset, buffer, current_offset, length);
  }

 /**
  * The next write allocates a new array rather than growing this one, so the caller's array is not
  * changed by it. Before any write this returns null.
  */
 public final byte[] getBytes() {
  startOver = true; // resets the flag
  return buffer;
 }

 private void expandBuffer(int numOfAdditionalBytes) {
  byte[] tmp = new byte[buffer.length + numOfAdditionalBytes];
  System.arraycopy(buffer, 0, tmp, 0, buffer.length);
  buffer = tmp;
 }
}
