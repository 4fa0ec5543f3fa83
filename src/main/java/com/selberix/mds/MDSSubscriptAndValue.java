/*
 * Pairs a subscript with its value, as returned by the stepping methods of a node reference.
 */
package com.selberix.mds;

public interface MDSSubscriptAndValue {
	String subscript();
	MDSValue value();
	void cleanup();
}
