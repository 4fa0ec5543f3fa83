package com.selberix.globals;

/**
 * Thrown when a global node or list element is undefined.
 */
public class UndefinedException extends GlobalsException
  {
  /**
   * Message only; the error code stays UNDEFINED.
   */
  public UndefinedException(String message)
    {
    super(message);
    }
  }
