/*
 * Value list wrapper that builds its delegate from the current ConnectionContext connection and
 * forwards appends, typed reads, positioning and close to it unchanged.
 */
package com.selberix.globals.impl;

import com.selberix.globals.ConnectionContext;
import com.selberix.globals.ValueList;

public class ValueListImpl implements ValueList
  {
  private com.selberix.globals.ValueList __impl;

    public ValueListImpl() {
        __impl = ConnectionContext.getConnection().createList();
    }

    /**
     * initialCapacity is passed to createList(int) as it is; any limit on it is the delegate's.
     */
    public ValueListImpl(int initialCapacity)
    {
        this.__impl = ConnectionContext.getConnection().createList(initialCapacity);
    }

    public void append(String string)
    {
        this.__impl.append(string);
    }

    public void append(int i)
    {
        this.__impl.append(i);
    }

    public void append(long l)
    {
        this.__impl.append(l);
    }

    public void append(double d)
    {
        this.__impl.append(d);
    }

    /**
     * Boxed arguments bind to these overloads instead of the primitive ones, so a null Integer
     * reaches the delegate rather than failing with a NullPointerException at unboxing here.
     */
    public void append(Integer i)
    {
        this.__impl.append(i);
    }

    public void append(Long l)
    {
        this.__impl.append(l);
    }

    public void append(Double d)
    {
        this.__impl.append(d);
    }

    public void append(byte[] bytes)
    {
        this.__impl.append(bytes);
    }

    public void append(ValueList list)
    {
        this.__impl.append(list);
    }

    /**
     * Runs only when no single-argument overload fits or several values are given: append("a")
     * goes to append(String), append("a", 1) sends a two-element array, and an Object[] argument
     * is passed as the array itself. A bare null literal does not compile here, since several
     * overloads match it.
     */
    public void append(Object... objects)
    {
        this.__impl.append(objects);
    }

    public String getNextString()
    {
        return this.__impl.getNextString();
    }

    public int getNextInt()
    {
    return this.__impl.getNextInt();
    }

    public long getNextLong()
    {
        return this.__impl.getNextLong();
    }

    public double getNextDouble()
    {
        return this.__impl.getNextDouble();
    }

    public byte[] getNextBytes()
    {
        return this.__impl.getNextBytes();
    }

    public ValueList getNextList()
    {
        return this.__impl.getNextList();
    }

    public ValueList getNextList(ValueList list)
    {
        return this.__impl.getNextList(list);
    }
    /**
     * returns Object according to the type of the datum.
     */
    public Object getNextObject()
    {
        return this.__impl.getNextObject();
    }

    /**
     * The flag goes to the delegate as it is; the no-argument form calls the delegate's own
     * getNextObject() rather than this overload.
     */
    public Object getNextObject(boolean isPrimitive)
    {
        return this.__impl.getNextObject(isPrimitive);
    }

    /**
     * Returns array of objects of remaining elements.
     */
    public Object[] getAll()
    {
        return this.__impl.getAll();
    }

    public Object[] getAll(boolean forceUnwrap)
    {
        return this.__impl.getAll(forceUnwrap);
    }

    public void skipNext(int step)
    {
        this.__impl.skipNext(step);
    }

    public void resetToFirst()
    {
        this.__impl.resetToFirst();
    }

    public int length()
    {
        return this.__impl.length();
    }

    public void clear()
    {
        this.__impl.clear();
    }

    public void close()
    {
        this.__impl.close();
    }
  }
