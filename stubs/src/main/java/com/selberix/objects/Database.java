/* Stand-in: a database whose class dictionary describes classes by name. */
package com.selberix.objects;

import com.selberix.objects.reflect.CacheClass;

public interface Database {
    CacheClass getCacheClass(String name) throws CacheException;
}
