/* Stand-in: a class of the database's dictionary, as the Jalapeño runtime describes it. */
package com.selberix.objects.reflect;

import com.selberix.objects.CacheException;

public interface CacheClass {
    String getName() throws CacheException;
    String getJavaPojoName() throws CacheException;
    boolean isPersistent() throws CacheException;
    boolean isAbstract() throws CacheException;
    boolean eagerFetchRequiredForPOJO() throws CacheException;
    CacheClass getSuperclass() throws CacheException;
    String getIdPlaceholder() throws CacheException;
    CandidateKeyInfo getBestCandidateKey() throws CacheException;
    CacheField[] getDeclaredFields() throws CacheException;
    TableMetadata getSQLTableMetadata() throws CacheException;
    String getSQLTableName() throws CacheException;
    String getSchemaName() throws CacheException;
    String getFullSQLTableName() throws CacheException;
}
