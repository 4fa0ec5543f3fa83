package com.selberix.xep.internal;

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
  
  static String getCOSType(Field field, Class c) throws XEPException {
    
    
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
      Class eleType = getArrayType(c);
      if (setArrayDimension(c) > 1)
        return "%Binary";
      String cosType = getCOSType(field, eleType);
      if (cosType.equals("%Binary"))
        return "%Binary";
      if (eleType == byte.class || eleType == Byte.class) {
        return "%Binary";
      } else if (eleType == char.class || eleType == Character.class) {
        return "%String";
      }
      return "list " + cosType;
    }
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
    if (c.isEnum()) {
      return "%Integer";
    } 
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
    if (Map.class.isAssignableFrom(c)) {
      Type listType = field.getGenericType();
      if (!(listType instanceof ParameterizedType))
        return "%Binary";
      //value type
      listType = ((ParameterizedType)listType).getActualTypeArguments()[1];
      if (listType instanceof Class && !List.class.isAssignableFrom((Class)listType)
          && !Set.class.isAssignableFrom((Class)listType) && !Map.class.isAssignableFrom((Class)listType))
        return "array " + getCOSType(field, (Class)listType);
      else return "%Binary";
    }
    return normalizeName(c.getName()) + "Serial";
  }

  
  
  static int getType(Class c) {
    if (Map.class.isAssignableFrom(c))
      return 530;
    if (List.class.isAssignableFrom(c))
      return 528;
    if (Set.class.isAssignableFrom(c))
      return 529;      
    if (c.isArray()) {
      Class eleType = getArrayType(c);
      return setArrayType(eleType);
    }
    if (c == String.class) {
      return 0;
    } else if (c == boolean.class) {
      return 1;
    } else if (c == Boolean.class) {
      return 65;
    } else if (c == int.class) {
      return 133;
    } else if (c == long.class) {
      return 134;
    } else if (c == Integer.class) {
      return 197;
    } else if (c == Long.class) {
      return 198;
    } else if (c == short.class) {
      return 132;
    } else if (c == Short.class) {
      return 196;
    } else if (c == float.class) {
      return 263;
    } else if (c == Float.class) {
      return 327;
    } else if (c == double.class) {
      return 264;
    } else if (c == Double.class) {
      return 328;
    } else if (c == byte.class) {
      return 130;
    } else if (c == Byte.class) {
      return 194;
    } else if (c == char.class) {
      return 131;
    } else if (c == Character.class) {
      return 195;
    } else if (c == java.sql.Time.class) {
      return 75;
    } else if (c == java.sql.Date.class) {
      return 74;
    } else if (c == java.sql.Timestamp.class) {
      return 76;
    } else if (c == java.util.Date.class) {
      return 77;
    } else if (c.isEnum()) {
      return 14;
    }else return 9;
  }
  
  static int setArrayType(Class eleType) {
    if (eleType.isEnum())
      return 46;

    if (eleType == String.class) {
      return 32;
    } else if (eleType == boolean.class) {
      return 33;
    } else if (eleType == Boolean.class) {
      return 97;
    } else if (eleType == int.class) {
      return 165;
    } else if (eleType == long.class) {
      return 166;
    } else if (eleType == Integer.class) {
      return 229;
    } else if (eleType == Long.class) {
      return 230;
    } else if (eleType == short.class) {
      return 164;
    } else if (eleType == Short.class) {
      return 228;
    } else if (eleType == float.class) {
      return 295;
    } else if (eleType == Float.class) {
      return 359;
    } else if (eleType == double.class) {
      return 296;
    } else if (eleType == Double.class) {
      return 360;
    } else if (eleType == byte.class) {
      return 162;
    } else if (eleType == Byte.class) {
      return 226;
    } else if (eleType == char.class) {
      return 163;
    } else if (eleType == Character.class) {
      return 227;
    } else if (eleType == java.sql.Date.class) {
      return 106;
    } else if (eleType == java.sql.Time.class) {
      return 107;
    } else if (eleType == java.sql.Timestamp.class) {
      return 108;
    } else if (eleType == java.util.Date.class) {
      return 109;
    } else if (Map.class.isAssignableFrom(eleType)){
      return 562;
    } else if (List.class.isAssignableFrom(eleType)){
      return 560;
    } else if (Set.class.isAssignableFrom(eleType)){
      return 561;
    } 
    return 41;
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
      return c.isPrimitive() || isPrimitiveWrapper(c) || c == String.class || TypeMap.isTemporal(c) ; 
  }
  
  public static void isEvent(Class c, Stack<Class> stack) throws XEPException {
     if (stack.search(c) != -1) {
       throw new XEPException("\r\nNot an Event - Circular reference detected:\r\n Class: "+c.getName());
     }
      if (TypeMap.isDatatype(c) || c.isEnum()) {
          return;
      }
      if (c == Object.class)
          throw new XEPException("\r\nNot an event - java.lang.Object is not supported");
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
          Type listType = field.getGenericType();
          if (!(listType instanceof ParameterizedType)){
            if (!(listType instanceof GenericArrayType)){ 
              throw new XEPException("\r\nNot an Event - Lists have to be typed \r\n Class: "+field.getDeclaringClass()+"\r\n Field: "+field.getName());
            } else {
              listType = getParameterizedArrayType(listType);
            }
          }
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
          isEvent((Class)getBaseType(mapType, 1), stack);
          continue;
        }
        if (!TypeMap.isDatatype(type) && !type.isEnum() && !field.isSynthetic() ) {
          if (c == type)
            throw new XEPException("Not an event: "+ type);
          TypeMap.isEvent(type, stack);
        }
      }
      stack.pop();
  }
  public static String normalizeName(String classname)
  {
    //Replace underscores with 'u'
    classname=classname.replace('_', 'u');

    //Replace $'s with 'd'
    classname=classname.replace('$', 'd');

    return classname;
  }
  
  static boolean isValidKey(Type keyType) {
    if (!(keyType instanceof Class))
      return false;
    Class keyClass = (Class)keyType;
    if (!TypeMap.isTemporal(keyClass) && !TypeMap.isPrimitiveWrapper(keyClass) &&
        keyClass != String.class)
      return false;
    return true;
  }
  static int setArrayDimension(Class c) {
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
    do {
      c = c.getComponentType();
    }while(c.isArray());
    return c;  
  }
  static int setParameterizedArrayDimension(Type t) {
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
    do {
      t = ((GenericArrayType)t).getGenericComponentType();
    }while(t instanceof GenericArrayType);
    return t;  
  }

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
    if (t instanceof Class)
      return (Class)t;
    if (t instanceof GenericArrayType)
      return (Class)getParameterizedArrayType(t);
    if (!(t instanceof ParameterizedType))
      throw new XEPException("Unrecognized type: "+t);
    t = ((ParameterizedType)t).getActualTypeArguments()[i];
    return getBaseType(t ,0);
  }
}
