/*
 * Exposes Hibernate's identity id generator under this class name, adding no behavior of its own.
 */
package com.selberix.hibernate;

import org.hibernate.id.IdentityGenerator;

public class CacheNativeIDGenerator extends IdentityGenerator {
}
