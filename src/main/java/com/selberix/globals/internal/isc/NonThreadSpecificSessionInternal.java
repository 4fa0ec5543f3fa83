/*
 * Session factory that builds NodeReferenceJNIInternal objects through the constructors that take
 * no connection handle, with or without a global name.
 */
package com.selberix.globals.internal.isc;

import com.selberix.globals.internal.GlobalsConnectionJNI;
import com.selberix.globals.internal.NonThreadSpecificSession;

public class NonThreadSpecificSessionInternal extends NonThreadSpecificSession {
	NonThreadSpecificSessionInternal(GlobalsConnectionJNI conn){
		super(conn);
		}
		
	  public NodeReferenceJNIInternal createNodeReferenceInternal() {
		    return new NodeReferenceJNIInternal();
	  }
	  public NodeReferenceJNIInternal createNodeReferenceInternal(String globalName) {
		    return new NodeReferenceJNIInternal(globalName);
	  }


	}
