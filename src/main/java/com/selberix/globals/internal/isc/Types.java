package com.selberix.globals.internal.isc;

/**
 *Type codes for the Java types stored in globals.
 */
public final class Types{

      /*Type information in a value*/  
      public static final int TYPE_ARRAY              = 0x0020;
      /**
       * Flag bits combined with a base code: 0x20 array, 0x40 wrapper, 0x80 integer, 0x100
       * floating point, 0x200 collection.
       */
      public static final int TYPE_WRAPPER            = 0x0040;
      public static final int TYPE_GENERIC_INTEGER    = 0x0080;
      public static final int TYPE_GENERIC_FLOAT      = 0x0100;
      public static final int TYPE_COLLECTION         = 0x0200;
        
      /*Simple String data*/
      public static final int TYPE_STRING = 0x0000;                              //java.lang.String

      /*Tiny (8) - Simple Integer data*/
      public static final int TYPE_BOOLEAN            = 0x0001;                    //boolean
      /**
       * Byte, char, short, int and long carry the integer flag 0x80, for example int 0x85 = 0x80 |
       * 5. Boolean does not, so its array is 0x21 and its wrapper 0x41.
       */
      public static final int TYPE_BYTE               = 0x0082;                    //byte (8 bit datum)
      public static final int TYPE_CHAR               = 0x0083;                    //char (16 bit datum)

      /*Small (16) - Simple Integer data*/
      public static final int TYPE_SHORT              = 0x0084;                    //short

      /*Big (32)  - Simple Integer data*/              
      public static final int TYPE_INT                = 0x0085;                    //int

      /*Bigger (64) - Simple Integer data*/ 
      public static final int TYPE_LONG               = 0x0086;                    //long

      /*Float (32) - Simple Float data*/                                                     
      public static final int TYPE_FLOAT              = 0x0107;                    //float
        
      /*Double (64) - Simple Float data*/                                                     
      public static final int TYPE_DOUBLE             = 0x0108;                    //double
        
      /*Simple Object Data*/
      public static final int TYPE_OBJECT             = 0x0009;                    // java.lang.Object
        
      /*Java Sql date data*/
      public static final int TYPE_SQL_DATE           = 0x004a;                    // java.sql.Date
        
      /*Java Sql time data*/
      public static final int TYPE_SQL_TIME           = 0x004b;                    // java.sql.Time
        
      /*Java Sql timestamp data*/
      public static final int TYPE_SQL_TIMESTAMP      = 0x004c;                    // java.sql.Timestamp
        
      /*Java Util date data*/
      public static final int TYPE_UTIL_DATE          = 0x004d;                    // java.util.Date
        
      /*User Defined data types*/                                
      public static final int TYPE_ENUM               = 0x000e;                    // User defined enum
      /**
       * Enum and serialized are plain base codes without flag bits.
       */
      public static final int TYPE_SERIALIZED         = 0x000f;                    // User defined external serialized object
        
      /*Standard collections data*/                                
      public static final int TYPE_LIST               = 0x0210;                    // java.util.List
      /**
       * Collections carry 0x200, for example list 0x210 = 0x200 | 0x10.
       */
      public static final int TYPE_SET                = 0x0211;                    // java.util.Set
      public static final int TYPE_MAP                = 0x0212;                    // java.util.Map
        
      /*Objects of interface types*/
      public static final int TYPE_INTERFACE    = 0x0013;                    // Java interface
      
      /*Max type for core java type*/
      public static final int MAX_CORE_TYPE            = 0x0013;                    
      /*Array data*/
      public static final int TYPE_ARRAY_CARDINALITY  = 0x001f;                    // Type includes array and dimension cardinality
      /**
       * An array code is its element code with 0x20 added. String 0x00 gives 0x20, equal to
       * TYPE_ARRAY; object 0x09 gives 0x29 and interface 0x13 gives 0x33.
       */
      public static final int TYPE_STRING_ARRAY       = 0x0020;                    // String[]
      public static final int TYPE_BOOLEAN_ARRAY      = 0x0021;                    //boolean[]
      /**
       * For example, byte 0x82 | 0x20 = 0xa2.
       */
      public static final int TYPE_BYTE_ARRAY         = 0x00a2;                    //byte[]
      public static final int TYPE_CHAR_ARRAY         = 0x00a3;                    //char[]
      public static final int TYPE_SHORT_ARRAY        = 0x00a4;                    // short[]
      public static final int TYPE_INT_ARRAY          = 0x00a5;                    //int[]
      public static final int TYPE_LONG_ARRAY         = 0x00a6;                    //long[]
      /**
       * Floating-point arrays keep the 0x100 flag: float 0x107 | 0x20 = 0x127.
       */
      public static final int TYPE_FLOAT_ARRAY        = 0x0127;                    //float[]
      public static final int TYPE_DOUBLE_ARRAY       = 0x0128;                    //double[]
      public static final int TYPE_OBJECT_ARRAY       = 0x0029;                    //java.lang.Object[]
      public static final int TYPE_ENUM_ARRAY	      = 0x002e;					   // User defined enum[]
      
      /*Primitive WRAPPER data - Toggel WRAPPER 0x40 bit to turn native type to WRAPPER type*/   
      public static final int TYPE_BOOLEAN_WRAPPER    = 0x0041;                    //java.lang.Boolean
      /**
       * A wrapper code is the primitive code with 0x40 added, for example byte 0x82 gives 0xc2 and
       * float 0x107 gives 0x147.
       */
      public static final int TYPE_BYTE_WRAPPER       = 0x00c2;                    //java.lang.Byte
      public static final int TYPE_CHARACTER_WRAPPER  = 0x00c3;                    //java.lang.Character
      public static final int TYPE_SHORT_WRAPPER      = 0x00c4;                    //java.lang.Short
      public static final int TYPE_INTEGER_WRAPPER    = 0x00c5;                    //java.lang.Integer
      public static final int TYPE_LONG_WRAPPER       = 0x00c6;                    //java.lang.Long
      public static final int TYPE_FLOAT_WRAPPER      = 0x0147;                    //java.lang.Float
      public static final int TYPE_DOUBLE_WRAPPER     = 0x0148;                    //java.lang.Double
        
      /*WRAPPER array data*/    
      public static final int TYPE_BOOLEAN_WRAPPER_ARRAY   = 0x0061;               //Boolean[]
      /**
       * Wrapper arrays add both flags: byte 0x82 | 0x40 | 0x20 = 0xe2. The date types 0x4a to 0x4d
       * also carry 0x40, and their arrays add 0x20, giving 0x6a to 0x6d.
       */
      public static final int TYPE_BYTE_WRAPPER_ARRAY      = 0x00e2;               //Byte[]
      public static final int TYPE_CHARACTER_WRAPPER_ARRAY = 0x00e3;               //Character[]
      public static final int TYPE_SHORT_WRAPPER_ARRAY     = 0x00e4;               //Short[]
      public static final int TYPE_INTEGER_WRAPPER_ARRAY   = 0x00e5;               //Integer[]
      public static final int TYPE_LONG_WRAPPER_ARRAY      = 0x00e6;               //Long[]
      public static final int TYPE_FLOAT_WRAPPER_ARRAY     = 0x0167;               //Float[]
      public static final int TYPE_DOUBLE_WRAPPER_ARRAY    = 0x0168;               //Double[]
         
       /*Java Sql date array data*/
       public static final int TYPE_SQL_DATE_ARRAY         = 0x006a;               // java.sql.Date[]
        
       /*Java Sql time array data*/
       public static final int TYPE_SQL_TIME_ARRAY         = 0x006b;               // java.sql.Time[]
        
       /*Java Sql timestamp array data*/
       public static final int TYPE_SQL_TIMESTAMP_ARRAY    = 0x006c;              // java.sql.Timestamp[]
        
       /*Java Util date array data*/
       public static final int TYPE_UTIL_DATE_ARRAY        = 0x006d;              // java.util.Date[]
        
       /*Standard collections array data*/                                
       public static final int TYPE_LIST_ARRAY             = 0x0230;              // java.util.List[]
       /**
        * Collection arrays add 0x20 to the collection code, for example set 0x211 gives 0x231.
        */
       public static final int TYPE_SET_ARRAY              = 0x0231;              // java.util.Set[]
       public static final int TYPE_MAP_ARRAY              = 0x0232;              // java.util.Map[]
       
       /*Objects of interface types*/
       public static final int TYPE_INTERFACE_ARRAY        = 0x0033;              // Java Interface[]


}
