/* Stand-in for the Jalapeño runtime: an object manager, which stores POJOs in the database. */
package com.jalapeno;

public interface ObjectManager {
}
