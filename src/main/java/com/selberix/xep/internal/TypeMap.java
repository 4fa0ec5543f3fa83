/*
 * Maps Java classes and reflected fields onto storage type names and MDSTypes integer codes, and
 * checks whether a class graph can be stored as an event. getCOSType builds a type name string
 * from a field, recursing into array and collection element types. getType and getTypeOfArray
 * return integer codes. isEvent walks fields depth-first, keeping the classes on the current path
 * in a caller-supplied stack so it can reject cycles, untyped collections and Object. The array
 * and generic-array helpers unwrap nested component types for all of these, and the class keeps no
 * state of its own.
 */
package com.selberix.xep.internal;

import com.selberix.mds.internal.MDSTypes;
import com.selberix.xep.XEPException;
import com.selberix.xep.annotations.Serialized;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class TypeMap {
  
  /**
   * Returns a type name for field, whose class is passed separately as c so the method can recurse
   * on element classes with the same field. Examples: int gives "%Integer", List<String> gives
   * "list %String", Map<String,Double> gives "array %Double", and a class named a.My_T$In gives
   * "a.MyuTdInSerial".
   */
  static String getCOSType(Field field, Class c) throws XEPException {
    
    
    // The annotation wins over everything below, so any annotated field maps to "%Binary". Only
    // non-array field types are required to implement Serializable.
    if (field.isAnnotationPresent(Serialized.class)) {
      //a marked field
      Class fieldType = field.getType();
      if (fieldType.isArray()) {
        Class eleType = TypeMap.getArrayType(fieldType);
      }
      else if (!Serializable.class.isAssignableFrom(fieldType)) {
        throw new XEPException("Field marked with @Serialized but does not implement java.io.Serializable");
      }
      
      return "%Binary";
    }

    //all fields after this point are not marked with @Serialized
    if (c.isArray()) {
      // eleType is the innermost element class, so for int[][] it is int, not int[].
      Class eleType = getArrayType(c);
      // Arrays of two or more dimensions are never mapped to a list, e.g. int[][] has dimension 2
      // and gives "%Binary".
      if (getArrayDimension(c) > 1)
        return "%Binary";
      // The recursion can't return through the annotation branch, because that branch has already
      // been ruled out for this field.
      String cosType = getCOSType(field, eleType);
      if (cosType.equals("%Binary"))
        return "%Binary";
      // Byte arrays are stored whole as binary even though a single byte maps to "%Integer". For
      // example, byte[] gives "%Binary" while int[] gives "list %Integer".
      if (eleType == byte.class || eleType == Byte.class) {
        return "%Binary";
      } else if (eleType == char.class || eleType == Character.class) {
        return "%String";
      }
      return "list " + cosType;
    }
    // Booleans and bytes share the integer mapping with the other integral types.
    if (c == int.class || c == Integer.class ||
        c == long.class || c == Long.class ||
        c == short.class || c == Short.class ||
        c == boolean.class || c == Boolean.class ||
        c == byte.class || c == Byte.class) {
      return  "%Integer";
    } 
    if (c == float.class || c == Float.class ||
        c == double.class || c == Double.class) {
      return "%Double";
    } 
    if (c == String.class || c == java.sql.Date.class || c == java.sql.Time.class ||
        c == java.sql.Timestamp.class || c == java.util.Date.class ||
        c == char.class || c == Character.class) {
      return "%String";
    } 
    // Enums are stored as integers, which is checked only after the explicit classes above.
    if (c.isEnum()) {
      return "%Integer";
    } 
    // The element type is the first type argument of the field's declared generic type. A raw
    // declaration has no type arguments and is stored as binary.
    if (List.class.isAssignableFrom(c) || Set.class.isAssignableFrom(c)) {
      Type listType = field.getGenericType();
      if (!(listType instanceof ParameterizedType))
        return "%Binary";
      listType = ((ParameterizedType)listType).getActualTypeArguments()[0];
      // a raw list, set or map element has no type arguments of its own to map
      if (listType instanceof Class && !List.class.isAssignableFrom((Class)listType)
          && !Set.class.isAssignableFrom((Class)listType) && !Map.class.isAssignableFrom((Class)listType))
        return "list " + getCOSType(field, (Class)listType);
      else return "%Binary";
    
    }
    // Only the value type (argument index 1) decides the result; the key type is not examined
    // here.
    if (Map.class.isAssignableFrom(c)) {
      Type listType = field.getGenericType();
      if (!(listType instanceof ParameterizedType))
        return "%Binary";
      //value type
      listType = ((ParameterizedType)listType).getActualTypeArguments()[1];
      // Values that are themselves collections, type variables or wildcards are not Class
      // instances of an allowed kind, so they fall back to "%Binary".
      if (listType instanceof Class && !List.class.isAssignableFrom((Class)listType)
          && !Set.class.isAssignableFrom((Class)listType) && !Map.class.isAssignableFrom((Class)listType))
        return "array " + getCOSType(field, (Class)listType);
      else return "%Binary";
    }
    // Every other class is referenced by its normalized name with a "Serial" suffix.
    return normalizeName(c.getName()) + "Serial";
  }

  
  
  /**
   * The Map, List and Set checks run before the array and exact-class tests, so any class
   * implementing one of them gets the collection code. Arrays are classified by their innermost
   * element type.
   */
  static int getType(Class c) {
    if (Map.class.isAssignableFrom(c))
      return MDSTypes.TYPE_MAP;
    if (List.class.isAssignableFrom(c))
      return MDSTypes.TYPE_LIST;
    if (Set.class.isAssignableFrom(c))
      return MDSTypes.TYPE_SET;      
    // For multi-dimensional arrays only the base element counts, e.g. int[][] gives TYPE_INT_ARRAY
    // just as int[] does.
    if (c.isArray()) {
      Class eleType = getArrayType(c);
      return getTypeOfArray(eleType);
    }
    if (c == String.class) {
      return MDSTypes.TYPE_STRING;
    } else if (c == boolean.class) {
      return MDSTypes.TYPE_BOOLEAN;
    } else if (c == Boolean.class) {
      return MDSTypes.TYPE_BOOLEAN_WRAPPER;
    } else if (c == int.class) {
      return MDSTypes.TYPE_INT;
    } else if (c == long.class) {
      return MDSTypes.TYPE_LONG;
    } else if (c == Integer.class) {
      return MDSTypes.TYPE_INTEGER_WRAPPER;
    } else if (c == Long.class) {
      return MDSTypes.TYPE_LONG_WRAPPER;
    } else if (c == short.class) {
      return MDSTypes.TYPE_SHORT;
    } else if (c == Short.class) {
      return MDSTypes.TYPE_SHORT_WRAPPER;
    } else if (c == float.class) {
      return MDSTypes.TYPE_FLOAT;
    } else if (c == Float.class) {
      return MDSTypes.TYPE_FLOAT_WRAPPER;
    } else if (c == double.class) {
      return MDSTypes.TYPE_DOUBLE;
    } else if (c == Double.class) {
      return MDSTypes.TYPE_DOUBLE_WRAPPER;
    } else if (c == byte.class) {
      return MDSTypes.TYPE_BYTE;
    } else if (c == Byte.class) {
      return MDSTypes.TYPE_BYTE_WRAPPER;
    } else if (c == char.class) {
      return MDSTypes.TYPE_CHAR;
    } else if (c == Character.class) {
      return MDSTypes.TYPE_CHARACTER_WRAPPER;
    } else if (c == java.sql.Time.class) {
      return MDSTypes.TYPE_SQL_TIME;
    } else if (c == java.sql.Date.class) {
      return MDSTypes.TYPE_SQL_DATE;
    } else if (c == java.sql.Timestamp.class) {
      return MDSTypes.TYPE_SQL_TIMESTAMP;
    } else if (c == java.util.Date.class) {
      return MDSTypes.TYPE_UTIL_DATE;
    } else if (c.isEnum()) {
      return MDSTypes.TYPE_ENUM;
    }else return MDSTypes.TYPE_OBJECT;
  }
  
  /**
   * Enum is tested first. An element type not matched below, including Object, gives
   * TYPE_OBJECT_ARRAY.
   */
  static int getTypeOfArray(Class eleType) {
    if (eleType.isEnum())
      return MDSTypes.TYPE_ENUM_ARRAY;

    if (eleType == String.class) {
      return MDSTypes.TYPE_STRING_ARRAY;
    } else if (eleType == boolean.class) {
      return MDSTypes.TYPE_BOOLEAN_ARRAY;
    } else if (eleType == Boolean.class) {
      return MDSTypes.TYPE_BOOLEAN_WRAPPER_ARRAY;
    } else if (eleType == int.class) {
      return MDSTypes.TYPE_INT_ARRAY;
    } else if (eleType == long.class) {
      return MDSTypes.TYPE_LONG_ARRAY;
    } else if (eleType == Integer.class) {
      return MDSTypes.TYPE_INTEGER_WRAPPER_ARRAY;
    } else if (eleType == Long.class) {
      return MDSTypes.TYPE_LONG_WRAPPER_ARRAY;
    } else if (eleType == short.class) {
      return MDSTypes.TYPE_SHORT_ARRAY;
    } else if (eleType == Short.class) {
      return MDSTypes.TYPE_SHORT_WRAPPER_ARRAY;
    } else if (eleType == float.class) {
      return MDSTypes.TYPE_FLOAT_ARRAY;
    } else if (eleType == Float.class) {
      return MDSTypes.TYPE_FLOAT_WRAPPER_ARRAY;
    } else if (eleType == double.class) {
      return MDSTypes.TYPE_DOUBLE_ARRAY;
    } else if (eleType == Double.class) {
      return MDSTypes.TYPE_DOUBLE_WRAPPER_ARRAY;
    } else if (eleType == byte.class) {
      return MDSTypes.TYPE_BYTE_ARRAY;
    } else if (eleType == Byte.class) {
      return MDSTypes.TYPE_BYTE_WRAPPER_ARRAY;
    } else if (eleType == char.class) {
      return MDSTypes.TYPE_CHAR_ARRAY;
    } else if (eleType == Character.class) {
      return MDSTypes.TYPE_CHARACTER_WRAPPER_ARRAY;
    } else if (eleType == java.sql.Date.class) {
      return MDSTypes.TYPE_SQL_DATE_ARRAY;
    } else if (eleType == java.sql.Time.class) {
      return MDSTypes.TYPE_SQL_TIME_ARRAY;
    } else if (eleType == java.sql.Timestamp.class) {
      return MDSTypes.TYPE_SQL_TIMESTAMP_ARRAY;
    } else if (eleType == java.util.Date.class) {
      return MDSTypes.TYPE_UTIL_DATE_ARRAY;
    } else if (Map.class.isAssignableFrom(eleType)){
      return MDSTypes.TYPE_MAP_ARRAY;
    } else if (List.class.isAssignableFrom(eleType)){
      return MDSTypes.TYPE_LIST_ARRAY;
    } else if (Set.class.isAssignableFrom(eleType)){
      return MDSTypes.TYPE_SET_ARRAY;
    } 
    return MDSTypes.TYPE_OBJECT_ARRAY;
  }  
 
  private static boolean isPrimitiveWrapper(Class c) {
    return c == Boolean.class || c == Integer.class || c == Long.class || 
           c == Short.class   || c == Float.class   || c == Double.class || 
           c == Byte.class     || c == Character.class;    
  }
  private static boolean isTemporal(Class c) {
   return c == java.sql.Date.class || c == java.sql.Time.class || 
          c == java.sql.Timestamp.class || c == java.util.Date.class;    
  }
  
  //check if the type is a primitive, primitive wrapper,
  //String or temporal datatype
  private static boolean isDatatype(Class c) {
      // True for Java primitives, their eight wrappers, String and the four date/time classes;
      // these need no further field walking in isEvent.
      return c.isPrimitive() || isPrimitiveWrapper(c) || c == String.class || TypeMap.isTemporal(c) ; 
  }
  
  /**
   * Returns normally when c and every class reachable through its fields can be stored, and throws
   * XEPException otherwise. stack holds the classes on the current recursion path, so a class
   * reached twice through separate branches is accepted, while one that reaches itself is
   * rejected.
   */
  public static void isEvent(Class c, Stack<Class> stack) throws XEPException {
     // Stack.search returns -1 when c is absent, so any other result means c is already on the
     // path above it.
     if (stack.search(c) != -1) {
       throw new XEPException("\r\nNot an Event - Circular reference detected:\r\n Class: "+c.getName());
     }
      if (TypeMap.isDatatype(c) || c.isEnum()) {
          return;
      }
      if (c == Object.class)
          throw new XEPException("\r\nNot an event - java.lang.Object is not supported");
      // Pushed only after the datatype and enum early returns, so leaf types never enter the path.
      // The matching pop is at the end of the method.
      stack.push(c);
      ArrayList<Field> fields = Generator.getAllFields(c); //get fields from inheritence hierarchy
      for (int i = 0; i < fields.size(); i++) {
        Field field = fields.get(i);
        Class type =field.getType();
        
        //serialized fields are stored as binary
        if (field.isAnnotationPresent(Serialized.class))
          continue;
        
        //actual type will be array's component type
        if (type.isArray())
          type = type.getComponentType();
        //typed collections
        if (List.class.isAssignableFrom(type)  
            || Set.class.isAssignableFrom(type)
            ) {
          // A raw collection is rejected. A generic array of collections such as List<String>[] is
          // unwrapped to its innermost component, here List<String>, before its type argument is
          // read.
          Type listType = field.getGenericType();
          if (!(listType instanceof ParameterizedType)){
            if (!(listType instanceof GenericArrayType)){ 
              throw new XEPException("\r\nNot an Event - Lists have to be typed \r\n Class: "+field.getDeclaringClass()+"\r\n Field: "+field.getName());
            } else {
              listType = getParameterizedArrayType(listType);
            }
          }
          // getBaseType recurses through nested type arguments, always taking argument 0 after the
          // first level, e.g. List<List<String>> resolves to String.
          listType = getBaseType(listType, 0);
          isEvent((Class)listType, stack);
          continue;
        }
        if (Map.class.isAssignableFrom(type)) {
          Type mapType = field.getGenericType();
          if (!(mapType instanceof ParameterizedType)){
            if (!(mapType instanceof GenericArrayType)){ 
              throw new XEPException("\r\nNot an Event - Maps have to be typed \r\n Class: "+field.getDeclaringClass()+"\r\n Field: "+field.getName());
            } else {
              mapType = getParameterizedArrayType(mapType);
            }
          }
          //map MUST be of arity 2
          isEvent((Class)getBaseType(mapType, 0), stack);
          // Both the key (index 0) and value (index 1) types are checked. A nested map such as
          // Map<String, Map<Integer,Long>> resolves its value side to Integer, the inner key.
          isEvent((Class)getBaseType(mapType, 1), stack);
          continue;
        }
        // Synthetic fields are skipped so that compiler-added members are not walked as part of
        // the class.
        if (!TypeMap.isDatatype(type) && !type.isEnum() && !field.isSynthetic() ) {
          // A field of the class's own type gets this message before the stack check in the
          // recursive call would report it as circular.
          if (c == type)
            throw new XEPException("Not an event: "+ type);
          TypeMap.isEvent(type, stack);
        }
      }
      // Removes c from the path on normal completion, so sibling fields may reach c again without
      // being treated as a cycle.
      stack.pop();
  }
  /**
   * Makes a class name usable in a type name by mapping '_' to 'u' and '$' to 'd', e.g. "a_b$c"
   * becomes "aubdc".
   */
  public static String normalizeName(String classname)
  {
    //Replace underscores with 'u'
    classname=classname.replace('_', 'u');

    //Replace $'s with 'd'
    classname=classname.replace('$', 'd');

    return classname;
  }
  
  /**
   * Accepts only plain classes that are a primitive wrapper, String or one of the four date/time
   * classes. Parameterized types, arrays and any other class return false.
   */
  static boolean isValidKey(Type keyType) {
    if (!(keyType instanceof Class))
      return false;
    Class keyClass = (Class)keyType;
    if (!TypeMap.isTemporal(keyClass) && !TypeMap.isPrimitiveWrapper(keyClass) &&
        keyClass != String.class)
      return false;
    return true;
  }
  /**
   * c must be an array class. The count starts at 1 for c itself and adds one per nested array
   * level, e.g. String[][][] gives 3.
   */
  static int getArrayDimension(Class c) {
    int dim = 1;
    c = c.getComponentType();
    while(c.isArray()) {
      dim++;
      c = c.getComponentType();  
    }
    return dim;
  }
  //returns  base type of multi-dim array
  static Class getArrayType(Class c) {
    // The do-while strips at least one level, so c must be an array class or getComponentType
    // yields null.
    do {
      c = c.getComponentType();
    }while(c.isArray());
    return c;  
  }
  /**
   * The generic counterpart of getArrayDimension. t must be a GenericArrayType or the cast throws
   * ClassCastException.
   */
  static int getParameterizedArrayDimension(Type t) {
    int dim = 1;
    t = ((GenericArrayType)t).getGenericComponentType();
    while(t instanceof GenericArrayType) {
      dim++;
      t = ((GenericArrayType)t).getGenericComponentType();  
    }
    return dim;
  }
  //returns  base type of multi-dim array
  static Type getParameterizedArrayType(Type t) {
    // Unwraps every GenericArrayType level and returns the first non-array component, which may
    // still be parameterized, e.g. List<String>[][] gives List<String>.
    do {
      t = ((GenericArrayType)t).getGenericComponentType();
    }while(t instanceof GenericArrayType);
    return t;  
  }

  /**
   * Returns the single-letter JVM descriptor code for a primitive, with J for long and Z for
   * boolean. Any non-primitive class throws.
   */
  static String getShortPrimitiveSignature(Class c) throws XEPException {
    if (c == boolean.class)
      return "Z";
    if (c == byte.class)
      return "B";
    if (c == char.class)
      return "C";
    if (c == short.class)
      return "S";
    if (c == int.class)
      return "I";
    if (c == long.class)
      return "J";
    if (c == float.class)
      return "F";
    if (c == double.class)
      return "D";
    throw new XEPException("Not a primitive type: "+c.getName());
  }
  //returns the base type for a parameterized class, array or simple class
  static Class getBaseType(Type t, int i) throws XEPException {
    // A plain class is its own base type and ignores i.
    if (t instanceof Class)
      return (Class)t;
    // A generic array is unwrapped to its innermost component, which is then cast to Class.
    if (t instanceof GenericArrayType)
      return (Class)getParameterizedArrayType(t);
    // Type variables and wildcards reach this point and throw.
    if (!(t instanceof ParameterizedType))
      throw new XEPException("Unrecognized type: "+t);
    // The index i applies only at the top level. Deeper levels always follow argument 0.
    t = ((ParameterizedType)t).getActualTypeArguments()[i];
    return getBaseType(t ,0);
  }
}
