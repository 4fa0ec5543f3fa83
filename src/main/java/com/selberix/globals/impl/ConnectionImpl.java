/*
 * Connection wrapper that forwards every call to a connection taken from ConnectionContext when
 * the wrapper is built. In the non-thread-specific model every wrapper gets the same shared
 * object, so connect, namespace, transaction and close calls made through one wrapper act on the
 * object all the others use.
 */
package com.selberix.globals.impl;

import com.selberix.globals.Connection;
import com.selberix.globals.ConnectionContext;
import com.selberix.globals.GlobalsDirectory;
import com.selberix.globals.NodeReference;
import com.selberix.globals.ValueList;

public class ConnectionImpl implements Connection
  {
  private com.selberix.globals.Connection __impl;

    /**
     * Fetches the connection now, so the threading model must be set before construction; in the
     * thread-specific model the wrapper stays bound to the constructing thread's connection even
     * if later used from another thread, and mixing the two models throws GlobalsException.
     */
    public ConnectionImpl() {

        __impl = ConnectionContext.getConnection();
    }
  
  public void connect()
    {
    __impl.connect();
    }

  public void connect(String url, String username, String password) {
    __impl.connect(url, username, password);
  }


  public void close()
    {
    __impl.close();
    }
  
  public boolean isConnected()
    {
    return __impl.isConnected();
    }
  
  public void setNamespace(String namespace)
    {
    __impl.setNamespace(namespace);
    }

  public String getNamespace()
    {
    return __impl.getNamespace();
    }

  public void startTransaction()
    {
    __impl.startTransaction();
    }
  
  public int transactionLevel()
    {
    return __impl.transactionLevel();
    }
  
  public void commit()
    {
    __impl.commit();
    }
  
  public void rollback()
    {
    __impl.rollback();
    }

  public void rollback(int levels)
    {
    __impl.rollback(levels);
    }
  
  public void releaseAllLocks()
    {
    __impl.releaseAllLocks();
    }

  public NodeReference createNodeReference()
    {
    return __impl.createNodeReference();
    }

  public NodeReference createNodeReference(String name)
    {
    return __impl.createNodeReference(name);
    }

  public ValueList createList()
    {
    return __impl.createList();
    }

  public ValueList createList(int capacity)
    {
    return __impl.createList(capacity);
    }
  
  public GlobalsDirectory createGlobalsDirectory()
    {
    return __impl.createGlobalsDirectory();
    }
  }
