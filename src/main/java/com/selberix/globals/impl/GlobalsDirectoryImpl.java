/*
 * Directory wrapper that obtains its delegate from the current ConnectionContext connection at
 * construction and forwards name lookups, refresh and close to it unchanged.
 */
package com.selberix.globals.impl;

import com.selberix.globals.ConnectionContext;
import com.selberix.globals.GlobalsDirectory;

public class GlobalsDirectoryImpl implements GlobalsDirectory
  {
  private com.selberix.globals.GlobalsDirectory __impl;
  
  public GlobalsDirectoryImpl()
    {
    __impl = ConnectionContext.getConnection().createGlobalsDirectory();
    }
  
  public String nextGlobalName()
    {
    return __impl.nextGlobalName();
    }
  
  /**
   * Both the argument-free and the bounded forms go straight to the matching delegate overloads;
   * nothing is cached in this wrapper.
   */
  public String nextGlobalName(String previous)
    {
    return __impl.nextGlobalName(previous);
    }

  public String previousGlobalName()
    {
    return __impl.previousGlobalName();
    }
  
  public String previousGlobalName(String subsequent)
    {
    return __impl.previousGlobalName(subsequent);
    }

  public void refresh()
    {
    __impl.refresh();
    }
  
  public void close()
    {
    __impl.close();
    }
  }
