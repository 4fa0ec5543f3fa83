package com.selberix.xdo;

/**
 * Generic exception for the XDO API.
 */
public class XDOException extends Exception {
    /**
     * Carries a message only, with no error code or cause.
     */
    public XDOException(String message) {
        super(message);
    }
}
