/*
 * Adapts a socket's connection handle to an OutputStream: whole-array writes go through the
 * three-argument write, which passes the handle and byte range to a native method.
 */
package com.selberix.internal.lcbjni;

import java.io.IOException;
import java.io.OutputStream;

public class LCBJNIOutputStream extends OutputStream
{
    private long __impl;

    public LCBJNIOutputStream(LCBJNISocket socket)
    {
        __impl = socket.getConnectionHandle();
    }

    public void write(int b) throws IOException
    {
    }

    public void write(byte[] b) throws IOException
    {
        write(b, 0, b.length);
    }

    public void write(byte[] b, int off, int len) throws IOException
    {
        writeImpl(__impl, b, off, len);
    }

    public void flush() throws IOException
    {
    }

    private native void writeImpl(long impl, byte[] b, int off, int len);
}
