/*
 * Contract for a native query cursor: prepare, iterate, update or delete, then close.
 */
package com.selberix.globals.internal.isc;

public interface Query {
	public void prepare(String pquery);
	public Object next(Object serial);
	public void updateCurrent(Object serial);
    public void deleteCurrent();
    public long currentId();
    public String getIndexNameUsed();
	public void close();
}
