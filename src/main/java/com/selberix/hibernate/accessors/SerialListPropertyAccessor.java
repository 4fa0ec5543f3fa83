/*
 * Stores a collection property as one comma-separated string column. The getter wraps the plain
 * reflective getter and joins any Collection value into a string. The setter wraps the inherited
 * setter and splits an incoming string back into an ArrayList of String tokens. Both wrappers
 * forward method, name and type queries to the accessor they wrap.
 */
package com.selberix.hibernate.accessors;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.hibernate.HibernateException;
import org.hibernate.PropertyNotFoundException;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.property.BasicPropertyAccessor;
import org.hibernate.property.Getter;
import org.hibernate.property.Setter;

public class SerialListPropertyAccessor extends NoSetterPropertyAccessor {

    public Getter getGetter(Class clazz, String propertyName) throws PropertyNotFoundException {
        // Reads the field through the plain reflective getter; the wrapper only converts the value
        // that comes back.
        final Getter defaultGetter = BasicPropertyAccessor.createGetter(clazz, propertyName);
        
        return new CollectionGetter(defaultGetter);
    }

    public Setter getSetter(Class clazz, String propertyName) throws PropertyNotFoundException {
    	// The wrapped setter comes from the superclass rather than BasicPropertyAccessor.
    	final Setter defaultSetter = super.getSetter(clazz, propertyName);

        return new CollectionSetter(defaultSetter);
    }
    
    private static class CollectionGetter implements Getter {
    	
        private CollectionGetter(Getter getter) {
            this.mGetter = getter;
        }

        public Object get(Object target) throws HibernateException {
            Object result = mGetter.get(target);
            
            // Non-collection values, including null, pass through unchanged.
            if (result instanceof Collection)
            	result = toString((Collection)result);
            
            return result;
        }

		public Object getForInsert(Object owner, Map mergeMap, SessionImplementor session) throws HibernateException {
			Object result = mGetter.getForInsert(owner, mergeMap, session);
            
            if (result instanceof Collection)
            	result = toString((Collection)result);
            
            return result;
		}

		public Method getMethod() {
			return mGetter.getMethod();
		}

		public String getMethodName() {
			return mGetter.getMethodName();
		}

		public Class getReturnType() {
			return mGetter.getReturnType();
		}

        /**
         * Joins each element's toString with commas and no escaping; a null element leaves an
         * empty segment, so [a, null, b] becomes "a,,b", and an empty collection becomes "".
         */
        private static String toString(Collection c) {
        	StringBuffer sb = new StringBuffer();
        	
        	for (Iterator i = c.iterator(); i.hasNext(); ) {
        		Object current = i.next();
        		
        		if (current != null)
        			sb.append(current.toString());
        		
        		if (i.hasNext())
        			sb.append(',');
        	}
        	
        	return sb.toString();
        }

        private Getter mGetter;
    }
    
    private static class CollectionSetter implements Setter {

        private CollectionSetter(Setter setter) {
            mSetter = setter;
        }

        public void set(Object target, Object value, SessionFactoryImplementor factory) throws HibernateException {
            // A null column value becomes an empty list, so this path never sets the property to
            // null.
            if (value == null)
            	value = new ArrayList();
            
            else if (value instanceof String) {
            	// StringTokenizer drops empty tokens, so "a,,b" reads back as [a, b] and "" as an
            	// empty list, and an element whose text held a comma comes back split.
            	StringTokenizer st = new StringTokenizer((String)value, ",", false);
            	ArrayList list = new ArrayList(st.countTokens());
            	
            	// The tokenizer is its own Enumeration, so hasMoreElements tracks the same
            	// position that nextToken advances.
            	for (Enumeration e = st; e.hasMoreElements(); )
            		list.add(st.nextToken());
            	
            	value = list;
            }
            
            // Values that are neither null nor String reach the wrapped setter unchanged.
            mSetter.set(target, value, factory);
        }

		public String getMethodName() {
			return mSetter.getMethodName();
		}

		public Method getMethod() {
			return mSetter.getMethod();
		}

        private Setter mSetter;
    }
}
