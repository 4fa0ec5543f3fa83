/* Stand-in for the Jalapeño runtime: its exception. */
package com.selberix.objects;

public class CacheException extends Exception {
    public CacheException(String message) {
        super(message);
    }

    public CacheException(Throwable cause) {
        super(cause);
    }
}
