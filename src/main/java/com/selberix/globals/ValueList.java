/*
 * Holds an ordered list of mixed-type values that grows at the end and is read back through a
 * single cursor. Each getNext call consumes one element, skipNext moves ahead without reading, and
 * resetToFirst rewinds to the first element.
 */
package com.selberix.globals;

/**
 * A list of typed values, read in order through a cursor.
 */
public interface ValueList
  {
  void append(String string);
  void append(int i);
  void append(long l);
  void append(double d);
  void append(Integer i);
  void append(Long l);
  void append(Double d);
  void append(byte[] bytes);
  void append(ValueList list);
  void append(Object... objects);
  String getNextString();
  int getNextInt();
  long getNextLong();
  double getNextDouble();
  byte[] getNextBytes();
  ValueList getNextList();
  ValueList getNextList(ValueList list);
  Object getNextObject();
  Object getNextObject(boolean isPrimitive);
  Object[] getAll();
  Object[] getAll(boolean forceUnwrap);
  void skipNext(int step);
  void resetToFirst();
  int length();
  void clear();
  void close();
  }
