/*
 * Defines opcode values for filter expression nodes, numbered contiguously from 0 to 21. They are
 * separate from the token kinds in FilterConstants, where PLUS is 6 rather than 11, and IS NOT
 * NULL gets a single code of its own.
 */
package com.selberix.xep.internal.filter;

class Operator { 
  final static int AND = 0;
  final static int OR = 1; 
  final static int BETWEEN = 2;
  final static int IS_NULL = 3;
  final static int IS_NOT_NULL = 4;
  final static int GREATER = 5;
  final static int LESS = 6;
  final static int EQUALS = 7;
  final static int NOT_EQUALS = 8;
  final static int GREATER_EQUALS = 9;
  final static int LESS_EQUALS = 10;
  final static int PLUS = 11;
  final static int BINARY_MINUS = 12;
  final static int TIMES = 13;
  final static int DIV = 14;
  final static int UNARY_MINUS = 15;
  final static int NOT = 16;
  final static int STARTSWITH = 17;
  final static int FIELD_OFFSET = 18; 
  final static int STRING_CONST = 19; 
  final static int INT_CONST = 20;
  final static int FLOAT_CONST = 21;
}
