/*
 * Describes the type of one value or field as a tree: a name, a type code from MDSTypes, an array
 * depth, declared and concrete class names, and, for composite types, an array of nested field
 * descriptors. matches compares two such trees recursively, with looser rules where the argument
 * marks an interface slot. dump prints the same tree with indentation that grows by level. The
 * nested field array is marked with the Serialized annotation, and the class is Serializable.
 */
package com.selberix.mds.internal;

import com.selberix.xep.annotations.Serialized;

import java.io.Serializable;

/**
 * Internal - reserved.
 */
public class MDSTypeInfo implements Serializable {
	/**
	 * Number of array dimensions. Neither constructor assigns it, so it stays 0 unless set
	 * directly. The full comparison in matches requires equal values.
	 */
	public int arrayDimensions = 0;
        public String name;
        /**
         * Holds one of the MDSTypes codes. The no-argument constructor leaves it 0, which is the
         * same value as TYPE_STRING.
         */
        public int typeCode;

        // fields used for holding extra type info
        public String declaredClassName;
        public String concreteClassName;

        // fields used for reporting class layout
        @Serialized public MDSTypeInfo[] fields;

	public MDSTypeInfo() {
		name = null;
		typeCode = 0;
		declaredClassName = null;
		concreteClassName = null;
	        fields = null;
	}

	/**
	 * Sets only the name and the code. The class names and nested fields stay null, and
	 * arrayDimensions stays 0.
	 */
	public MDSTypeInfo(String name, int code) {
		this.name = name;
		typeCode = code;
		declaredClassName = null;
		concreteClassName = null;
	        fields = null;
	}

        /**
         * Only the argument's code selects the loose branches, so a.matches(b) can differ from
         * b.matches(a). For example, this TYPE_OBJECT (0x9) against an argument of TYPE_INTERFACE
         * (0x13) gives true. The reverse falls into the full comparison and fails on the typeCode
         * check. A null argument throws NullPointerException on the first comparison.
         */
        public boolean matches(MDSTypeInfo typeInfo) {

                if (typeInfo.typeCode == MDSTypes.TYPE_INTERFACE_ARRAY) {
                        if ((typeCode == MDSTypes.TYPE_INTERFACE_ARRAY) || (typeCode == MDSTypes.TYPE_OBJECT_ARRAY)) {
                                return true;
                        } else {
                                return false;
                        }

                } else if (typeInfo.typeCode == MDSTypes.TYPE_INTERFACE) {

                        if ((typeCode == MDSTypes.TYPE_INTERFACE) || (typeCode == MDSTypes.TYPE_OBJECT)) {
                                return true;
                        } else {
                                return false;
                        }
                } else {
                        // Each string field must be null on both sides or equal; null on one side
                        // only is a mismatch.
                        if ((name == null) && (typeInfo.name == null)) {
                                //ignore safely
                        } else if ((name == null) || !name.equals(typeInfo.name)) {
                                return false;
                        }
                        if ((declaredClassName == null) && (typeInfo.declaredClassName == null)) {
                                //ignore safely
                        } else if ((declaredClassName == null) || !declaredClassName.equals(typeInfo.declaredClassName)) {
                                return false;
                        }
                        if ((concreteClassName == null) && (typeInfo.concreteClassName == null)) {
                                //ignore safely
                        } else if ((concreteClassName == null) || !concreteClassName.equals(typeInfo.concreteClassName)) {
                                return false;
                        }
                        if (typeCode != typeInfo.typeCode) {
                                return false;
                        }
                        if (arrayDimensions != typeInfo.arrayDimensions) {
                                return false;
                        }
                        // Nested field arrays must both be null, or have equal length with each
                        // pair matching recursively.
                        if ((fields == null) && (typeInfo.fields == null)) {
                                // OK
                        } else if ((fields == null) || (typeInfo.fields == null) || (fields.length != typeInfo.fields.length)) {
                                return false;
                        } else {
                                for (int z = 0; z < fields.length; z++) {
                                        if ((fields[z] == null) || (typeInfo.fields[z] == null)) {
                                                // At least one element here is null, so this
                                                // reference test passes only when both are null.
                                                if (fields[z] != typeInfo.fields[z]) {
                                                        return false;
                                                }
                                        } else if (!(fields[z].matches(typeInfo.fields[z]))) {
                                                return false;
                                        }
                                }
                        }
                }
                // Only the full comparison falls through to here, after every part agreed; the
                // interface branches return earlier.
                return true;
        }


        /**
         * Debugging/testing method to print this type information out in
         * an easily readable format.
         */
        public void dump(int indent) {
                // The name and class-name lines print only when non-null, while typeCode and
                // arrayDimensions always print. Every line is prefixed with indent spaces.
                if (name != null) {
                        dumpPad(indent);
                        System.out.println("name: " + name);
                }

                if (declaredClassName != null) {
                        dumpPad(indent);
                        System.out.println("declaredClassName: " + declaredClassName);
                }

                if (concreteClassName != null) {
                        dumpPad(indent);
                        System.out.println("concreteClassName: " + concreteClassName);
                }

                dumpPad(indent);
                System.out.println("typeCode: " + typeCode);
                dumpPad(indent);
                System.out.println("arrayDimensions: " + arrayDimensions);

                // various types have sub-type information that we should dump
                if ((typeCode == MDSTypes.TYPE_OBJECT) ||
                        (typeCode == MDSTypes.TYPE_OBJECT_ARRAY) ||
                    (typeCode == MDSTypes.TYPE_LIST) ||
                    (typeCode == MDSTypes.TYPE_LIST_ARRAY) ||
                    (typeCode == MDSTypes.TYPE_SET) ||
                        (typeCode == MDSTypes.TYPE_SET_ARRAY) ||
                        (typeCode == MDSTypes.TYPE_MAP) ||
                        (typeCode == MDSTypes.TYPE_MAP_ARRAY)) {

                        // Nested fields print only for object, list, set and map codes and their
                        // array forms. Each child is dumped with 4 more spaces, so at a starting
                        // indent of 0 a grandchild field starts at column 8.
                        if (fields != null) {
                                dumpPad(indent);
                                System.out.println("Number of fields: " + fields.length);

                                for (int i = 0; i < fields.length; i++) {
                                        dumpPad(indent);
                                        System.out.println("Field " + i + ":");

                                        if (fields[i] != null) {
                                                fields[i].dump(indent + 4);
                                        } else {
                                                dumpPad(indent + 4);
                                                System.out.println("<NULL>");
                                        }
                                }
                        }
                }
        }

        /**
         * Prints indent spaces with no newline; a zero or negative indent prints nothing.
         */
        private void dumpPad(int indent) {
                for (int i = 0; i < indent; i++) {
                        System.out.print(" ");
                }
        }
}
