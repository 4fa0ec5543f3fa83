package com.selberix.globals;

import com.selberix.globals.internal.GlobalsConnectionJNI;

import java.util.WeakHashMap;

/**
 * Fields of this class configure Globals connection used by NodeReference, ValueList, and GlobalsDirectory.
 */

public class ConnectionContext
  {
  /**
   * Specifies threading model to use.
   * 
   * Options are: ConnectionContext.THREADING_MODEL_NON_THREAD_SPECIFIC, and ConnectionContext.THREADING_MODEL_THREAD_SPECIFIC.
   * <p>
   * Single connection that can be used when "non-thread-specific" threading is selected,
   * i.e. multiple threads in the program share the same connection.
   * <p>
   * "Thread-specific" threading means each java thread gets a separate connection;
   * each thread can access its own connection.
   */
  public static final int THREADING_MODEL = 1;


  /**
   * Globals C API Threading mode: All Java threads share one Globals C thread.
   */
  public static final int THREADING_MODEL_NON_THREAD_SPECIFIC = 2;

  /**
   * Globals C API Threading mode: Each Java thread creates individual Globals C thread. 
   */
  public static final int THREADING_MODEL_THREAD_SPECIFIC = 3;


  /**
   * Defaults to one shared connection. Change it through setOption before the first getConnection
   * call. Once a connection of either kind exists, requesting one under the other model throws.
   */
  private static int threadingModel = THREADING_MODEL_NON_THREAD_SPECIFIC;
  private static com.selberix.globals.Connection __theConnection = null;
  private static WeakHashMap<Thread, Connection> __threadConnections = null;
  
  private ConnectionContext()
    {
    }

    /**
     * Synchronized on the class, so concurrent first calls create at most one shared connection
     * and never mutate the per-thread map at the same time.
     */
    public static synchronized Connection getConnection()
    {
      // getConnection returns a connection only when threading model is set properly
        Connection connection = null;
      // The models exclude each other from here on, because neither the shared connection nor the
      // per-thread map is ever reset in this class.
      if(threadingModel == THREADING_MODEL_NON_THREAD_SPECIFIC) {
        // need to be sure that no thread-specific connections exist already
        if(__threadConnections != null) {
          throw new GlobalsException("Cannot start non-thread-specific connection, thread-specific connection already exists");
        }
        if(__theConnection == null) {
          __theConnection = new GlobalsConnectionJNI(threadingModel);
        }
        connection = __theConnection;
      }
      else if(threadingModel == THREADING_MODEL_THREAD_SPECIFIC) {
        // need to be sure that plain connection does not exist
        if(__theConnection != null) {
          throw new GlobalsException("Cannot start thread-specific connection, non-thread-specific connection already exists");
        }
        // one connection per thread, keyed by the thread itself: its entry goes when the thread does
        if(__threadConnections == null) {
          __threadConnections = new WeakHashMap<Thread, Connection>();
        }
        Thread currThread = Thread.currentThread();
        // Only the calling thread's entry is read or created, so a thread never receives another
        // thread's connection.
        connection = __threadConnections.get(currThread);
        if(connection == null) {
          connection = new GlobalsConnectionJNI(threadingModel);
          __threadConnections.put(currThread, connection);
        }
      }
      else {
        // setOption stores any value, so an unknown model is only rejected here, on the next
        // request.
        throw new GlobalsException("Invalid threading model option " + threadingModel);
      }
      return connection;
    }
  
  /**
   * Sets options to control behavior of connections created by this class.
   * 
   * Currently supported options are:
   * 
   * ConnectionContext.THREADING_MODEL
   * 
   * @param option
   * @param value
   */
  public static synchronized void setOption(int option, int value) {
    switch(option) {
      case THREADING_MODEL:
        // No range check is made here. A change after connections exist makes later getConnection
        // calls throw rather than switch models.
        threadingModel = value;
        return;
      default:
        throw new GlobalsException("Invalid option: " + option );
    }
  }

  public static int getOption(int option) {
    switch(option) {
      case THREADING_MODEL:
        return threadingModel;
      default:
        throw new GlobalsException("Invalid option: " + option );
    }
  }
}
