/*
 * Hibernate property accessor that requires a getter method for reads but lets writes fall back
 * from a setter method to direct field access.
 */
package com.selberix.hibernate.accessors;

import org.hibernate.PropertyNotFoundException;
import org.hibernate.property.BasicPropertyAccessor;
import org.hibernate.property.DirectPropertyAccessor;
import org.hibernate.property.Getter;
import org.hibernate.property.PropertyAccessor;
import org.hibernate.property.Setter;

public class NoSetterPropertyAccessor implements PropertyAccessor {

	public NoSetterPropertyAccessor() {
	}

	/**
	 * No field fallback here, so a property without a getter method fails with
	 * PropertyNotFoundException.
	 */
	public Getter getGetter(Class theClass, String propertyName) throws PropertyNotFoundException {
		return BasicPropertyAccessor.createGetter(theClass, propertyName);
	}

	/**
	 * A property with only a field can still be written, so it can be populated without a setter
	 * method.
	 */
	public Setter getSetter(Class theClass, String propertyName) throws PropertyNotFoundException {
		try {
			return new BasicPropertyAccessor().getSetter(theClass, propertyName); // setter method
		} catch (PropertyNotFoundException e1) { // fall back to field access
			return new DirectPropertyAccessor().getSetter(theClass, propertyName);
		}
	}

}
