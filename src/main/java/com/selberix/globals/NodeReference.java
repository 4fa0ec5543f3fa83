/*
 * Names one node of a global by a global name plus the subscripts the reference holds, and reads,
 * writes, kills, tests, walks and locks nodes relative to it. The value, kill, increment, test,
 * walk and lock operations each come in two forms. One form acts on the held node. The other
 * appends its trailing subscripts after the held ones, so a reference holding subscript 10 walks
 * ^Person(10,*) with nextSubscript(s).
 */
package com.selberix.globals;

/**
 * A reference to a global node: a global name and its subscripts.
 */
public interface NodeReference
  {
  void setName(String globalName);
  String getName();
  Object getObject();
  Object getObject(Object... subscripts);
  int getInt();
  int getInt(Object... subscripts);
  long getLong();
  long getLong(Object... subscripts);
  double getDouble();
  double getDouble(Object... subscripts);
  String getString();
  String getString(Object... subscripts);
  byte[] getBytes();
  byte[] getBytes(Object... subscripts);
  ValueList getList();
  ValueList getList(Object... subscripts);
  ValueList getList(ValueList returnValues);
  ValueList getList(ValueList returnValues, Object... subscripts);
  /**
   * The value comes first and the subscripts after it, so set(5, 10, "x") stores 5 at
   * ^Person(10,"x").
   */
  void set(int i);
  void set(int i, Object... subscripts);
  void set(long l);
  void set(long l, Object... subscripts);
  void set(double d);
  void set(double d, Object... subscripts);
  void set(String s);
  void set(String s, Object... subscripts);
  void set(byte[] b);
  void set(byte[] b, Object... subscripts);
  void set(ValueList valueList);
  void set(ValueList valueList, Object... subscripts);
  void kill();
  void kill(Object... subscripts);
  /**
   * Unlike kill, this leaves subnodes in place: after killNode(10), ^Person(10,"x") still exists
   * until kill(10) removes the whole subtree.
   */
  void killNode();
  void killNode(Object... subscripts);
  long increment(int x);
  long increment(int x, Object... subscripts);
  boolean exists();
  boolean exists(Object... subscripts);
  boolean hasSubnodes();
  boolean hasSubnodes(Object... subscripts);
  void appendSubscript(int i);
  void appendSubscript(long l);
  void appendSubscript(double d);
  void appendSubscript(String s);
  /**
   * Positions count from 1; after one appendSubscript the only position is 1, and with no
   * subscripts held, position 2 is refused.
   */
  void setSubscript(int subsNum, int i);
  void setSubscript(int subsNum, long l);
  void setSubscript(int subsNum, double d);
  void setSubscript(int subsNum, String s);
  Object getObjectSubscript(int subsNum);
  int getIntSubscript(int i);
  long getLongSubscript(int i);
  double getDoubleSubscript(int i);
  String getStringSubscript(int i);
  int getSubscriptCount();
  void setSubscriptCount(int count);
  /**
   * Subscripts come in collation order, numbers by value before strings (1, 2, 10, "a"); the empty
   * string both starts a walk and marks its end.
   */
  String nextSubscript();
  String nextSubscript(Object... subscripts);
  String previousSubscript();
  String previousSubscript(Object... subscripts);
  void acquireLock(int lockType, int lockMode);
  void acquireLock(int lockType, int lockMode, Object... subscripts);
  void releaseLock(int lockType, int releaseMode);
  void releaseLock(int lockType, int releaseMode, Object... subscripts);
  void close();
  void setOption(int option, int value);
  int getOption(int option);
  }
