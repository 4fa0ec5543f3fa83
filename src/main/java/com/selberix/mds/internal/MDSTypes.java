/*
 * Defines integer type codes in which each derived code is a small base code with flag bits ORed
 * in. 0x20 marks arrays, 0x40 wrappers, 0x80 integral types, 0x100 floating types and 0x200
 * collections. MDSTypeInfo stores one of these codes in typeCode. Its matches method tests for the
 * interface and object codes and their array forms, and dump tests for the object and collection
 * codes and their arrays. The artificial interface codes are 0x13 and, with the array bit, 0x33.
 */
package com.selberix.mds.internal;

/**
 * Internal - for reserved use only.
 */
public final class MDSTypes {

		/**
		 * ORing this bit into a base code gives its array form; for example, TYPE_INT 0x85 becomes
		 * TYPE_INT_ARRAY 0xA5.
		 */
		public static final int TYPE_ARRAY = 0x20;
		/**
		 * ORing this bit gives the wrapper form; for example, TYPE_INT 0x85 becomes
		 * TYPE_INTEGER_WRAPPER 0xC5. The date codes 0x4a to 0x4d also have this bit set.
		 */
		public static final int TYPE_WRAPPER = 0x40;
		/**
		 * Set in the byte, char, short, int and long codes, 0x82 through 0x86, so char is counted
		 * among them.
		 */
		public static final int TYPE_GENERIC_INTEGER = 0x80;
		/**
		 * Set in the float code 0x107 and the double code 0x108.
		 */
		public static final int TYPE_GENERIC_FLOAT = 0x100;
		/**
		 * Set in the list, set and map codes 0x210 to 0x212.
		 */
		public static final int TYPE_COLLECTION = 0x200;
		// Java primitive types
		public static final int TYPE_STRING = 0x0;
		/**
		 * Like TYPE_STRING 0x0, this code carries no category flag.
		 */
		public static final int TYPE_BOOLEAN = 0x1;
		public static final int TYPE_BYTE = TYPE_GENERIC_INTEGER | 0x2;
		public static final int TYPE_CHAR = TYPE_GENERIC_INTEGER | 0x3;
		public static final int TYPE_SHORT = TYPE_GENERIC_INTEGER | 0x4;
		public static final int TYPE_INT = TYPE_GENERIC_INTEGER | 0x5;
		public static final int TYPE_LONG = TYPE_GENERIC_INTEGER | 0x6;
		public static final int TYPE_FLOAT = TYPE_GENERIC_FLOAT | 0x7;
		public static final int TYPE_DOUBLE = TYPE_GENERIC_FLOAT | 0x8;
		// Object/non-primitive
		public static final int TYPE_OBJECT = 0x9;
		// Java object types
		public static final int TYPE_SQL_DATE         = 0x4a;
		public static final int TYPE_SQL_TIME         = 0x4b;
		public static final int TYPE_SQL_TIMESTAMP    = 0x4c;
		public static final int TYPE_UTIL_DATE        = 0x4d;
		public static final int TYPE_ENUM             = 0x0e;
		/**
		 * 0x9 | 0x0f is 0x0f, so this constant equals 0x0f and the OR adds no bits.
		 */
		public static final int TYPE_SERIALIZED       = TYPE_OBJECT | 0x0f;
		// Collection classes
		public static final int TYPE_LIST            = 0x210;
		public static final int TYPE_SET             = 0x211;
		public static final int TYPE_MAP             = 0x212;
        /* NOTE: Interface is an artificial type used to mark TypeInfo
                 fields that are interfaces.
        */
        public static final int TYPE_INTERFACE = 0x13;

        // Highest core type code
        public static final int MAX_CORE_TYPE = TYPE_INTERFACE;


        //Used for Array/Vector types -
	public static final int TYPE_ARRAY_CARDINALITY = 0x1f;
	/**
	 * TYPE_STRING is 0, so this code is 0x20, the bare array flag.
	 */
	public static final int TYPE_STRING_ARRAY = TYPE_ARRAY | 0x0;
	public static final int TYPE_BOOLEAN_ARRAY = TYPE_ARRAY | 0x1;
        public static final int TYPE_BYTE_ARRAY = TYPE_BYTE | TYPE_ARRAY;
        public static final int TYPE_CHAR_ARRAY = TYPE_CHAR | TYPE_ARRAY;
        public static final int TYPE_SHORT_ARRAY = TYPE_SHORT | TYPE_ARRAY;
        public static final int TYPE_INT_ARRAY = TYPE_INT | TYPE_ARRAY;
        public static final int TYPE_LONG_ARRAY = TYPE_LONG | TYPE_ARRAY;
        public static final int TYPE_FLOAT_ARRAY = TYPE_FLOAT | TYPE_ARRAY;
        public static final int TYPE_DOUBLE_ARRAY = TYPE_DOUBLE | TYPE_ARRAY;
        /**
         * Evaluates to 0x29. MDSTypeInfo.matches accepts it where the argument is an interface
         * array.
         */
        public static final int TYPE_OBJECT_ARRAY = TYPE_OBJECT | TYPE_ARRAY;
        /**
         * Evaluates to 0x2e.
         */
        public static final int TYPE_ENUM_ARRAY = TYPE_ENUM | TYPE_ARRAY;

        //Used for wrappers - want to provide an embedded, hybrid type that allows
        //checking if value is primitive or not (multi-use ONLY for embedded wrapped types!)
        public static final int TYPE_BOOLEAN_WRAPPER = TYPE_BOOLEAN | TYPE_WRAPPER;
        public static final int TYPE_BYTE_WRAPPER = TYPE_BYTE | TYPE_WRAPPER;
        public static final int TYPE_CHARACTER_WRAPPER = TYPE_CHAR | TYPE_WRAPPER;
        public static final int TYPE_SHORT_WRAPPER = TYPE_SHORT | TYPE_WRAPPER;
        public static final int TYPE_INTEGER_WRAPPER = TYPE_INT | TYPE_WRAPPER;
        public static final int TYPE_LONG_WRAPPER = TYPE_LONG | TYPE_WRAPPER;
        public static final int TYPE_FLOAT_WRAPPER = TYPE_FLOAT | TYPE_WRAPPER;
        /**
         * Evaluates to 0x108 | 0x40 = 0x148.
         */
        public static final int TYPE_DOUBLE_WRAPPER = TYPE_DOUBLE | TYPE_WRAPPER;

        //Used for Array/Vector wrapper types
        public static final int TYPE_BOOLEAN_WRAPPER_ARRAY = TYPE_BOOLEAN_WRAPPER | TYPE_ARRAY;
        /**
         * Wrapper array codes carry both flags; for example, TYPE_INTEGER_WRAPPER_ARRAY is 0x85 |
         * 0x40 | 0x20 = 0xE5.
         */
        public static final int TYPE_BYTE_WRAPPER_ARRAY = TYPE_BYTE_WRAPPER | TYPE_ARRAY;
        public static final int TYPE_CHARACTER_WRAPPER_ARRAY = TYPE_CHARACTER_WRAPPER | TYPE_ARRAY;
        public static final int TYPE_SHORT_WRAPPER_ARRAY = TYPE_SHORT_WRAPPER | TYPE_ARRAY;
        public static final int TYPE_INTEGER_WRAPPER_ARRAY = TYPE_INTEGER_WRAPPER | TYPE_ARRAY;
        public static final int TYPE_LONG_WRAPPER_ARRAY = TYPE_LONG_WRAPPER | TYPE_ARRAY;
        public static final int TYPE_FLOAT_WRAPPER_ARRAY = TYPE_FLOAT_WRAPPER | TYPE_ARRAY;
        public static final int TYPE_DOUBLE_WRAPPER_ARRAY = TYPE_DOUBLE_WRAPPER | TYPE_ARRAY;

        //Used for java Date subtypes
        public static final int TYPE_SQL_DATE_ARRAY = TYPE_SQL_DATE | TYPE_ARRAY;
        /**
         * The date array codes run from 0x6a to 0x6d.
         */
        public static final int TYPE_SQL_TIME_ARRAY = TYPE_SQL_TIME | TYPE_ARRAY;
        public static final int TYPE_SQL_TIMESTAMP_ARRAY = TYPE_SQL_TIMESTAMP | TYPE_ARRAY;
        public static final int TYPE_UTIL_DATE_ARRAY = TYPE_UTIL_DATE | TYPE_ARRAY;

        // Collection array types
        public static final int TYPE_LIST_ARRAY      = TYPE_LIST | TYPE_ARRAY;
        /**
         * TYPE_LIST_ARRAY is 0x230, TYPE_SET_ARRAY 0x231 and TYPE_MAP_ARRAY 0x232.
         * MDSTypeInfo.dump prints nested fields for these and for the plain collection codes.
         */
        public static final int TYPE_SET_ARRAY       = TYPE_SET | TYPE_ARRAY;
        public static final int TYPE_MAP_ARRAY       = TYPE_MAP | TYPE_ARRAY;

    /* NOTE: Interface Array is an artificial type used to mark
             interface arrays.
    */
    public static final int TYPE_INTERFACE_ARRAY = TYPE_INTERFACE | TYPE_ARRAY;

}
