/*
 * Wraps one native object handle and turns each property read or write into a native call, keyed
 * by property name or by the number getPropertyNumber returns. Ints, longs, doubles and strings
 * cross as plain values, while decimals, dates, times and timestamps pass through the instance's
 * scratch fields. Native getters return a null flag and the Java side rebuilds the value from
 * those fields; setters fill the fields before the native call. The Integer, Long and Double
 * getters map the native null exception to Java null. After cleanup, each call passes handle 0.
 */
package com.selberix.internal.lcbjni;

import com.selberix.xdo.DynamicObject;
import com.selberix.xdo.XDOException;
import com.selberix.xdo.XDONullValueException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public class LCBJNIDynamicObject implements DynamicObject
{
    /**
     * Native handle obtained from the connection's createNew or openId; set to 0 by cleanup.
     */
    private long __impl;

    // Contains nanoseconds for timestamp
    private int  __dYear, __dMonth, __dDate, __tHour, __tMinute, __tSecond, __tNanos;
    /**
     * Decimal scratch pair: the value is __decUnscaledValue × 10^__decExponent, so 12345 with
     * exponent −2 is 123.45 and 12 with exponent 3 is 12000. The date and time fields above work
     * the same way, with the year stored as year − 1900 and the month zero-based as in Calendar;
     * since calls on one object share these fields, each get or set must finish before another
     * starts on it.
     */
    private long __decUnscaledValue;
    private int  __decExponent;

    /**
     * Shared template calendar created once with the default time zone and locale; every method
     * clones it before calling set, so the shared instance itself is never modified.
     */
    private static Calendar __defaultCalendar = Calendar.getInstance();

    LCBJNIDynamicObject(long impl)
    {
        __impl = impl;
    }

    public void delete() throws XDOException
    {
        deleteImpl(__impl);
    }
    public void delete(boolean concurrency, int timeout) throws XDOException
    {
        deleteImpl(__impl, concurrency, timeout);
    }

    public void save() throws XDOException
    {
        saveImpl(__impl);
    }
    public void save(boolean concurrency, int timeout) throws XDOException
    {
        saveImpl(__impl, concurrency, timeout);
    }

    public void insert() throws XDOException
    {
        insertImpl(__impl);
    }
    public void insert(boolean concurrency, int timeout) throws XDOException
    {
        insertImpl(__impl, concurrency, timeout);
    }

    public void update() throws XDOException
    {
        updateImpl(__impl);
    }
    public void update(boolean concurrency, int timeout) throws XDOException
    {
        updateImpl(__impl, concurrency, timeout);
    }

    public String getId()
    {
        return getIdImpl(__impl);
    }

    public boolean isNull()
    {
        return isNullImpl(__impl);
    }

    public int getPropertyNumber(String name) throws XDOException
    {
        return getPropertyNumberImpl(__impl, name);
    }

    //
    // get*(String) family
    //
    public int getInt(String name) throws XDOException, XDONullValueException
    {
        return getIntImpl(__impl, name);
    }
    public Integer getIntegerWrapper(String name) throws XDOException
    {
        try
        {
            // The native getter signals a null property with XDONullValueException, which this
            // wrapper turns into a null result instead of passing it on.
            return new Integer(getIntImpl(__impl, name));
        }
        catch (XDONullValueException e)
        {
            return null;
        }
    }

    public long getLong(String name) throws XDOException, XDONullValueException
    {
        return getLongImpl(__impl, name);
    }
    public Long getLongWrapper(String name) throws XDOException
    {
        try
        {
            // Same null-to-null mapping as getIntegerWrapper, for a long property.
            return new Long(getLongImpl(__impl, name));
        }
        catch (XDONullValueException e)
        {
            return null;
        }
    }

    public double getDouble(String name) throws XDOException, XDONullValueException
    {
        return getDoubleImpl(__impl, name);
    }
    public Double getDoubleWrapper(String name) throws XDOException
    {
        try
        {
            // Same null-to-null mapping as getIntegerWrapper, for a double property.
            return new Double(getDoubleImpl(__impl, name));
        }
        catch (XDONullValueException e)
        {
            return null;
        }
    }

    public BigDecimal getBigDecimal(String name) throws XDOException
    {
        // A nonzero flag means the scratch pair now holds the value; the branch below keeps the
        // result's scale non-negative.
        if (getBigDecimalImpl(__impl, name) != 0)
        {
            BigDecimal val;
            
            // A positive exponent would mean a negative scale; building with scale 0 and moving
            // the point right gives plain digits instead, e.g. 12 with exponent 3 becomes 12000
            // with scale 0 rather than 1.2E+4.
            if (__decExponent > 0)
            {
                val = new BigDecimal(BigInteger.valueOf(__decUnscaledValue), 0);
                val = val.movePointRight(__decExponent);
                return val;
            }
            else
            {
                // Exponent zero or below maps straight to scale −exponent: 12345 with exponent −2
                // gives 123.45, and exponent 0 gives an integer.
                return new BigDecimal(BigInteger.valueOf(__decUnscaledValue), -__decExponent);
            }
        }
        else
        {
            return null;
        }
    }

    public String getString(String name) throws XDOException
    {
        return getStringImpl(__impl, name);
    }

    public Date getDate(String name) throws XDOException
    {
        if (getDateImpl(__impl, name) != 0)
        {
            Calendar c = (Calendar)__defaultCalendar.clone();
            // The year adds back 1900 and the month needs no shift because both sides count months
            // from 0, so __dYear 100 with __dMonth 0 rebuilds January of year 2000 at local
            // midnight.
            c.set(__dYear + 1900,
                  __dMonth + 0,
                  __dDate, 0, 0, 0);
            // Setting six fields leaves the clone's milliseconds as they were when the template
            // was made, so they are zeroed to land exactly on the second.
            c.set(Calendar.MILLISECOND, 0);
            return new Date(c.getTime().getTime());
        }
        else
        {
            return null;
        }
    }

    public Time getTime(String name) throws XDOException
    {
        if (getTimeImpl(__impl, name) != 0)
        {
            Calendar c = (Calendar)__defaultCalendar.clone();
            // The clock fields are placed on the epoch day (year 1970, month 0, day 1) in the
            // default time zone, matching the date part java.sql.Time carries.
            c.set(1970,0,1,
                  __tHour,
                  __tMinute,
                  __tSecond);
            c.set(Calendar.MILLISECOND, 0);
            return new Time(c.getTime().getTime());
        }
        else
        {
            return null;
        }
    }

    public Timestamp getTimestamp(String name) throws XDOException
    {
        if (getTimestampImpl(__impl, name) != 0)
        {
            Calendar c = (Calendar)__defaultCalendar.clone();
            c.set(__dYear + 1900,
                  __dMonth + 0,
                  __dDate,
                  __tHour,
                  __tMinute,
                  __tSecond);
            c.set(Calendar.MILLISECOND, 0);
            Timestamp tst = new Timestamp(c.getTime().getTime());
            // The Timestamp was built from whole seconds, so setNanos supplies the full fractional
            // second from __tNanos, including its milliseconds.
            tst.setNanos(__tNanos);
            return tst;
        }
        else
        {
            return null;
        }
    }

    //
    // get*(int) family
    //
    public int getInt(int number) throws XDOException, XDONullValueException
    {
        // The number-keyed overloads repeat the name-keyed ones, with the index that
        // getPropertyNumber returns.
        return getIntImpl(__impl, number);
    }
    public Integer getIntegerWrapper(int number) throws XDOException
    {
        try
        {
            return new Integer(getIntImpl(__impl, number));
        }
        catch (XDONullValueException e)
        {
            return null;
        }
    }

    public long getLong(int number) throws XDOException, XDONullValueException
    {
        return getLongImpl(__impl, number);
    }
    public Long getLongWrapper(int number) throws XDOException
    {
        try
        {
            return new Long(getLongImpl(__impl, number));
        }
        catch (XDONullValueException e)
        {
            return null;
        }
    }

    public double getDouble(int number) throws XDOException, XDONullValueException
    {
        return getDoubleImpl(__impl, number);
    }
    public Double getDoubleWrapper(int number) throws XDOException
    {
        try
        {
            return new Double(getDoubleImpl(__impl, number));
        }
        catch (XDONullValueException e)
        {
            return null;
        }
    }

    public BigDecimal getBigDecimal(int number) throws XDOException
    {
        if (getBigDecimalImpl(__impl, number) != 0)
        {
            BigDecimal val;
            
            // Same positive-exponent handling as the name-keyed version, keeping the scale at 0 or
            // above.
            if (__decExponent > 0)
            {
                val = new BigDecimal(BigInteger.valueOf(__decUnscaledValue), 0);
                val = val.movePointRight(__decExponent);
                return val;
            }
            else
            {
                return new BigDecimal(BigInteger.valueOf(__decUnscaledValue), -__decExponent);
            }
        }
        else
        {
            return null;
        }
    }

    public String getString(int number) throws XDOException
    {
        return getStringImpl(__impl, number);
    }

    public Date getDate(int number) throws XDOException
    {
        if (getDateImpl(__impl, number) != 0)
        {
            Calendar c = (Calendar)__defaultCalendar.clone();
            c.set(__dYear + 1900,
                  __dMonth + 0,
                  __dDate, 0, 0, 0);
            c.set(Calendar.MILLISECOND, 0);
            return new Date(c.getTime().getTime());
        }
        else
        {
            return null;
        }
    }

    public Time getTime(int number) throws XDOException
    {
        if (getTimeImpl(__impl, number) != 0)
        {
            Calendar c = (Calendar)__defaultCalendar.clone();
            c.set(1970,0,1,
                  __tHour,
                  __tMinute,
                  __tSecond);
            c.set(Calendar.MILLISECOND, 0);
            return new Time(c.getTime().getTime());
        }
        else
        {
            return null;
        }
    }

    public Timestamp getTimestamp(int number) throws XDOException
    {
        // Same rebuild as the name-keyed version: whole seconds from the calendar, then the
        // fraction from __tNanos.
        if (getTimestampImpl(__impl, number) != 0)
        {
            Calendar c = (Calendar)__defaultCalendar.clone();
            c.set(__dYear + 1900,
                  __dMonth + 0,
                  __dDate,
                  __tHour,
                  __tMinute,
                  __tSecond);
            c.set(Calendar.MILLISECOND, 0);
            Timestamp tst = new Timestamp(c.getTime().getTime());
            tst.setNanos(__tNanos);
            return tst;
        }
        else
        {
            return null;
        }
    }

    //
    // set(String/*number*/, <primitive_type>) family
    //
    public void set(String name, int value) throws XDOException
    {
        setImpl(__impl, name, value);
    }
    public void set(String name, Integer value) throws XDOException
    {
        // A null wrapper is sent as an explicit native null rather than unboxed, which would throw
        // NullPointerException.
        if (value == null)
        {
            setIntNullImpl(__impl, name);
        }
        else
        {
            setImpl(__impl, name, value.intValue());
        }
    }

    public void set(String name, long value) throws XDOException
    {
        setImpl(__impl, name, value);
    }
    public void set(String name, Long value) throws XDOException
    {
        if (value == null)
        {
            // A null Long goes through setIntNullImpl, the same native call used for a null
            // Integer.
            setIntNullImpl(__impl, name);
        }
        else
        {
            setImpl(__impl, name, value.longValue());
        }
    }

    public void set(String name, double value) throws XDOException
    {
        setImpl(__impl, name, value);
    }
    public void set(String name, Double value) throws XDOException
    {
        if (value == null)
        {
            setDoubleNullImpl(__impl, name);
        }
        else
        {
            setImpl(__impl, name, value.doubleValue());
        }
    }

    /**
     * 123.45 has unscaled value 12345 and scale 2, so it is sent as 12345 with exponent −2; a
     * negative-scale value such as 1.2E+4 is sent as 12 with exponent 3.
     */
    public void set(String name, BigDecimal value) throws XDOException
    {
        if (value == null)
        {
            setDecimalNullImpl(__impl, name);
        }
        else
        {
            // Note the change of sign with the exponent; an unscaled value beyond a long is refused
            setImpl(__impl, name, value.unscaledValue().longValueExact(), -value.scale());
        }
    }

    public void set(String name, String value) throws XDOException
    {
        setImpl(__impl, name, value);
    }

    public void set(String name, Date value) throws XDOException
    {
        if (value == null)
        {
            // Day 0 never occurs in Calendar.DATE, which starts at 1, so it marks null; __dYear
            // and __dMonth keep whatever the previous call left and are passed anyway.
            __dDate = 0;
        }
        else
        {
            Calendar c = (Calendar)__defaultCalendar.clone();
            c.setTime(value);
            // Converted to the native layout: year − 1900 and Calendar's zero-based month, so a
            // date in January of year 2000 becomes __dYear 100 and __dMonth 0.
            __dYear  = c.get(Calendar.YEAR) - 1900;
            __dMonth = c.get(Calendar.MONTH);
            __dDate  = c.get(Calendar.DATE);
        }
        // Both branches end here, so a null date reaches native code through the same call, with
        // the marker in the date argument.
        setDateImpl(__impl, name, __dYear, __dMonth, __dDate);
    }

    public void set(String name, Time value) throws XDOException
    {
        if (value == null)
        {
            // Hour −1 lies outside the 0–23 range of HOUR_OF_DAY and marks null; minute and second
            // keep their previous values.
            __tHour = -1;
        }
        else
        {
            Calendar c = (Calendar)__defaultCalendar.clone();
            c.setTimeInMillis(value.getTime());
            // HOUR_OF_DAY yields 0–23, so 3 p.m. is sent as 15; any milliseconds in the Time are
            // dropped.
            __tHour   = c.get(Calendar.HOUR_OF_DAY);
            __tMinute = c.get(Calendar.MINUTE);
            __tSecond = c.get(Calendar.SECOND);
        }
        setTimeImpl(__impl, name, __tHour, __tMinute, __tSecond);
    }

    public void set(String name, Timestamp value) throws XDOException
    {
        if (value == null)
        {
            __dDate = 0; // Signals that the date in the timestamp is null
        }
        else
        {
            Calendar c = (Calendar)__defaultCalendar.clone();
            c.setTimeInMillis(value.getTime());
            // Only whole seconds come from the calendar; getNanos returns the whole fractional
            // second, so 12:00:05.250 yields second 5 and nanos 250000000 and no precision is
            // lost.
            __dYear   = c.get(Calendar.YEAR) - 1900;
            __dMonth  = c.get(Calendar.MONTH);
            __dDate   = c.get(Calendar.DATE);
            __tHour   = c.get(Calendar.HOUR_OF_DAY);
            __tMinute = c.get(Calendar.MINUTE);
            __tSecond = c.get(Calendar.SECOND);
            __tNanos  = value.getNanos();
        }
        // With a null value, every field except __dDate still holds the previous call's value when
        // passed here.
        setTimestampImpl(__impl, name, __dYear, __dMonth, __dDate,
                         __tHour,
                         __tMinute,
                         __tSecond,
                         __tNanos);
    }

    public void set(int number, int value) throws XDOException
    {
        setImpl(__impl, number, value);
    }
    public void set(int number, Integer value) throws XDOException
    {
        if (value == null)
        {
            setIntNullImpl(__impl, number);
        }
        else
        {
            setImpl(__impl, number, value.intValue());
        }
    }

    public void set(int number, long value) throws XDOException
    {
        setImpl(__impl, number, value);
    }
    public void set(int number, Long value) throws XDOException
    {
        if (value == null)
        {
            setIntNullImpl(__impl, number);
        }
        else
        {
            setImpl(__impl, number, value.longValue());
        }
    }

    public void set(int number, double value) throws XDOException
    {
        setImpl(__impl, number, value);
    }
    public void set(int number, Double value) throws XDOException
    {
        if (value == null)
        {
            setDoubleNullImpl(__impl, number);
        }
        else
        {
            setImpl(__impl, number, value.doubleValue());
        }
    }

    public void set(int number, BigDecimal value) throws XDOException
    {
        if (value == null)
        {
            setDecimalNullImpl(__impl, number);
        }
        else
        {
            // Note the change of sign with the exponent; an unscaled value beyond a long is refused
            setImpl(__impl, number, value.unscaledValue().longValueExact(), -value.scale());
        }
    }

    public void set(int number, String value) throws XDOException
    {
        setImpl(__impl, number, value);
    }

    public void set(int number, Date value) throws XDOException
    {
        if (value == null)
        {
            // Same null markers as the name-keyed versions: date 0 here, hour −1 for Time and date
            // 0 for Timestamp.
            __dDate = 0;
        }
        else
        {
            Calendar c = (Calendar)__defaultCalendar.clone();
            c.setTime(value);
            __dYear  = c.get(Calendar.YEAR) - 1900;
            __dMonth = c.get(Calendar.MONTH);
            __dDate  = c.get(Calendar.DATE);
        }

        setDateImpl(__impl, number, __dYear, __dMonth, __dDate);
    }

    public void set(int number, Time value) throws XDOException
    {
        if (value == null)
        {
            __tHour = -1;
        }
        else
        {
            Calendar c = (Calendar)__defaultCalendar.clone();
            c.setTimeInMillis(value.getTime());
            __tHour   = c.get(Calendar.HOUR_OF_DAY);
            __tMinute = c.get(Calendar.MINUTE);
            __tSecond = c.get(Calendar.SECOND);
        }
        setTimeImpl(__impl, number, __tHour, __tMinute, __tSecond);
    }

    public void set(int number, Timestamp value) throws XDOException
    {
        if (value == null)
        {
            __dDate = 0; // Signals that the date in the timestamp is null
        }
        else
        {
            Calendar c = (Calendar)__defaultCalendar.clone();
            c.setTimeInMillis(value.getTime());
            __dYear   = c.get(Calendar.YEAR) - 1900;
            __dMonth  = c.get(Calendar.MONTH);
            __dDate   = c.get(Calendar.DATE);
            __tHour   = c.get(Calendar.HOUR_OF_DAY);
            __tMinute = c.get(Calendar.MINUTE);
            __tSecond = c.get(Calendar.SECOND);
            __tNanos  = value.getNanos();
        }
        setTimestampImpl(__impl, number, __dYear, __dMonth, __dDate,
                         __tHour,
                         __tMinute,
                         __tSecond,
                         __tNanos);
    }

    public void cleanup()
    {
        cleanupImpl(__impl);
        // Zeroing the handle after cleanupImpl means any later call on this object passes 0 to
        // native code instead of the old handle.
        __impl = 0;
    }

    /**
     * Each native method takes the handle first; in the second overloads the boolean and timeout
     * come straight from the public methods.
     */
    private native void   deleteImpl(long impl);
    private native void   deleteImpl(long impl, boolean concurrency, int timeout);

    private native void   saveImpl(long impl);
    private native void   saveImpl(long impl, boolean concurrency, int timeout);

    private native void   insertImpl(long impl);
    private native void   insertImpl(long impl, boolean concurrency, int timeout);

    private native void   updateImpl(long impl);
    private native void   updateImpl(long impl, boolean concurrency, int timeout);

    private native String getIdImpl(long impl);

    private native boolean isNullImpl(long impl);

    private native int    getPropertyNumberImpl(long impl, String name);

    /**
     * Declared to throw XDONullValueException, which the wrapper getters catch and map to null.
     */
    private native int    getIntImpl(long impl, String name) throws XDONullValueException;
    private native long   getLongImpl(long impl, String name) throws XDONullValueException;
    private native double getDoubleImpl(long impl, String name) throws XDONullValueException;
    // @return 0 if value is SQL NULL, nonzero otherwise
    private native int    getBigDecimalImpl(long impl, String name);
    private native String getStringImpl(long impl, String name);
    // @return 0 if date value is SQL NULL, nonzero otherwise
    private native int    getDateImpl(long impl, String name);
    // @return 0 if time value is SQL NULL, nonzero otherwise
    private native int    getTimeImpl(long impl, String name);
    // @return 0 if timestamp value is SQL NULL, nonzero otherwise
    private native int    getTimestampImpl(long impl, String name);

    private native int    getIntImpl(long impl, int number) throws XDONullValueException;
    private native long   getLongImpl(long impl, int number) throws XDONullValueException;
    private native double getDoubleImpl(long impl, int number) throws XDONullValueException;
    // @return 0 if value is SQL NULL, nonzero otherwise
    private native int    getBigDecimalImpl(long impl, int number);
    private native String getStringImpl(long impl, int number);
    // @return 0 if date value is SQL NULL, nonzero otherwise
    private native int    getDateImpl(long impl, int number);
    // @return 0 if time value is SQL NULL, nonzero otherwise
    private native int    getTimeImpl(long impl, int number);
    // @return 0 if timestamp value is SQL NULL, nonzero otherwise
    private native int    getTimestampImpl(long impl, int number);


    /**
     * The setters give one overload per Java type, plus explicit null setters for the int, double
     * and decimal kinds.
     */
    private native void   setImpl(long impl, String name, int value);
    private native void   setImpl(long impl, String name, long value);
    private native void   setImpl(long impl, String name, double value);
    // Note the exponent sign!
    private native void   setImpl(long impl, String name, long unscaledValue, int exponent);
    private native void   setIntNullImpl(long impl, String name);
    private native void   setDoubleNullImpl(long impl, String name);
    private native void   setDecimalNullImpl(long impl, String name);
    private native void   setImpl(long impl, String name, String value);
    /**
     * The public setters pass year − 1900, a zero-based month and day 0 for null; setTimeImpl
     * receives hour −1 for null.
     */
    private native void   setDateImpl(long impl, String name, int year, int month, int date);
    private native void   setTimeImpl(long impl, String name, int hour, int minute, int second);
    private native void   setTimestampImpl(long impl, String name,
                                           int year, int month, int date,
                                           int hour, int minute, int second, int nanosecond);

    private native void   setImpl(long impl, int number, int value);
    private native void   setImpl(long impl, int number, long value);
    private native void   setImpl(long impl, int number, double value);
    // Note the exponent sign!
    private native void   setImpl(long impl, int number, long unscaledValue, int exponent);
    private native void   setIntNullImpl(long impl, int number);
    private native void   setDoubleNullImpl(long impl, int number);
    private native void   setDecimalNullImpl(long impl, int number);
    private native void   setImpl(long impl, int number, String value);
    private native void   setDateImpl(long impl, int number, int year, int month, int date);
    private native void   setTimeImpl(long impl, int number, int hour, int minute, int second);
    private native void   setTimestampImpl(long impl, int number,
                                           int year, int month, int date,
                                           int hour, int minute, int second, int nanosecond);


    /**
     * Called only from cleanup, which then zeroes the handle.
     */
    private native void   cleanupImpl(long impl);
}
