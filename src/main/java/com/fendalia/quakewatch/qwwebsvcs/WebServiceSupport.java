package com.fendalia.quakewatch.qwwebsvcs;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;

/**
 * Web service client support.
 */
public class WebServiceSupport
{
  protected Service hostAxisServiceObj = null;
  protected URL hostEndpointUrlObj = null;
  protected String hostUsernameStr = null;
  protected String hostPasswordStr = null;
  protected boolean redirectedEndpointFlag = false;
  protected String redirectedEndpointUrlStr = null;
  protected boolean firstInvokeMethodFlag = true;
  protected static boolean xTrustProviderEnabledFlag = true;
  protected static boolean xTrustProviderInstalledFlag = false;
  protected static final Object xTrustProvInstallSyncObj = new Object();

  /** Object used for return value for runtime error occurred. */
  public static final Object RUNMETH_ERR_OBJ = new Object();

  /** Empty parameter object array for invoking methods. */
  protected static final Object[] EMPTY_OBJ_ARR = new Object[0];

  /** Web service not connected error message string. */
  protected static final String NOTCONN_ERRMSG_STR =
                                      "Not connected to web service";

  /** Web service setup error message string. */
  protected static final String SERVSETUP_ERRMSG_STR =
                                    "Error setting up web service call:  ";

  /** Error-message string. */
  private String errorMessageString = null;

  /** Flag set while the error-message string has not been fetched. */
  private boolean unfetchedMessageFlag = false;

  /** Connection attempt had invalid username/password error. */
  private boolean connInvalidLoginFlag = false;

  /**
   * Connects to web service at the given endpoint URL string.
   * @param endpointAddrStr the end-point address string.
   * @param usernameStr the user-name string, or null if none.
   * @param passwordStr the password string, or null if none.
   * @return true if the connection was successful; false if an error
   * occurred.
   */
  public synchronized boolean connectService(String endpointAddrStr,
                                       String usernameStr, String passwordStr)
  {
    if(xTrustProviderEnabledFlag && !xTrustProviderInstalledFlag)
      installXTrustProvider();
  //clear error-message string
    clearErrorMessageString();
    hostUsernameStr = usernameStr;
    hostPasswordStr = passwordStr;
    try
    {  //Axis objects initialized/created
      hostAxisServiceObj = new Service();
      hostEndpointUrlObj = new URL(endpointAddrStr);
      firstInvokeMethodFlag = true;
      redirectedEndpointFlag = false;
      return true;
    }
    catch(Throwable ex)
    {  //some connection/setup error occurred
      hostAxisServiceObj = null;
      hostEndpointUrlObj = null;
    //check if misconfigured https support is active
      if(ex instanceof MalformedURLException &&
                                       endpointAddrStr.startsWith("https:"))
      {  //'https' connection and URL-error exception type
        if(isHttpsSupportAvail())    //Java 1.4 or later
          setErrorMessageString("Error initializing 'https' web service " +
                                                     "connection:  " + ex);
        else                         //should never get here
          setErrorMessageString("Java 1.4 or later required for 'https' " +
                                                    "web service connection");
      }
      else
      {  //exception not due to misconfigured 'https' support
        setErrorMessageString("Error setting up web service resources" +
                                              " for connection:  " + ex);
      }
      return false;
    }
  }

  /**
   * Connects to web service at the given endpoint URL string
   * (username/password not set).
   * @param endpointAddrStr the end-point address string.
   * @return true if the connection was successful; false if an error
   * occurred.
   */
  public synchronized boolean connectService(String endpointAddrStr)
  {
    return connectService(endpointAddrStr, null, null);
  }

  /**
   * Disables connection to web service.
   */
  public synchronized void disconnect()
  {
  //clear member variables
    hostAxisServiceObj = null;
    hostEndpointUrlObj = null;
    hostUsernameStr = null;
    hostPasswordStr = null;
  }

  /**
   * Checks if web service is currently connected.
   * @return true if connected; false if not connected.
   */
  public synchronized boolean isConnected()
  {
    return (hostAxisServiceObj != null);
  }

  /**
   * Disables use of XTrustProvider during "https" connection
   * attempts (XTrustProvider is enabled by default).
   */
  public static void disableXTrustProvider()
  {
    xTrustProviderEnabledFlag = false;
  }

  /**
   * Loads XTrustProvider to BE ABLE to make "https" connections.  This
   * method does not 'USE' XTrustProvider to make the connections, just
   * loads it.
   */
  public static void installXTrustProvider()
  {
    synchronized(xTrustProvInstallSyncObj)
    {  //install XTrustProvider (only done once)
      if(!xTrustProviderInstalledFlag)
      {
        try
        {
          XTrustProvider.install();
        }
        catch(Throwable ex)
        {  //error installing XTrustProvider; display error info
          if(isHttpsSupportAvail())
            System.err.println(
                         "Error installing XTrustProvider:  " + ex);
        }
        xTrustProviderInstalledFlag = true;
      }
    }
  }

  /**
   * Invokes a method by remote call.
   * @param methNameStr the name of the method to invoke.
   * @param callObj the call object to use.
   * @param paramObjsArr the array of parameters to pass to the invoked
   * method, or an empty array of no parameters.
   * @return The object value returned by the method, or RUNMETH_ERR_OBJ
   * if there was a runtime error.
   */
  public synchronized Object invokeMethod(String methNameStr, Call callObj,
                                                   Object[] paramObjsArr)
  {
    try
    {
      callObj.setTargetEndpointAddress(hostEndpointUrlObj);
      callObj.setOperationName(methNameStr);
    //do actual QuakeWatch-service invoke of method
      Object obj = invokeWithTimeout(callObj,paramObjsArr);
      if(firstInvokeMethodFlag)
      {  //first 'invokeMethod()' call since 'connectService()' call
        firstInvokeMethodFlag = false;
        checkRedirectedEndpoint(callObj);
      }
      return obj;
    }
    catch(Exception ex)
    {   //some type of error; check if connect possibly redirected
      if(firstInvokeMethodFlag && checkRedirectedEndpoint(callObj))
        firstInvokeMethodFlag = false;
      if(ex instanceof AxisFault)
      {   //fault type is Axis; check for specific Axis fault types
        if(ex instanceof AxisTimeoutFault)
        {  //timeout fault object
          setErrorMessageString("Timeout invoking web service method '" +
                                                methNameStr + "()'");
          return RUNMETH_ERR_OBJ;
        }
        if(((AxisFault)ex).detail instanceof ConnectException)
        {  //connection error occurred
          setErrorMessageString("Error accessing web service:  " +
                               ((AxisFault)ex).detail.getMessage());
          return RUNMETH_ERR_OBJ;
        }
        if(((AxisFault)ex).detail instanceof MalformedURLException)
        {  //malformed-URL exception type
          String addrStr;         //current web service address string
          if(redirectedEndpointUrlStr != null)
            addrStr = redirectedEndpointUrlStr;
          else if(hostEndpointUrlObj != null)
            addrStr = hostEndpointUrlObj.toString();
          else
            addrStr = null;
          if(addrStr != null &&
                       addrStr.startsWith("https:") && !isHttpsSupportAvail())
          {  //misconfigured service; Java version pre-1.4 with 'https' URL
            setErrorMessageString("Java 1.4 or later required for " +
                        "'https' web service connection" + (redirectedEndpointFlag ?
                                                   " (redirected)" : ""));
            return RUNMETH_ERR_OBJ;
          }
        }
        String str;
        if((str=((AxisFault)ex).getFaultString()) != null)
        {  //if error string available then check if a "No such operation" error
          if(str.indexOf("No such operation") >= 0)
          {  //"No such operation" error
            setErrorMessageString("Unable to invoke web service method '" +
                                         methNameStr + "()':  " + str);
            return RUNMETH_ERR_OBJ;
          }
          else if(str.indexOf("401") >= 0 && str.indexOf("Unauthorized") >= 0)
          {  //"401 ... Unauthorized" login error
            setErrorMessageString("Login username/password not accepted:  " +
                                                      str,true);
            return RUNMETH_ERR_OBJ;
          }
        }
      }
      setErrorMessageString("Exception error:  " + ex);
      return RUNMETH_ERR_OBJ;
    }
  }

  /**
   * Invokes a method by remote call.
   * @param methNameStr the name of the method to invoke.
   * @param returnTypeObj the QName value to use for the return type,
   * or null to not set the return type.
   * @return The object value returned by the method, or RUNMETH_ERR_OBJ
   * if there was a runtime error.
   */
  public synchronized Object invokeNoParamMethod(String methNameStr,
                                                           QName returnTypeObj)
  {
    Call callObj;      //call to use for invoke
    if((callObj=createCallObj(returnTypeObj)) == null)
      return RUNMETH_ERR_OBJ;
    return invokeMethod(methNameStr,callObj,EMPTY_OBJ_ARR);
  }

  /**
   * Invokes a method by remote call, that has a string return.
   * @param methNameStr the name of the method to invoke.
   * @return The string value returned by the method, or null if an error
   * occurred.
   */
  public synchronized String invokeStrRetMethod(String methNameStr)
  {
    Call callObj;      //call to use for invoke
    if((callObj=createCallObj(XMLType.XSD_STRING)) == null)
      return null;
    return invokeStrRetMethod(methNameStr,callObj,EMPTY_OBJ_ARR);
  }

  /**
   * Invokes a method by remote call, that has a string return and
   * a string parameter.
   * @param methNameStr the name of the method to invoke.
   * @param paramStr the string to pass as a parameter to the invoked
   * method.
   * @return The string value returned by the method, or null if an error
   * occurred.
   */
  public synchronized String invokeStrRetMethod(String methNameStr,
                                                          String paramStr)
  {
    Call callObj;      //call to use for invoke
    if((callObj=createCallObj(XMLType.XSD_STRING)) == null)
      return null;
    Object[] paramObjsArr;   //parameter array for invoke call
    try
    {
      callObj.addParameter("op1",XMLType.XSD_STRING,ParameterMode.IN);
      paramObjsArr = new Object[] { paramStr };
    }
    catch(Exception ex)
    {  //error setting up parameter info for call
      setErrorMessageString("Error setting up web service call:  " + ex);
      return null;
    }
    return invokeStrRetMethod(methNameStr,callObj,paramObjsArr);
  }

  /**
   * Invokes a method by remote call, that has a string return.
   * @param methNameStr the name of the method to invoke.
   * @param callObj the call object to use.
   * @param paramObjsArr the array of parameters to pass to the invoked
   * method, or null if no parameters.
   * @return The string value returned by the method, or null if an error
   * occurred.
   */
  public synchronized String invokeStrRetMethod(String methNameStr, Call callObj,
                                                            Object[] paramObjsArr)
  {
    Object retObj;     //temporary return object
    if((retObj=invokeMethod(methNameStr,callObj,paramObjsArr)) !=
                                                           RUNMETH_ERR_OBJ)
    {  //invoke OK
      if(retObj instanceof String)
      {  //value returned is a string
        return (String)retObj;
      }
    //display error message
      setErrorMessageString("Web service method '" + methNameStr + "()' " +
                    (retObj != null ? "return value not 'String'" :
                                                      "returned 'null'"));
    }
    return null;
  }

  /**
   * Invokes a method by remote call, that has a boolean return.
   * @param methNameStr the name of the method to invoke.
   * @return The boolean value returned by the method, or null if an error
   * occurred.
   */
  public synchronized Boolean invokeBoolRetMethod(String methNameStr)
  {
    Call callObj;      //call to use for invoke
    if((callObj=createCallObj(XMLType.XSD_BOOLEAN)) == null)
      return null;
    return invokeBoolRetMethod(methNameStr,callObj,EMPTY_OBJ_ARR);
  }

  /**
   * Invokes a method by remote call, that has a boolean return and
   * a string parameter.
   * @param methNameStr the name of the method to invoke.
   * @param paramStr the string to pass as a parameter to the invoked
   * method.
   * @return The boolean value returned by the method, or null if an error
   * occurred.
   */
  public synchronized Boolean invokeBoolRetMethod(String methNameStr,
                                                           String paramStr)
  {
    Call callObj;      //call to use for invoke
    if((callObj=createCallObj(XMLType.XSD_BOOLEAN)) == null)
      return null;
    Object[] paramObjsArr;   //parameter array for invoke call
    try
    {
      callObj.addParameter("op1",XMLType.XSD_STRING,ParameterMode.IN);
      paramObjsArr = new Object[] { paramStr };
    }
    catch(Exception ex)
    {  //error setting up parameter info for call
      setErrorMessageString("Error setting up web service call:  " + ex);
      return null;
    }
    return invokeBoolRetMethod(methNameStr,callObj,paramObjsArr);
  }

  /**
   * Invokes a method by remote call, that has a boolean return.
   * @param methNameStr the name of the method to invoke.
   * @param callObj the call object to use.
   * @param paramObjsArr the array of parameters to pass to the invoked
   * method, or null if no parameters.
   * @return The boolean value returned by the method, or null if an error
   * occurred.
   */
  public synchronized Boolean invokeBoolRetMethod(String methNameStr, Call callObj,
                                                           Object[] paramObjsArr)
  {
    Object retObj;     //temporary return object
    if((retObj=invokeMethod(methNameStr,callObj,paramObjsArr)) !=
                                                           RUNMETH_ERR_OBJ)
    {  //invoke OK
      if(retObj instanceof Boolean)
      {  //value returned is a boolean
        return (Boolean)retObj;
      }
    //display error message
      setErrorMessageString("Web service method '" + methNameStr + "()' " +
                   (retObj != null ? "return value not 'boolean'" :
                                                         "returned 'null'"));
    }
    return null;
  }

  /**
   * Creates a call object for web-service invoke.
   * @param returnTypeObj the QName value to use for the return type.
   * @return A web-service call object, or null if an error occurred.
   */
  public synchronized Call createCallObj(QName returnTypeObj)
  {
    if(hostAxisServiceObj == null)
    {  //connect not active
      setErrorMessageString(NOTCONN_ERRMSG_STR);
      return null;
    }
    try
    {  //create service-call object
      Call callObj = (Call)hostAxisServiceObj.createCall();
    //set call with user-name and password
      callObj.setUsername(hostUsernameStr);
      callObj.setPassword(hostPasswordStr);
      if(returnTypeObj != null)   //return type set
        callObj.setReturnType(returnTypeObj);
      return callObj;        //created call OK
    }
    catch(Exception ex)
    {  //error setting up call object
      setErrorMessageString(SERVSETUP_ERRMSG_STR + ex);
      return null;
    }
  }

  /**
   * Checks if web service connection has been redirected to a
   * different end-point address (server).
   * @param callObj the call object to use.
   * @return true if redirection has occurred; false if not.
   */
  protected boolean checkRedirectedEndpoint(Call callObj)
  {
    try
    {  //get current web service end-point address
      MessageContext msgContextObj;
      Object obj;
      String transUrlStr;
      if((msgContextObj=callObj.getMessageContext()) != null &&
            (obj=msgContextObj.getProperty("transport.url")) instanceof String &&
              !hostEndpointUrlObj.toString().trim().equals(
                            transUrlStr=((String)obj).trim()))
      {  //URL address retrieved is not the same as the initial address set
        redirectedEndpointFlag = true;  //thus service has been redirected
        redirectedEndpointUrlStr = transUrlStr;  //save redirected URL string
        hostEndpointUrlObj = new URL(transUrlStr);  //set the new address
      }
    }
    catch(Throwable ex)
    {  //error getting URL from Axis message-context object
    }
    return redirectedEndpointFlag;
  }


  /**
   * Returns a flag indicating whether or not an error-message string
   * is pending.
   * @return true if an error-message string is pending; false if not.
   */
  public synchronized boolean getErrorMessageFlag()
  {
    return (errorMessageString != null);
  }

  /**
   * Returns the current error-message string.
   * @return The current error-message string, or null if none.
   */
  public synchronized String getErrorMessageString()
  {
    unfetchedMessageFlag = false;     //clear 'unfetched' flag
    return errorMessageString;
  }

  /**
   * Sets the current error-message string to null.
   */
  public synchronized void clearErrorMessageString()
  {
    unfetchedMessageFlag = false;     //clear 'unfetched' flag
    errorMessageString = null;        //clear error message string
    connInvalidLoginFlag = false;     //clear invalid login indicator flag
  }

  /**
   * Clears the current error-message string if previously fetched.
   */
  public synchronized void clearFetchedErrorMessage()
  {      //if error message been fetched then clear it
    if(!unfetchedMessageFlag)
    {    //message has been fetched
      errorMessageString = null;      //clear error message string
      connInvalidLoginFlag = false;   //clear invalid login indicator flag
    }
  }

  /**
   * Returns the 'unfetched error-message string' flag.
   * @return true if there is an 'unfetched error-message string' pending;
   * false if not.
   */
  public synchronized boolean getUnfetchedMessageFlag()
  {
    return unfetchedMessageFlag;
  }

  /**
   * Sets the current error-message string.
   * @param str the current error-message string, or null for none.
   * @param flgVal true if the error-message string is for an invalid login.
   */
  protected synchronized void setErrorMessageString(String str,boolean flgVal)
  {
    errorMessageString = str;         //set error message string
    unfetchedMessageFlag = (str != null);
    connInvalidLoginFlag = flgVal;    //set invalid login indicator flag
  }

  /**
   * Sets the current error-message string.  Clears the flag indicating
   * if the current error-message string is for an invalid login.
   * @param str the current error-message string, or null for none.
   */
  protected synchronized void setErrorMessageString(String str)
  {
    setErrorMessageString(str,false);
  }

  /**
   * Enters a new error-message string if one is not already pending.
   * @param str the new error-message string.
   */
  protected synchronized void enterErrorMessageString(String str)
  {      //set error message string if no 'unfetched message' already
    if(!unfetchedMessageFlag || errorMessageString == null)
    {    //no 'unfetched message' flag or message string not already set
      errorMessageString = str;
      unfetchedMessageFlag = (str != null);
      connInvalidLoginFlag = false;
    }
  }

  /**
   * Checks if a connection attempt had an invalid username and/or
   * password.  If this is false then either there was no connection
   * attempt or the last connection attempt was successful.
   * @return true if a connection attempt had an invalid username
   * and/or password; false if not.
   */
  public boolean getConnInvalidLoginFlag()
  {
    return connInvalidLoginFlag;
  }

  /**
   * Gets the current web service host end point address.
   * @return The current web service host end point address, or null
   * if not set.
   */
  public URL getEndpointUrlObj()
  {
    return hostEndpointUrlObj;
  }

  /**
   * Gets a flag indicating if the web service has been redirected to a
   * different end-point address (server).
   * @return true if the web service has been redirected to a different
   * end-point address (server); false if not.
   */
  public boolean getRedirectedEndpointFlag()
  {
    return redirectedEndpointFlag;
  }

  /**
   * Gets the current redirected web service end point address string.
   * @return The redirected web service end point address string, or null
   * if none.  This string will only be non-null if the 'redirectedEndpointFlag'
   * returns true.
   */
  public String getRedirectedEndpointUrlStr()
  {
    return redirectedEndpointUrlStr;
  }

  /**
   * Checks if "https" connection support is available.
   * @return true if "https" connection support is available; false if not.
   */
  public static boolean isHttpsSupportAvail()
  {
    try     //look for main 'https' support class
    {
      Class.forName("javax.net.ssl.HttpsURLConnection");
      return true;
    }
    catch(Throwable ex)
    {
      return false;
    }
  }

  /**
   * Auto-builds a host+port URL string with "http://" or "https://" leader
   * based on availability of HTTP port.
   * @param hostStr the host name/IP string.
   * @param httpPortNum the HTTP port number.
   * @param httpsPortNum the HTTPS port number.
   * @return The resulting host+port URL string.
   */
  public static String buildHostPortURLStr(String hostStr, int httpPortNum,
                                                            int httpsPortNum)
  {
    boolean httpsFlag;
    if(httpsPortNum == httpPortNum && (httpsPortNum % 100) == 80)
    {  //"https/http" port is same "http" port (ends in "80"); use "http"
    //if "http" port is not available then check if "https" port available
      httpsFlag = checkHostPortAccess(hostStr,httpPortNum,false)  ? false :
                      (checkHostPortAccess(hostStr,httpsPortNum,true) ?
                                                           true : false);
    }
    else
    {  //HTTPS/HTTP ports are not the same
    //if "https" port is not available then check if "http" port available
      httpsFlag = checkHostPortAccess(hostStr,httpsPortNum,true)  ? true :
                    (checkHostPortAccess(hostStr,httpPortNum,false) ?
                                                          false : true);
    }
    return (httpsFlag ? ("https://" + hostStr + ":" + httpsPortNum) :
                                  ("http://" + hostStr + ":" + httpPortNum));
  }

  /**
   * Auto-builds a host+port URL string with "http://" or "https://" leader
   * based on availability of server port.
   * @param hostStr the host name/IP string.
   * @param portNum the port number.
   * @return The resulting host+port URL string.
   */
  public static String buildHostPortURLStr(String hostStr, int portNum)
  {
    return buildHostPortURLStr(hostStr,portNum,portNum);
  }

  /**
   * Checks if the given host-name/IP-address and port-number string
   * can be accessed.
   * @param hostStr the host name/IP string.
   * @param portNum the port number.
   * @param httpsFlag true to check using "https", false to use "http".
   * @return true if the accessed and contained some HTML; false if an
   * error occurred or the connection was blocked (if a 'UnknownHostException'
   * is thrown).
   */
  public static boolean checkHostPortAccess(String hostStr, int portNum,
                                                            boolean httpsFlag)
  {     //if enabled and not installed then install XTrustProvider
    if(xTrustProviderEnabledFlag && !xTrustProviderInstalledFlag)
      installXTrustProvider();
    return (new HostPortAccessChecker(hostStr,portNum,httpsFlag)).getResult();
  }


 /**
  * Invokes execution of a 'call' object with a timeout.
  * @param callObj the call object.
  * @param paramObjsArr the array of parameter objects.
  * @return The object returned.
  * @throws RemoteException if an error occurs.
  */
  protected Object invokeWithTimeout(Call callObj, Object[] paramObjsArr)
                                                   throws RemoteException
  {
    final CallInvokeThread threadObj =
                          new CallInvokeThread(callObj,paramObjsArr);
    threadObj.start();
    try
    {     //thread started; wait for result
      synchronized(threadObj)
      {
        if(!threadObj.doneFlag)
          threadObj.wait(10000);   //wait up to 10 seconds
      }
    }
    catch(InterruptedException ex)
    {  //queued interrupt; do nothing
    }
    if(!threadObj.doneFlag)
    {  //result not returned; return timeout fault
      throw new AxisTimeoutFault();
    }
    if(threadObj.resultObj instanceof Throwable)
    {     //'invoke()' threw exception
      if(threadObj.resultObj instanceof RemoteException)
        throw (RemoteException)threadObj.resultObj;
      throw new AxisFault("Invoke exception:  " + threadObj.resultObj);
    }
    return threadObj.resultObj;
  }


 /**
  * Thread that executes the 'call.invoke(paramObjsArr)' method.
  */
  protected static class CallInvokeThread extends Thread
  {
    public Object resultObj = null;
    public boolean doneFlag = false;
    protected final Call callObj;
    protected final Object[] paramObjsArr;
    protected static int threadCountVal = 0;

    public CallInvokeThread(Call callObj, Object[] paramObjsArr)
    {
      super("CallInvokeThread-" + (++threadCountVal));
      setDaemon(true);
      this.callObj = callObj;
      this.paramObjsArr = paramObjsArr;
    }

    public void run()
    {
      doneFlag = false;
      try
      {      //call 'invoke()' method
        resultObj = callObj.invoke(paramObjsArr);
      }
      catch(Throwable ex)
      {     //'invoke()' threw exception
        resultObj = ex;
      }
      doneFlag = true;         //indicate that thread is done
      synchronized(this)
      {     //notify main thread of thread completion
        notifyAll();
      }
    }
  }

 /**
  * Fault class for web service network timeouts.
  */
  protected static class AxisTimeoutFault extends AxisFault
  {
    public AxisTimeoutFault()
    {
    }
  }

  /**
   * Class HostPortAccessChecker is used to check to see if the given
   * host-name/IP-address and port-number string can be accessed.
   */
  protected static class HostPortAccessChecker extends Thread
  {
    private final String hostStr;
    private final int portNum;
    private final boolean httpsFlag;
    private boolean checkResultFlag = false;
    private boolean checkDoneFlag = false;

    /**
     * Creates a thread to check if the given host-name/IP-address and
     * port-number string can be accessed.
     * @param hostStr the host name/IP string.
     * @param portNum the port number.
     * @param httpsFlag true to check using "https", false to use "http".
     */
    public HostPortAccessChecker(String hostStr, int portNum, boolean httpsFlag)
    {
      super("HostPortAccessChecker");
      setDaemon(true);
      this.hostStr = hostStr;
      this.portNum = portNum;
      this.httpsFlag = httpsFlag;
    }

    /**
     * Initiates the check and waits for the result.
     * @return true if the host-name/IP-address and port-number string
     * can be accessed and contained some HTML; false if an error
     * occurred or the connection was blocked (if a 'UnknownHostException'
     * was thrown).
     */
    public boolean getResult()
    {
      start();
      int count = 0;
      do
      {         //wait for 1.5 seconds or thread done
        try
        {
          sleep(100);
        }
        catch(InterruptedException ex)
        {    //interrupt occurred; exit loop
          break;
        }
      }
      while(!checkDoneFlag && ++count < 15);
      return checkResultFlag;
    }

    public void run()
    {
      try
      {
        URL urlObj = new URL("http" + ((httpsFlag ? "s" : "")) + "://" + hostStr + ":" + portNum);
        URLConnection connObj = urlObj.openConnection();
        connObj.connect();
        checkResultFlag = (connObj.getContentType() != null);
        if(connObj instanceof HttpURLConnection)
          ((HttpURLConnection)connObj).disconnect();
      }
      catch(Throwable ex)
      {  //error creating or connecting the URL connection
        checkResultFlag = false;
      }
      checkDoneFlag = true;
    }
  }
}
