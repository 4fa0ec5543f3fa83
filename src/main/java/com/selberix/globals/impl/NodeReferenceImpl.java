/*
 * Node reference wrapper: each constructor asks ConnectionContext for the current connection and
 * creates the delegate from it, and every method then forwards its arguments unchanged. The
 * varargs overloads pass the subscripts array through as it is, so the delegate alone decides how
 * subscripts address a node, while the no-argument forms pass no subscripts at all.
 */
package com.selberix.globals.impl;

import com.selberix.globals.ConnectionContext;
import com.selberix.globals.NodeReference;
import com.selberix.globals.ValueList;

public class NodeReferenceImpl implements NodeReference
  {
  private com.selberix.globals.NodeReference __impl;

  public NodeReferenceImpl()
    {
    __impl = ConnectionContext.getConnection().createNodeReference();
    }

  /**
   * The named form creates the delegate through createNodeReference(name); in the thread-specific
   * model that delegate belongs to the constructing thread's connection.
   */
  public NodeReferenceImpl(String name)
    {
    __impl = ConnectionContext.getConnection().createNodeReference(name);
    }

  public void setName(String globalName)
    {
    __impl.setName(globalName);
    }
  
  public String getName()
    {
    return __impl.getName();
    }
  
  public Object getObject()
    {
    return __impl.getObject();
    }

  /**
   * Java picks the no-argument overload for getObject() with no arguments, so this form runs only
   * when at least one subscript is given or an array is passed explicitly.
   */
  public Object getObject(Object... subscripts)
    {
    return __impl.getObject(subscripts);
    }
  

  public int getInt()
    {
    return __impl.getInt();
    }

  public int getInt(Object... subscripts)
    {
    return __impl.getInt(subscripts);
    }
  
  public long getLong()
    {
    return __impl.getLong();
    }
  
  public long getLong(Object... subscripts)
    {
    return __impl.getLong(subscripts);
    }
  
  public double getDouble()
    {
    return __impl.getDouble();
    }
  
  public double getDouble(Object... subscripts)
    {
    return __impl.getDouble(subscripts);
    }
  
  public String getString()
    {
    return __impl.getString();
    }
  
  public String getString(Object... subscripts)
    {
    return __impl.getString(subscripts);
    }
  
  public byte[] getBytes()
    {
    return __impl.getBytes();
    }
  
  public byte[] getBytes(Object... subscripts)
    {
    return __impl.getBytes(subscripts);
    }

  public ValueList getList()
    {
    return __impl.getList();
    }

  public ValueList getList(Object... subscripts)
    {
    return __impl.getList(subscripts);
    }
  
  /**
   * A single ValueList argument binds here rather than to getList(Object...), because Java prefers
   * a fixed-arity overload that matches over a varargs one.
   */
  public ValueList getList(ValueList returnValues)
    {
    return __impl.getList(returnValues);
    }

  public ValueList getList(ValueList returnValues, Object... subscripts)
    {
    return __impl.getList(returnValues, subscripts);
    }
  
  public void set(int i)
    {
    __impl.set(i);
    }
  
  /**
   * The first argument is the value and the rest are subscripts: set(5, "a", 2) passes 5 as the
   * value and ("a", 2) as subscripts, while set(5) alone goes to set(int).
   */
  public void set(int i, Object... subscripts)
    {
    __impl.set(i, subscripts);
    }
  
  /**
   * A plain int literal binds to set(int), so a value needs an L suffix or a long variable to
   * reach this overload.
   */
  public void set(long l)
    {
    __impl.set(l);
    }

  public void set(long l, Object... subscripts)
    {
    __impl.set(l, subscripts);
    }
  
  public void set(double d)
    {
    __impl.set(d);
    }
  
  public void set(double d, Object... subscripts)
    {
    __impl.set(d, subscripts);
    }
  
  public void set(String s)
    {
    __impl.set(s);
    }
  
  public void set(String s, Object... subscripts)
    {
    __impl.set(s, subscripts);
    }

  public void set(byte[] b)
    {
    __impl.set(b);
    }
  
  public void set(byte[] b, Object... subscripts)
    {
    __impl.set(b, subscripts);
    }

  public void set(ValueList valueList)
    {
    __impl.set(valueList);
    }

  public void set(ValueList valueList, Object... subscripts)
    {
    __impl.set(valueList, subscripts);
    }
  
  public void kill()
    {
    __impl.kill();
    }

  public void kill(Object... subscripts)
    {
    __impl.kill(subscripts);
    }
  
  public void killNode()
    {
    __impl.killNode();
    }
  public void killNode(Object... subscripts)
    {
    __impl.killNode(subscripts);
    }
  
  public long increment(int x)
    {
    return __impl.increment(x);
    }

  /**
   * As with set, the step comes first and the subscripts follow; for example, increment(1,
   * "count") passes step 1 and one subscript.
   */
  public long increment(int x, Object... subscripts)
    {
    return __impl.increment(x, subscripts);
    }

  public boolean exists()
    {
    return __impl.exists();
    }

  public boolean exists(Object... subscripts)
    {
    return __impl.exists(subscripts);
    }
  
  public boolean hasSubnodes()
    {
    return __impl.hasSubnodes();
    }
  
  public boolean hasSubnodes(Object... subscripts)
    {
    return __impl.hasSubnodes(subscripts);
    }
  
  public void appendSubscript(int i)
    {
    __impl.appendSubscript(i);
    }

  public void appendSubscript(long l)
    {
    __impl.appendSubscript(l);
    }
  
  public void appendSubscript(double d)
    {
    __impl.appendSubscript(d);
    }
  
  public void appendSubscript(String s)
    {
    __impl.appendSubscript(s);
    }
  
  /**
   * subsNum selects which subscript position to replace; any range check is left to the delegate.
   */
  public void setSubscript(int subsNum, int i)
    {
    __impl.setSubscript(subsNum, i);
    }

  public void setSubscript(int subsNum, long l)
    {
    __impl.setSubscript(subsNum, l);
    }

  public void setSubscript(int subsNum, double d)
    {
    __impl.setSubscript(subsNum, d);
    }

  public void setSubscript(int subsNum, String s)
    {
    __impl.setSubscript(subsNum, s);
    }
  
  public Object getObjectSubscript(int subsNum)
    {
    return __impl.getObjectSubscript(subsNum);
    }
  
  public int getIntSubscript(int i)
    {
    return __impl.getIntSubscript(i);
    }
  
  public long getLongSubscript(int i)
    {
    return __impl.getLongSubscript(i);
    }
  
  public double getDoubleSubscript(int i)
    {
    return __impl.getDoubleSubscript(i);
    }
  
  public String getStringSubscript(int i)
    {
    return __impl.getStringSubscript(i);
    }
  
  public int getSubscriptCount()
    {
    return __impl.getSubscriptCount();
    }
  
  public void setSubscriptCount(int count)
    {
    __impl.setSubscriptCount(count);
    }
  
  public String nextSubscript()
    {
    return __impl.nextSubscript();
    }
  
  /**
   * Subscripts given here are passed to the delegate for the lookup; Java chooses the no-argument
   * overload for nextSubscript(), which passes none.
   */
  public String nextSubscript(Object... subscripts)
    {
    return __impl.nextSubscript(subscripts);
    }
  
  public String previousSubscript()
    {
    return __impl.previousSubscript();
    }
  
  public String previousSubscript(Object... subscripts)
    {
    return __impl.previousSubscript(subscripts);
    }
  
  public void acquireLock(int lockType, int lockMode)
    {
    __impl.acquireLock(lockType, lockMode);
    }
  
  /**
   * lockType and lockMode come first and any further arguments are subscripts of the node to lock;
   * both int codes pass through unchecked.
   */
  public void acquireLock(int lockType, int lockMode, Object... subscripts)
    {
    __impl.acquireLock(lockType, lockMode, subscripts);
    }
  
  public void releaseLock(int lockType, int releaseMode)
    {
    __impl.releaseLock(lockType, releaseMode);
    }
  
  public void releaseLock(int lockType, int releaseMode, Object... subscripts)
    {
    __impl.releaseLock(lockType, releaseMode, subscripts);
    }
  
  public void close()
    {
    __impl.close();
    }

  /**
   * Options apply to this reference's delegate, unlike ConnectionContext.setOption, which sets the
   * process-wide threading model.
   */
  public void setOption(int option, int value)
    {
      __impl.setOption(option, value);
    }

  public int getOption(int option)
    {
    return __impl.getOption(option);
    }
  }
