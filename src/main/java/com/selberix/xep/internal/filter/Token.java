package com.selberix.xep.internal.filter;

/**
 * A token of a filter string, as the parser read it.
 */
public class Token {

  /** The kind of the token: its index in the parser's token images; 0 is the end of input. */
  public int kind;

  /** Line and column where the token begins. */
  public int beginLine, beginColumn;

  /** The text of the token. */
  public String image;

  /** The token after this one. */
  public Token next;
}
