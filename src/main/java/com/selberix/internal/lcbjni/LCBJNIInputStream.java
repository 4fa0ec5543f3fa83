/*
 * Adapts a socket's connection handle to an InputStream and forwards bulk reads to a native
 * method; the inherited read(byte[]) reaches readImpl through the three-argument read.
 */
package com.selberix.internal.lcbjni;

import java.io.IOException;
import java.io.InputStream;

public class LCBJNIInputStream extends InputStream
{
    private long __impl;

    public LCBJNIInputStream(LCBJNISocket socket)
    {
        __impl = socket.getConnectionHandle();
    }

    public int read() throws IOException
    {
        return 0;
    }

    public int read(byte[] b, int off, int len) throws IOException
    {
        return readImpl(__impl, b, off, len);
    }

    public int available() throws IOException
    {
        return 0;
    }

    public void close() throws IOException
    {
    }

    private native int readImpl(long impl, byte[] b, int off, int len);
}
