package com.selberix.globals;

/**
 * NodeReference and ValueList are used to manipulate data in Globals database.
 *
 */
public interface  Connection
  {

  /**
   * The impl package forwards every call to a connection taken from ConnectionContext, so the
   * threading model chosen there decides which callers share a connection.
   */
  void connect();
  
  void connect(String url, String username, String password);
    
  void close();
  

  boolean isConnected();

  /**
   * Sets the default namespace.
   * 
   * @param namespace
   */
  void setNamespace(String namespace);

  String getNamespace();
  
  /**
   * startTransaction increments transaction level.
   * 
   */
  void startTransaction();

  /**
   * Commits transaction.
   * 
   */
  void commit();

  /**
   * Rolls back all started transactions.
   * 
   */
  void rollback();

  /**
   * Rolls back "count" started transactions.
   * 
   */
  void rollback(int count);

  /**
   * returns transaction level; zero means no active transactions.
   * 
   */
  int transactionLevel();

  void releaseAllLocks();

  NodeReference createNodeReference();

  NodeReference createNodeReference(String globalName);

  ValueList createList();

  ValueList createList(int size);

  GlobalsDirectory createGlobalsDirectory();
  }
