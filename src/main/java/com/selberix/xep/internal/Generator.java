package com.selberix.xep.internal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

public class Generator {

  /**
   * The instance fields of a class and of its superclasses, superclass fields first;
   * static and transient fields are not stored.
   */
  public static ArrayList<Field> getAllFields(Class c) {
    ArrayList<Field> fields = new ArrayList<Field>();
    // Superclass fields come first; the chain stops before Object, or at an interface or
    // primitive, which have no superclass.
    if (c.getSuperclass() != null && c.getSuperclass() != Object.class)
      fields.addAll(getAllFields(c.getSuperclass()));
    // getDeclaredFields gives private fields but not inherited ones, hence the recursion; its
    // order is not fixed by the platform.
    for (Field field : c.getDeclaredFields()) {
      if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers()))
        fields.add(field);
    }
    return fields;
  }
}
