/*
 * Session factory that binds each new NodeReferenceJNIInternal to this session's connection
 * handle, __connection.impl(), via the connection-taking constructors.
 */
package com.selberix.globals.internal.isc;

import com.selberix.globals.internal.GlobalsConnectionJNI;
import com.selberix.globals.internal.ThreadSpecificSession;

public class ThreadSpecificSessionInternal extends ThreadSpecificSession {

	ThreadSpecificSessionInternal(GlobalsConnectionJNI conn){
		super(conn);
		}
	
	  public NodeReferenceJNIInternal createNodeReferenceInternal() {
		    return new NodeReferenceJNIInternal(__connection.impl());
	  }
	  
	  public NodeReferenceJNIInternal createNodeReferenceInternal(String globalName) {
		    return new NodeReferenceJNIInternal(__connection.impl(), globalName);
	  }

	}
