/* Stand-in: what the Jalapeño runtime tells of the server an object manager is connected to. */
package com.selberix.objects;

public class ObjectServerInfo {
    public String connectionInfo;

    public ObjectServerInfo(String connectionInfo) {
        this.connectionInfo = connectionInfo;
    }
}
