/*
 * Builds the MDSTypeInfo that describes MDSTypeInfo itself. It is an object type whose child
 * entries give, for each non-static, non-transient field of the class and its superclasses
 * (superclass fields first), the field name, a type code and the declared class name.
 */
package com.selberix.xep.internal;

import com.selberix.mds.internal.MDSTypeInfo;
import com.selberix.mds.internal.MDSTypes;
import com.selberix.xep.XEPException;
import com.selberix.xep.annotations.Serialized;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ObjectEventGenerator {

  /**
   * The type info that describes the class MDSTypeInfo itself: one entry a stored field.
   */
  public static MDSTypeInfo getMDSTypeInfoTypeInfo() throws XEPException {
    ArrayList<Field> fields = Generator.getAllFields(MDSTypeInfo.class);
    MDSTypeInfo typeInfo = new MDSTypeInfo(MDSTypeInfo.class.getName(), MDSTypes.TYPE_OBJECT);
    typeInfo.fields = new MDSTypeInfo[fields.size()];
    for (int i = 0; i < fields.size(); i++) {
      Field field = fields.get(i);
      // A field marked @Serialized gets the serialized code whatever its declared type; any other
      // field gets the code TypeMap gives for its declared type.
      int typeCode = field.isAnnotationPresent(Serialized.class) ? MDSTypes.TYPE_SERIALIZED : TypeMap.getType(field.getType());
      typeInfo.fields[i] = new MDSTypeInfo(field.getName(), typeCode);
      typeInfo.fields[i].declaredClassName = field.getType().getName();
    }
    return typeInfo;
  }
}
