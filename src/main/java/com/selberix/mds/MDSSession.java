/*
 * Contract for a session with the store. A session is started or connected with credentials and
 * later ended. It can switch namespace, expose a JDBC Connection, manage nested transactions and
 * release locks, and it creates node references and lists.
 */
package com.selberix.mds;

import java.sql.Connection;

public interface MDSSession {
	public void start(String username, String password, String namespace) throws MDSSessionException;
	public void start(String username, String password) throws MDSSessionException;
	/**
	 * Unlike start, connect also takes a host-and-port string.
	 */
	public void connect(String hostAndPort, String username, String password) throws MDSSessionException;
	
	public void end() throws MDSSessionException;
	
	public Connection getJDBCConnection() throws MDSSessionException;
	
	public void setNamespace(String namespace) throws MDSSessionException;

	public void releaseAllLocks() throws MDSException;

	public void startTransaction() throws MDSSessionException;
	public void commit() throws MDSSessionException;
	public void rollback() throws MDSSessionException;
	public void rollback(int transactionLevel) throws MDSSessionException;
	public int transactionLevel() throws MDSSessionException;
	
	public MDSNodeReference createNodeReference();
	public MDSNodeReference createNodeReference(String globalName);
	public MDSList          createList() throws MDSException;
	public MDSList          createList(int capacity) throws MDSException;
}
