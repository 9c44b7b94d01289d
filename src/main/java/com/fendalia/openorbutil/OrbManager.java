package com.fendalia.openorbutil;

import java.util.Properties;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.Servant;

/**
 * Class OrbManager sets up and runs a (JacORB) CORBA ORB.  A server
 * registers objects under names so that clients reach them as
 * "corbaloc::host:port/name".
 */
public class OrbManager
{
  private final String[] programArgs;
  private final String serverHostStr;
  private final int serverPortNum;
  private ORB orbObj = null;
  private POA rootPoaObj = null;
  /** Set while 'runImplementation()' is running. */
  private boolean runningFlag = false;
  private String errorMessageStr = null;

  static
  {  //use JacORB, also for the singleton ORB used by helper classes
    if(System.getProperty("org.omg.CORBA.ORBClass") == null)
      System.setProperty("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
    if(System.getProperty("org.omg.CORBA.ORBSingletonClass") == null)
      System.setProperty("org.omg.CORBA.ORBSingletonClass", "org.jacorb.orb.ORBSingleton");
  }

  /**
   * Creates a manager for an ORB that does not serve at a fixed port.
   * @param programArgs the program arguments (ORB options among them are
   * used), or null.
   */
  public OrbManager(String[] programArgs)
  {
    this(programArgs, null, 0);
  }

  /**
   * Creates a manager for an ORB that serves at the given address.
   * @param programArgs the program arguments (ORB options among them are
   * used), or null.
   * @param serverHostStr the host name or address to serve at, or null for
   * the default.
   * @param serverPortNum the port number to serve at, or 0 for any.
   */
  public OrbManager(String[] programArgs, String serverHostStr, int serverPortNum)
  {
    this.programArgs = (programArgs != null) ? programArgs : new String[0];
    this.serverHostStr = serverHostStr;
    this.serverPortNum = serverPortNum;
  }

  /**
   * Initializes the ORB without a POA (for a client).
   * @return true if successful; false if an error occurred (see
   * 'getErrorMessage()').
   */
  public boolean initImplementation()
  {
    return initImplementation(false);
  }

  /**
   * Initializes the ORB.
   * @param poaFlag true to also activate the root POA, which is needed to
   * register objects.
   * @return true if successful; false if an error occurred (see
   * 'getErrorMessage()').
   */
  public boolean initImplementation(boolean poaFlag)
  {
    try
    {
      final Properties props = new Properties();
      props.setProperty("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
      props.setProperty("org.omg.CORBA.ORBSingletonClass", "org.jacorb.orb.ORBSingleton");
      if(serverHostStr != null && serverHostStr.length() > 0)
        props.setProperty("OAIAddr", serverHostStr);
      if(serverPortNum > 0)
        props.setProperty("OAPort", Integer.toString(serverPortNum));
      orbObj = ORB.init(programArgs, props);
      if(poaFlag)
      {
        rootPoaObj = POAHelper.narrow(orbObj.resolve_initial_references("RootPOA"));
        rootPoaObj.the_POAManager().activate();
      }
      return true;
    }
    catch(Exception ex)
    {
      errorMessageStr = "Error initializing ORB:  " + ex;
      return false;
    }
  }

  /**
   * Activates a servant and registers it so that it is reachable as
   * "corbaloc::host:port/name".
   * @param nameStr the name to register.
   * @param servantObj the servant.
   * @return true if successful; false if an error occurred (see
   * 'getErrorMessage()').
   */
  public boolean registerCorbalocObject(String nameStr, Servant servantObj)
  {
    try
    {
      if(rootPoaObj == null)
      {
        errorMessageStr = "ORB not initialized with a POA";
        return false;
      }
      ((org.jacorb.orb.ORB)orbObj).addObjectKey(nameStr,
                                   rootPoaObj.servant_to_reference(servantObj));
      return true;
    }
    catch(Exception ex)
    {
      errorMessageStr = "Error registering corbaloc object \"" + nameStr + "\":  " + ex;
      return false;
    }
  }

  /**
   * Resolves the object registered under a name at a server and checks
   * that it exists.
   * @param hostStr the host name or address of the server.
   * @param portNum the port number of the server.
   * @param nameStr the registered name.
   * @return the object, or null if an error occurred (see
   * 'getErrorMessage()').
   */
  public org.omg.CORBA.Object resolveCorbalocObject(String hostStr, int portNum,
                                                                String nameStr)
  {
    final String locStr = "corbaloc::" + hostStr + ":" + portNum + "/" + nameStr;
    try
    {
      final org.omg.CORBA.Object obj = orbObj.string_to_object(locStr);
      if(obj == null || obj._non_existent())
      {
        errorMessageStr = "No object at \"" + locStr + "\"";
        return null;
      }
      return obj;
    }
    catch(Exception ex)
    {
      errorMessageStr = "Error resolving \"" + locStr + "\":  " + ex;
      return null;
    }
  }

  /**
   * Runs the ORB; returns after 'closeImplementation()' is called.
   * @return true if the ORB ran and was shut down; false if an error
   * occurred (see 'getErrorMessage()').
   */
  public boolean runImplementation()
  {
    synchronized(this)
    {
      if(orbObj == null)
      {
        errorMessageStr = "ORB not initialized";
        return false;
      }
      runningFlag = true;
    }
    try
    {
      orbObj.run();
      orbObj.destroy();
      return true;
    }
    catch(Exception ex)
    {
      errorMessageStr = "Error running ORB:  " + ex;
      return false;
    }
    finally
    {
      synchronized(this)
      {
        runningFlag = false;
        notifyAll();
      }
    }
  }

  /**
   * Shuts the ORB down (ending 'runImplementation()').
   * @param waitFlag true to wait for requests in progress to complete.
   */
  public void closeImplementation(boolean waitFlag)
  {
    try
    {
      if(orbObj != null)
        orbObj.shutdown(waitFlag);
    }
    catch(Exception ex)
    {
      errorMessageStr = "Error shutting down ORB:  " + ex;
    }
  }

  /**
   * Waits for 'runImplementation()' to return.
   * @param timeoutMs the maximum time to wait, in milliseconds.
   * @return true if the ORB is not running; false if the time ran out.
   */
  public synchronized boolean waitForImplFinished(int timeoutMs)
  {
    final long endTime = System.currentTimeMillis() + timeoutMs;
    long waitMs;
    while(runningFlag && (waitMs=endTime-System.currentTimeMillis()) > 0)
    {
      try
      {
        wait(waitMs);
      }
      catch(InterruptedException ex)
      {
        break;
      }
    }
    return !runningFlag;
  }

  /**
   * Returns the message for the last error.
   * @return the error message, or null if none.
   */
  public String getErrorMessage()
  {
    return errorMessageStr;
  }
}
