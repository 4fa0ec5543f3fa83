package com.selberix.globals;

/**
 * Thrown when Globals locks cannot be acquired.
 */
public class LockException extends GlobalsException
  {
  /**
   * Carries only a message, so getErrorCode returns UNDEFINED.
   */
  public LockException(String message)
    {
    super(message);
    }
  }
