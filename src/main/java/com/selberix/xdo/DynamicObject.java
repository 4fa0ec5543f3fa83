/*
 * Declares one object of a database class. Its persistence calls each come in a plain form and a
 * form with a concurrency flag and timeout. Its properties are read and written by name, or by the
 * number that getPropertyNumber gives for a name. Only the primitive getters also declare
 * XDONullValueException, the exception for a property holding SQL NULL.
 */
package com.selberix.xdo;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * An object of a database class, read and written by property name or number.
 */
public interface DynamicObject
{
    void delete() throws XDOException;
    void delete(boolean concurrency, int timeout) throws XDOException;
    void save() throws XDOException;
    void save(boolean concurrency, int timeout) throws XDOException;
    void insert() throws XDOException;
    void insert(boolean concurrency, int timeout) throws XDOException;
    void update() throws XDOException;
    void update(boolean concurrency, int timeout) throws XDOException;
    String getId();
    boolean isNull();
    /**
     * Maps a property name to the number that the int-keyed getters and setters below accept.
     */
    int getPropertyNumber(String name) throws XDOException;
    /**
     * XDONullValueException extends XDOException, so a catch of XDOException also catches it;
     * catch the subclass first to handle a null property on its own.
     */
    int getInt(String name) throws XDOException, XDONullValueException;
    /**
     * Unlike getInt, this declares no XDONullValueException.
     */
    Integer getIntegerWrapper(String name) throws XDOException;
    long getLong(String name) throws XDOException, XDONullValueException;
    Long getLongWrapper(String name) throws XDOException;
    double getDouble(String name) throws XDOException, XDONullValueException;
    Double getDoubleWrapper(String name) throws XDOException;
    BigDecimal getBigDecimal(String name) throws XDOException;
    String getString(String name) throws XDOException;
    Date getDate(String name) throws XDOException;
    Time getTime(String name) throws XDOException;
    Timestamp getTimestamp(String name) throws XDOException;
    int getInt(int number) throws XDOException, XDONullValueException;
    Integer getIntegerWrapper(int number) throws XDOException;
    long getLong(int number) throws XDOException, XDONullValueException;
    Long getLongWrapper(int number) throws XDOException;
    double getDouble(int number) throws XDOException, XDONullValueException;
    Double getDoubleWrapper(int number) throws XDOException;
    BigDecimal getBigDecimal(int number) throws XDOException;
    String getString(int number) throws XDOException;
    Date getDate(int number) throws XDOException;
    Time getTime(int number) throws XDOException;
    Timestamp getTimestamp(int number) throws XDOException;
    /**
     * The numeric types each have a primitive and a boxed overload, and reference types share the
     * name, so set(name, null) matches Integer, Long, Double, BigDecimal, String, Date, Time and
     * Timestamp and needs a cast to compile.
     */
    void set(String name, int value) throws XDOException;
    void set(String name, Integer value) throws XDOException;
    void set(String name, long value) throws XDOException;
    void set(String name, Long value) throws XDOException;
    void set(String name, double value) throws XDOException;
    void set(String name, Double value) throws XDOException;
    void set(String name, BigDecimal value) throws XDOException;
    void set(String name, String value) throws XDOException;
    void set(String name, Date value) throws XDOException;
    void set(String name, Time value) throws XDOException;
    void set(String name, Timestamp value) throws XDOException;
    /**
     * The same overload set keyed by property number; set(number, null) is ambiguous in the same
     * way.
     */
    void set(int number, int value) throws XDOException;
    void set(int number, Integer value) throws XDOException;
    void set(int number, long value) throws XDOException;
    void set(int number, Long value) throws XDOException;
    void set(int number, double value) throws XDOException;
    void set(int number, Double value) throws XDOException;
    void set(int number, BigDecimal value) throws XDOException;
    void set(int number, String value) throws XDOException;
    void set(int number, Date value) throws XDOException;
    void set(int number, Time value) throws XDOException;
    void set(int number, Timestamp value) throws XDOException;
    void cleanup();
}
