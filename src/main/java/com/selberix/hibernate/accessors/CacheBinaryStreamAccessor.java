/*
 * Hibernate property accessor for binary stream properties. Reads use a public get<Name>In method
 * returning an InputStream, and writes use a get<Name>Out method returning an OutputStream. When
 * such a method is absent, it falls back to an ordinary getter or setter and then to direct field
 * access. The property name is appended as given, so property Photo looks for getPhotoIn while
 * photo looks for getphotoIn.
 */
package com.selberix.hibernate.accessors;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.PropertyNotFoundException;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.lob.BlobImpl;
import org.hibernate.property.BasicPropertyAccessor;
import org.hibernate.property.DirectPropertyAccessor;
import org.hibernate.property.Getter;
import org.hibernate.property.PropertyAccessor;
import org.hibernate.property.Setter;

public class CacheBinaryStreamAccessor implements PropertyAccessor {

	public CacheBinaryStreamAccessor() {
	}

	/**
	 * Only a public no-argument method counts here, because getMethod finds public methods only.
	 */
	public Getter getGetter(Class theClass, String propertyName) throws PropertyNotFoundException {
		String methodName = "get" + propertyName + "In";
		try {
			Method method = theClass.getMethod(methodName);
			return new StreamGetter(method);
		} catch (NoSuchMethodException e) {
			try {
				return BasicPropertyAccessor.createGetter(theClass, propertyName); // getter method
			} catch (PropertyNotFoundException e1) { // fall back to field access
				return new DirectPropertyAccessor().getGetter(theClass, propertyName);
			}
		}
	}

	public Setter getSetter(Class theClass, String propertyName) throws PropertyNotFoundException {
		String methodName = "get" + propertyName + "Out";
		try {
			Method method = theClass.getMethod(methodName);
			return new StreamSetter(method);
		} catch (NoSuchMethodException e) {
			try {
				return new BasicPropertyAccessor().getSetter(theClass, propertyName); // setter method
			} catch (PropertyNotFoundException e1) { // fall back to field access
				return new DirectPropertyAccessor().getSetter(theClass, propertyName);
			}
		}
	}

	static private class StreamSetter implements Setter {

		private Method writer;

		private StreamSetter(Method method) {
			writer = method;
		}

		public void set(Object target, Object value, SessionFactoryImplementor factory) throws HibernateException {
			OutputStream outStream;
			try {
				// The Out method is invoked before the value is checked, so it runs even when
				// nothing gets written.
				outStream = (OutputStream) writer.invoke(target);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				throw new HibernateException(e);

			} catch (InvocationTargetException e) {
				Throwable targetException = e.getTargetException();
				targetException.printStackTrace(); // log it
				throw new HibernateException(targetException);
			}
			// Values other than a Blob, null included, are ignored and nothing is written.
			if (value instanceof Blob) {
				Blob blob = (Blob) value;
				try {
					InputStream in = blob.getBinaryStream();
					// Copies the blob in 8192-byte chunks until read returns -1. For example,
					// 20000 bytes take writes of 8192, 8192 and 3616. The output stream is flushed
					// but not closed.
					byte[] buf = new byte[8192];
					int count;
					while (true) {
						count = in.read(buf);
						if (count < 0)
							break;
						outStream.write(buf, 0, count);
					}
					in.close();
					outStream.flush();
				} catch (SQLException e) {
					e.printStackTrace();
					throw new HibernateException(e);
				} catch (IOException e) {
					e.printStackTrace();
					throw new HibernateException(e);
				}
			}
		}

		/**
		 * Both return null because the write goes through the Out stream method rather than
		 * through a setter.
		 */
		public String getMethodName() {
			return null;
		}

		public Method getMethod() {
			return null;
		}
	}

	static private class StreamGetter implements Getter {

		private Method reader;

		public StreamGetter(Method pojoMethod) {
			reader = pojoMethod;
		}

		public Object get(Object target) throws HibernateException {
			return write(target);
		}

		public Object getForInsert(Object target, Map mergeMap, SessionImplementor session) throws HibernateException {
			return write(target);
		}

		public Class getReturnType() {
			// Reported as Blob whatever the In method declares, matching what write returns.
			return Blob.class;
		}

		public String getMethodName() {
			return reader.getName();
		}

		public Method getMethod() {
			return reader;
		}

		/**
		 * Reads the whole input stream into memory on every call. A null stream or a stream with
		 * zero bytes maps to null rather than to an empty Blob.
		 */
		private Object write(Object target) {
			try {
				Object stream = reader.invoke(target);
				if (stream == null)
					return null;
				InputStream in = (InputStream) stream;
				byte[] bytes = in.readAllBytes();
				if (bytes.length > 0) {
					return new BlobImpl(bytes);
				} else {
					return null;
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				throw new HibernateException(e);
			} catch (InvocationTargetException e) {
				Throwable targetException = e.getTargetException();
				targetException.printStackTrace();
				throw new HibernateException(targetException);
			} catch (IOException e) {
				e.printStackTrace();
				throw new HibernateException(e);
			}
		}
	}
}
