/*
 * Serializable tree describing a stored field's name, declared and concrete class names, type code
 * from Types, array dimensions, and nested fields. NodeReferenceJNIInternal.setTypeInfo passes
 * such a tree to native code. matches compares two trees recursively, and dump prints one with
 * indentation.
 */
package com.selberix.globals.internal.isc;

import com.selberix.xep.annotations.Serialized;

import java.io.Serializable;

public class TypeInfo implements Serializable {

public String name;  // Name of field
public String declaredClassName;
public String concreteClassName;
public int typeCode;

public int arrayDimensions = 0;
@Serialized
public TypeInfo[] fields;
	
	public TypeInfo() {
		this.name = null;
		// A no-argument instance starts as a String type (code 0) with no name or fields.
		this.typeCode = Types.TYPE_STRING;
		this.declaredClassName = null;
		this.concreteClassName = null;
		this.fields = null;
		}
	
	public TypeInfo(String name, int typeCode) {
		this.name = name;
		this.typeCode = typeCode;
		this.declaredClassName = null;
		this.concreteClassName = null;
		this.fields = null;
		}
	
	/**
	 * If other is an interface or interface array, this matches when it is the same kind or the
	 * object (or object array) kind, ignoring names and fields. Otherwise all three names must be
	 * equal or both null, and typeCode and arrayDimensions must be equal. fields must be both null
	 * or the same length, with each pair matched recursively. The check is asymmetric: for an
	 * interface type A and an object type B, B.matches(A) is true, but A.matches(B) compares names
	 * and codes.
	 */
	public boolean matches(TypeInfo other) {
		// Interface types accept the matching object types
		if(other.typeCode==Types.TYPE_INTERFACE_ARRAY) {
			if(this.typeCode==Types.TYPE_INTERFACE_ARRAY||this.typeCode==Types.TYPE_OBJECT_ARRAY) {
				return true;
				}
			return false;
			}
		if(other.typeCode==Types.TYPE_INTERFACE) {
			if(this.typeCode==Types.TYPE_INTERFACE||this.typeCode==Types.TYPE_OBJECT) {
				return true;
				}
			return false;
			}
		
		if((this.name==null&&other.name!=null)||(this.name!=null&&!this.name.equals(other.name))) return false;
		if((this.declaredClassName==null&&other.declaredClassName!=null)||(this.declaredClassName!=null&&!this.declaredClassName.equals(other.declaredClassName))) return false;
		if((this.concreteClassName==null&&other.concreteClassName!=null)||(this.concreteClassName!=null&&!this.concreteClassName.equals(other.concreteClassName))) return false;
		if(this.typeCode!=other.typeCode) return false;
		if(this.arrayDimensions!=other.arrayDimensions) return false;
		// For example, 2 fields against null, or 2 fields against 3, fails here before any
		// per-field comparison.
		if((this.fields==null&&other.fields!=null)||(this.fields!=null&&(other.fields==null||this.fields.length!=other.fields.length))) return false;
		if(this.fields!=null) {
			for(int i=0;i<this.fields.length;i++) {
				if(!this.fields[i].matches(other.fields[i])) return false;
				}
			}
		return true;
		}

	/**
	 * Nested fields are printed only for object, collection and their array codes, each level
	 * indented 4 more spaces. Null entries print as <NULL>.
	 */
	public void dump(int pad) {
		if(this.name!=null) {
			dumpPad(pad); System.out.println("name: "+this.name);
			}
		if(this.declaredClassName!=null) {
			dumpPad(pad); System.out.println("declaredClassName: "+this.declaredClassName);
			}
		if(this.concreteClassName!=null) {
			dumpPad(pad); System.out.println("concreteClassName: "+this.concreteClassName);
			}
		dumpPad(pad);
		System.out.println("typeCode: "+this.typeCode);
		dumpPad(pad);
		System.out.println("arrayDimensions: "+this.arrayDimensions);
		if((this.typeCode==Types.TYPE_OBJECT||this.typeCode==Types.TYPE_OBJECT_ARRAY)||
		   (this.typeCode==Types.TYPE_LIST||this.typeCode==Types.TYPE_SET||this.typeCode==Types.TYPE_MAP) ||
		   (this.typeCode==Types.TYPE_LIST_ARRAY||this.typeCode==Types.TYPE_SET_ARRAY||this.typeCode==Types.TYPE_MAP_ARRAY)) {
			if(this.fields!=null) {
				dumpPad(pad);
				System.out.println("Number of fields: "+this.fields.length);
				for(int i=0;i<this.fields.length;i++) {
					dumpPad(pad);
					System.out.println("Field "+i+":");
					if(this.fields[i]!=null) {
						this.fields[i].dump(pad+4);
						}
					else {
						dumpPad(pad+4);
						System.out.println("<NULL>");
						}
					}
				}
			}
		}
	
	private void dumpPad(int pad) {
		for(int i=0;i<pad;i++) System.out.print(" ");
		}

}
