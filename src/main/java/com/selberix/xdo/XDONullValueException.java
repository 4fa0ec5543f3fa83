package com.selberix.xdo;

/**
 * Thrown when a property read as a primitive holds SQL NULL.
 */
public class XDONullValueException extends XDOException {
    /**
     * A subclass of XDOException, so catching XDOException also catches it.
     */
    public XDONullValueException(String message) {
        super(message);
    }
}
