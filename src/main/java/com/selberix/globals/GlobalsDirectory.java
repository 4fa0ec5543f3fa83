package com.selberix.globals;

/**
 * The names of the globals of a namespace, in collation order.
 */
public interface GlobalsDirectory
  {
  /**
   * The no-argument forms move a cursor kept by the directory; the others start from the name
   * given.
   */
  String nextGlobalName();
  String nextGlobalName(String previous);
  String previousGlobalName();
  String previousGlobalName(String subsequent);
  void refresh();
  void close();
  }
