/*
 * Prints a fixed greeting to standard output when sayHello is called.
 */
package com.selberix.mds;

public class MDSTest {
	public void sayHello() {
		System.out.println("Hello from MDSTest");
	}
}
