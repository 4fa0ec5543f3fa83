package com.selberix.xep;

/**
 * Thrown when a class cannot be projected as an event.
 */
public class XEPException extends Exception {
    /**
     * Carries a message only, with no cause.
     */
    public XEPException(String message) {
        super(message);
    }
}
