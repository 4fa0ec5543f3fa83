/* Stand-in: the root of the database's persistent classes. */
package com.selberix.classes;

public class Persistent {
    public static String getCacheClassName() {
        return "%Library.Persistent";
    }
}
