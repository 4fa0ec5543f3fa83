/* Stand-in: the class dictionary of one database; it holds the classes that the object manager described. */
package com.selberix.cache;

import com.selberix.cache.quick.TableBasedClass;
import com.selberix.objects.CacheException;
import com.selberix.objects.Database;
import com.selberix.objects.reflect.CacheClass;

import java.util.HashMap;
import java.util.Map;

public class SysDatabase implements Database {
    private final Map<String, TableBasedClass> classes = new HashMap<String, TableBasedClass>();

    public synchronized TableBasedClass describe(Class<?> pojo) {
        String name = TableBasedClass.cacheName(pojo);
        TableBasedClass cc = classes.get(name);
        if (cc == null) {
            cc = new TableBasedClass(this, pojo);
            classes.put(name, cc);
            cc.resolve();
        }
        return cc;
    }

    public synchronized CacheClass getCacheClass(String name) throws CacheException {
        CacheClass cc = classes.get(name);
        if (cc == null)
            throw new CacheException("Class " + name + " does not exist");
        return cc;
    }
}
