/*
 * Runtime exception with an integer error code; 401 to 404 mark connection and parameter failures,
 * and only the message-and-code constructor sets anything but UNDEFINED (0).
 */
package com.selberix.globals;

/**
 * Generic exception for the Globals API.
 */
public class GlobalsException extends RuntimeException
  {
	private int errorCode;
	public static final int UNDEFINED = 0;
	public static final int NOT_CONNECTED = 401;
	public static final int METHOD_CALLED_AFTER_CLOSE = 402;
	public static final int REQUIRED_PARAMETER_NULL = 403;
	public static final int PARAMETER_OUT_OF_RANGE = 404;
  /**
   * Adopts the cause's stack trace, so the trace points to where the cause was thrown; exception
   * must be non-null because its trace is read.
   */
  public GlobalsException(Throwable exception)
    { 
    super(exception);
    // need to fill this exception's stack trace with stack trace that of exception received:
    this.setStackTrace(exception.getStackTrace());
    this.errorCode = UNDEFINED;
    }

  public GlobalsException(Throwable exception, String message)
    {
    super(message, exception);
    this.setStackTrace(exception.getStackTrace());
    this.errorCode = UNDEFINED;
    }
  
  public GlobalsException(String message)
    {
    super(message);
    this.errorCode = UNDEFINED;
    }
  /**
   * For example, passing NOT_CONNECTED makes getErrorCode return 401.
   */
  public GlobalsException(String message, int errCode)
  {
  super(message);
  this.errorCode = errCode;
  }
  
  public int getErrorCode() {
	  return errorCode;
  }
  
  
  }
