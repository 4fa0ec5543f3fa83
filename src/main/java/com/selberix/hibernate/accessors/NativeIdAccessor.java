/*
 * Hibernate property accessor for native entity ids. PojoOperations.lookupPojoIdSetter decides
 * whether the id lives behind a method or a field. The getter reads through the matching Hibernate
 * accessor and turns String ids into integers. The setter writes through PojoOperations, using the
 * member that lookupPojoIdSetter found.
 */
package com.selberix.hibernate.accessors;

import com.selberix.objects.CacheException;
import com.jalapeno.runtime.PojoOperations;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.PropertyNotFoundException;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.property.BasicPropertyAccessor;
import org.hibernate.property.DirectPropertyAccessor;
import org.hibernate.property.Getter;
import org.hibernate.property.PropertyAccessor;
import org.hibernate.property.Setter;

/**
 * This class attempt to generalize Getter/Setter for ID (EntityId) of a class based on natively generated unique values.
 *
 * @see com.selberix.hibernate.CacheNativeIDGenerator
 */
public class NativeIdAccessor implements PropertyAccessor {

	public NativeIdAccessor() {
	}

	/**
	 * A Method member selects a getter method and a Field member selects direct field access.
	 * Anything else, such as no member at all, raises PropertyNotFoundException.
	 */
	public Getter getGetter(Class theClass, String propertyName) throws PropertyNotFoundException {
		Member id = PojoOperations.lookupPojoIdSetter(theClass, propertyName);
		Getter target;
		if (id instanceof Method) {
			target = BasicPropertyAccessor.createGetter(theClass, propertyName); // getter method
		} else if (id instanceof Field) {
			target = new DirectPropertyAccessor().getGetter(theClass, propertyName);
		} else {
			throw new PropertyNotFoundException("No accessor for Id: " + theClass.getName() + "#" + propertyName);
		}
		return new IdGetter(target);
	}

	public Setter getSetter(Class theClass, String propertyName) throws PropertyNotFoundException {
		Member idMethod = PojoOperations.lookupPojoIdSetter(theClass, propertyName);
		return new IdSetter(idMethod);
	}

	static private class IdSetter implements Setter {

		private Member mIdSetter;

		private IdSetter(Member method) {
			mIdSetter = method;
		}

		/**
		 * A Field member is written with setValueToField. Any other member is cast to Method and
		 * the value to Serializable. CacheException is rethrown as HibernateException.
		 */
		public void set(Object target, Object value, SessionFactoryImplementor factory) throws HibernateException {
			try {
				if (mIdSetter instanceof Field) {
					PojoOperations.setValueToField(target, value, (Field) mIdSetter);
				} else {
					PojoOperations.setPojoIdAsMethod(target, (Serializable) value, (Method) mIdSetter);
				}
			} catch (CacheException e) {
				throw new HibernateException(e);
			}
		}

		/**
		 * Both report the setter method only when the member is a Method, and null for a field.
		 */
		public String getMethodName() {
			if (mIdSetter instanceof Method) {
				return mIdSetter.getName();
			}
			return null;
		}

		public Method getMethod() {
			if (mIdSetter instanceof Method) {
				return (Method) mIdSetter;
			}
			return null;
		}
	}

	static private class IdGetter implements Getter {

		private Getter mRealGetter;

		private IdGetter(Getter getter) {
			mRealGetter = getter;
		}

		public Object get(Object target) throws HibernateException {
			Object id = mRealGetter.get(target);
			if (id == null)
				return null;
			// The string 42 becomes Integer 42, while a non-numeric string throws
			// NumberFormatException. Non-string ids are returned unchanged.
			if (id instanceof String) {
				return Integer.parseInt((String) id); // string ids are converted to integer
			}
			return id;
		}

		public Object getForInsert(Object target, Map mergeMap, SessionImplementor session) throws HibernateException {
			return get(target);
		}

		public Class getReturnType() {
			// Declared as int even though the value returned may be a non-integer id.
			return int.class;
		}

		public String getMethodName() {
			return mRealGetter.getMethodName();
		}

		public Method getMethod() {
			return mRealGetter.getMethod();
		}
	}
}
