/*
 * Holds the integer token kinds used by the filter parser, together with tokenImage, the display
 * text for each kind indexed by kind value. ParseException.getMessage uses a token's kind to look
 * up its text in this array and treats kind 0 (EOF) as the end of input. Entries 1 to 3 are the
 * space, carriage-return and tab images, which have no named constant, so the named kinds resume
 * at NUMBER = 4.
 */
package com.selberix.xep.internal.filter;

/**
 * This interface contains symbolic definitions of tokens, used in the 
 * FilterParser class. It allows different classes to 
 * access the same tokens consistently. 
 */
public interface FilterConstants {

  int EOF = 0;
  int NUMBER = 4;
  int DIGIT = 5;
  int PLUS = 6;
  int MINUS = 7;
  int TIMES = 8;
  int DIV = 9;
  int LPAREN = 10;
  int RPAREN = 11;
  int SINGLE_QUOTE = 12;
  int DOUBLE_QUOTE = 13;
  int GT = 14;
  int LT = 15;
  int EQ = 16;
  int LE = 17;
  int GE = 18;
  int NE = 19;
  int DOT = 20;
  int NOT = 21;
  int OR = 22;
  int AND = 23;
  int STARTSWITH = 24;
  int BETWEEN = 25;
  int PERCENT = 26;
  int DOLLAR = 27;
  int AT = 28;
  int IS = 29;
  int NULL = 30;
  int HASH = 31;
  int UNDERSCORE = 32;
  int CAROT = 33;
  int SPECIAL = 34;
  int LETTER = 35;
  int ID = 36;
  int EOL = 37;
  int STRLIT = 38;
  int STRLIT_SINGLE = 39;
  int STRLIT_DOUBLE = 40;

  /**
   * DEFAULT is a lexical state value rather than a token kind, which is why it can share the value
   * 0 with EOF.
   */
  int DEFAULT = 0;

  /**
   * Literal token values.
   */
  String[] tokenImage = {
    "<EOF>", 
	"\" \"", 
	"\"\\r\"", 
	"\"\\t\"", 
    "<NUMBER>",
    "<DIGIT>", 
    "\"+\"", 
    "\"-\"", 
    "\"*\"", 
    "\"/\"", 
    "\"(\"", 
    "\")\"",
    "\"\\\'\"", 
    "\"\\\"\"", 
    "\">\"", 
    "\"<\"", 
    "\"=\"", 
    "\"<=\"", 
    "\">=\"", 
    "<NE>", 
    "\".\"", 
    "\"NOT\"", 
    "\"OR\"", 
    "\"AND\"", 
    "\"%STARTSWITH\"",
    "\"BETWEEN\"", 
    "\"%\"", 
    "\"$\"", 
    "\"@\"", 
    "\"IS\"", 
    "\"NULL\"",
    "\"#\"", 
    "\"_\"", 
    "\"^\"",
    "<SPECIAL>", 
    "<LETTER>", 
    "<ID>",
    "\"\\n\"",
    "<STRLIT>", 
    "<STRLIT_SINGLE>", 
    "<STRLIT_DOUBLE>"
  };

}
