/* Stand-in for the Jalapeño runtime: where applications get their object managers. */
package com.jalapeno;

import com.jalapeno.runtime.CacheObjectManager;

public class ApplicationContext {
    public static ObjectManager createObjectManager(String url, String username, String password) throws Exception {
        return new CacheObjectManager(url, username, password);
    }
}
