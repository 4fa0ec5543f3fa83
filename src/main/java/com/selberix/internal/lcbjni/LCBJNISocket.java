/*
 * Presents a native database connection as a java.net.Socket. The constructor gets a native handle
 * from connect using the credentials, namespace and connection specifier, and close gives that
 * handle back through disconnect. The stream accessors wrap this socket in LCBJNIInputStream and
 * LCBJNIOutputStream. Package code reaches the handle through getConnectionHandle, and socket
 * options are kept as plain fields on the object.
 */
package com.selberix.internal.lcbjni;

import com.selberix.xdo.XDOException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.SQLException;

public class LCBJNISocket extends Socket {
	
	private int csl;
    
    private LCBJNIInputStream  inStream;
    
    private LCBJNIOutputStream outStream;
    
    private boolean isClosed;
    
    private boolean isConnected;
    
    private boolean tcpNoDelay;
    
    private int sendBufferSize;
    
    private int receiveBufferSize;
    
    private int soTimeout;
    
    /**
     * Native connection handle returned by connect; close passes it back to disconnect.
     */
    private long __impl;
    
    static {
    	// Runs once when the class initialises, before any constructor can reach the native
    	// connect.
    	LCBJNIDatabaseConnection.loadLibrary();
    }
    
    public LCBJNISocket(String host, int port, String username, String password, String namespace, String connectionSpecifier)
        throws IOException {
        try {
            this.__impl = connect(username, password, namespace , connectionSpecifier);
        } catch (XDOException ex) {
            throw new IOException(ex.getMessage());
        }
        // Both flags are set only after connect has returned a handle; a failed connect leaves no
        // object behind.
        this.isClosed  = false;
        this.isConnected = true;
    }
    
    /**
     * Turns the constructor's IOException into SQLException with the same message. The Integer
     * port is unboxed, so a null port throws NullPointerException.
     */
    public static Socket getLCBJNISocket(String host, Integer port, String username, String password, String namespace, String connectionSpecifier)
    	throws SQLException {
    	try {
    		return new LCBJNISocket(host, port, username, password, namespace, connectionSpecifier);
    	} catch (IOException ex) {
    		throw new SQLException(ex.getMessage());
    	}
    }
    public InputStream  getInputStream() throws IOException
    {
        // Each call builds a new stream over this socket and replaces the one stored before.
        this.inStream = new LCBJNIInputStream(this);
        return this.inStream;
    }
    
    public OutputStream  getOutputStream() throws IOException
    {
        this.outStream = new LCBJNIOutputStream(this);
        return this.outStream;
    }
    
    /**
     * Synchronized, and disconnects only while connected, so a second or concurrent close skips
     * the native call and just leaves both flags at closed.
     */
    public synchronized void close() throws IOException {
    	if (this.isConnected)
    		disconnect(this.__impl);
        this.isClosed = true;
        this.isConnected = false;
    }
    
    public boolean isClosed() { 
        return this.isClosed;
    }
    
    public boolean isConnected() { 
        return this.isConnected ; 
    }
    
    /**
     * Only records the value, which getSoTimeout returns.
     */
    public  void setSoTimeout(int timeout) throws SocketException
    {
        this.soTimeout  = timeout;
    }
    
    public  int getSoTimeout() throws SocketException
    {
        return this.soTimeout;
    }
    
    public  void setTcpNoDelay(boolean flag) throws SocketException
    {
        this.tcpNoDelay = flag;
    }
    
    public  void setSendBufferSize(int size) throws SocketException
    {
        this.sendBufferSize = size;
    }
    
    public  void setReceiveBufferSize(int size) throws SocketException
    {
        this.receiveBufferSize = size;
    }
    
    /**
     * Returns the local host's address, or null when it cannot be resolved.
     */
    public InetAddress getInetAddress() {
    	InetAddress addr = null;
    	try {
    		addr = InetAddress.getLocalHost();
    	} catch (UnknownHostException ex) {
    		addr = null;
    	}
    	return addr;
    }
    
    /**
     * Package-private access to the native handle returned by connect.
     */
    long getConnectionHandle () {
    	return this.__impl;
    }
    
    private native long connect(String username, String password, String namespace, 
            String options) throws XDOException;
    private native void disconnect(long connectionHandle);
}
