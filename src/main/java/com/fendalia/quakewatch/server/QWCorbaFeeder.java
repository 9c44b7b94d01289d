package com.fendalia.quakewatch.server;

import com.fendalia.openorbutil.OrbManager;
import com.fendalia.quakewatch.server.qw_feeder.QWFeederPOA;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgProperties;
import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;

import org.jdom.Element;

/**
 * Class QWCorbaFeeder provides an interface for receiving data messages over
 * a CORBA interface.  The 'QWFeeder' exposed CORBA object defines several "sendXXX"
 * methods.
 */
public class QWCorbaFeeder extends QWAbstractFeeder
{
  /** Name of module. */
  public static final String MODULE_NAME = "QWCorbaFeeder";
  /** Version number of module. */
  public static final String VERSION = "1.6";
  /** Name/version string for module. */
  public static final String REVISION_STRING = MODULE_NAME + ", Version " + VERSION;
  /** Default feeder name. */
  public static final String FEEDER_NAME = "QWCorba";
  /** Default port number. */
  public static final int DEF_PORT_NUM = 38800;
  /** Corbaloc registration name for 'QWFeeder' object. */
  public static final String CORBALOC_REF_NAME = "QWFeeder";

  /**
   * Null until run() creates it, and reset to null if ORB initialization fails. stopFeeder() only
   * closes the ORB when this is non-null.
   */
  protected OrbManager orbManagerObj = null;
  protected final FeederParserHandler feederParserHandlerObj =
                                                  new FeederParserHandler();
  /**
   * The parser-class property from the handler is registered in this same property set. One load()
   * of the settings string therefore fills both the port number and the parser class.
   */
  protected final CfgProperties cfgPropsObj = new CfgProperties();
  /**
   * The port defaults to DEF_PORT_NUM (38800) when the settings omit it; run() refuses any value
   * of zero or less.
   */
  protected final CfgPropItem feederPortNumberProp =
                        cfgPropsObj.add("feederPortNumber",Integer.valueOf(DEF_PORT_NUM));
  protected final CfgPropItem feederParserClassProp =
                    cfgPropsObj.add(feederParserHandlerObj.getFeederParserClassProp());

  /** Flag set true if feeder parser class specified. */
  protected boolean parserClassSpecifiedflag = false;

  /**
   * Creates a new instance of QWCorbaFeeder.
   */
  public QWCorbaFeeder()
  {
    this(MODULE_NAME,FEEDER_NAME);
  }

  /**
   * Creates a new instance of QWCorbaFeeder.
   * @param moduleName name to be used in log messages.
   * @param feederName name of this feeder module.
   */
  public QWCorbaFeeder(String moduleName,String feederName)
  {
    super(moduleName);
    this.feederName = feederName;
  }

  /**
   * Gets the version string for this class.
   * @return A string containing the version string for this class.
   */
  public String getRevisionString()
  {
    return REVISION_STRING;
  }

  /**
   * Processes the settings in the string and stores resulting
   * state values, or throws an exception if a parsing error occurs.
   * @param settingsStr a string containing feeder settings to be
   * processed.
   * @throws QWFeederInitException if a parsing error occurs.
   */
  public void processFeederSettings(String settingsStr)
                                          throws QWFeederInitException
  {
    String msgStr;
    try        //load config properties:
    {
      // load() returns false on a parse error, and its message is thrown at the end. Success
      // returns early, so every other path ends at that throw.
      if(cfgPropsObj.load(settingsStr))
      {  //property list loaded OK; if parser class specified then
        if(feederParserHandlerObj.isParserClassSpecified())
        {  //instantiate feeder-parser object:
          if(!feederParserHandlerObj.instantiateParserObj())
          {  //error instantiating parser object
            throw new QWFeederInitException(
                                    feederParserHandlerObj.getErrorMessageString());
          }
          // Set only after the parser object was built. run() and processMessage() use this flag
          // to choose between parsed Element messages and raw strings.
          parserClassSpecifiedflag = true;  //save flag that specified
        }
        return;
      }
      msgStr = cfgPropsObj.getErrorMessage();
    }
    catch(Exception ex)
    {  //some sort of exception error; return error message
      // The QWFeederInitException thrown above for a parser failure is also caught here. It is
      // rethrown below wrapped with this prefix.
      msgStr = "Error processing settings:  " + ex;
    }
    throw new QWFeederInitException(msgStr);
  }

  /**
   * Stops this feeder.
   * This method may be called from a new thread to shut down the feeder.
   */
  public void stopFeeder()
  {
    // The work runs on its own thread, so the caller returns at once while the ORB close and its
    // bounded wait proceed.
    new Thread("stop-" + getFeederName())
    {
      public void run()
      {
        if(logObj != null)
          logObj.debug2("Feeder stop requested");
        if(orbManagerObj != null)
        {  //ORB manager object is available
          orbManagerObj.closeImplementation(false);         //terminate
          // The wait result only selects the log line; the base stop below runs either way.
          if(orbManagerObj.waitForImplFinished(250))
          {  //exit called on ORB successfully
            if(logObj != null)
              logObj.debug("ORB implementation closed OK");
          }
          else
          {  //error exiting ORB
            if(logObj != null)
              logObj.debug("Unable to close ORB implementation");
          }
        }
        // The qualified super call reaches the inherited stopFeeder(). An unqualified call from
        // this inner class would resolve to this override and spawn yet another stop thread.
        QWCorbaFeeder.super.stopFeeder();             //do normal operations
      }
    }.start();
  }

  /**
   * Starts the feeder-processing operations.  This method is called from
   * the 'run' method of the new feeder-module thread.  This method should
   * contain the code to perform the feeder functions and remain in execution
   * until the feeder is stopped.  If this module's 'stopFeeder()' method is
   * called then it should signal this method to exit.
   */
  public void run()
  {
    // Fallback log for when setupLogFile() was not called, so the rest of run() can log without
    // null checks.
    if(logObj == null)   //make sure "LogFile" object available
      logObj = new LogFile(null,999,3);
    try
    {        //create and register implementation object:
      if(parserClassSpecifiedflag)
      {  //feeder message-parser class specified
        logObj.info("Using feeder-parser object ('" +
             feederParserHandlerObj.getFeederParserClassProp().stringValue() +
                                  "') for QWCorbaFeeder (\"" + feederName + "\")");
      }
      int feederPortNum;
      // A non-positive port ends run() here, before any ORB is created, and the feeder thread
      // exits.
      if((feederPortNum=feederPortNumberProp.intValue()) <= 0)
      {           //port number invalid
        logObj.warning("Invalid feeder port number:  " + feederPortNum);
        return;
      }
         //create ORB manager object:
      orbManagerObj = new OrbManager(null,callbackObj.getServerHostAddress(),
                                                               feederPortNum);
      // On failure the manager is dropped so stopFeeder() will not try to close an ORB that never
      // started.
      if(!orbManagerObj.initImplementation(true))
      {  //error initializing ORB implementation
        logObj.warning("Error initializing CORBA implementation:  " +
                                            orbManagerObj.getErrorMessage());
        orbManagerObj = null;
        return;
      }
      logObj.debug2("Using feeder port number:  " + feederPortNum);
      logObj.debug2("Successfully initialized CORBA ORB for feeder");
      // Failure to create or register the implementation object is logged but not fatal. The ORB
      // still runs, just with no 'QWFeeder' object reachable.
      QWFeederImpl qwFeederObj = null;       //init reference to implem. object
      try
      {  //create implementation object
        qwFeederObj = new QWFeederImpl();
      }
      catch(Exception ex)
      {  //error creating implementation object
        logObj.warning("Error creating QWFeederImpl object:  " + ex);
      }
      if(qwFeederObj != null)
      {  //implementation object created OK; register object for remote access
        if(orbManagerObj.registerCorbalocObject(CORBALOC_REF_NAME,qwFeederObj))
        {  //object registered OK
          logObj.info("Registered '" + CORBALOC_REF_NAME +
                                "' object with 'Corbaloc' service at port " +
                                                           feederPortNum);
        }
        else  //error registering object
          logObj.warning("Error registering QWFeeder object:  " +
                                           orbManagerObj.getErrorMessage());
      }
      logObj.info("QWCorbaFeeder successfully started");
      // Per the run() contract, this is where the thread stays while the feeder is active; the
      // debug line after it marks the return.
      if(!orbManagerObj.runImplementation())
      {  //error running server
        logObj.warning("Error running CORBA implentation:  " +
                                            orbManagerObj.getErrorMessage());
        return;
      }
      logObj.debug2("Returned from CORBA implementation run method");
    }
    catch(Exception ex)
    {  //some sort of exception error
      logObj.warning("Error starting feeder:  " + ex);
    }
  }

  /**
   * Processes a message.
   * @param domainStr the feeder domain name, or null if none (the
   * configured name is used if no domain, type or event names are given
   * and "feederNamesAvailFlag" is true).
   * @param typeStr the feeder type name, or null if none (the
   * configured name is used if no domain, type or event names are given
   * and "feederNamesAvailFlag" is true).
   * @param nameStr the feeder event-identifier name, or null if none.
   * @param messageStr the message string.
   * @param feederSourceHostStr the "feeder source-host" string, or
   * null if none available (with "feederSrcHostMsgIdNum" also specified).
   * @param feederSrcHostMsgIdNum the "feeder source-host" message-ID
   * number, or zero if none available (with "feederSourceHostStr"
   * also specified).
   * @return true if the message was processed; false if not.
   */
  protected boolean processMessage(String domainStr,String typeStr,String nameStr,
                         String messageStr,String feederSourceHostStr,
                                                 long feederSrcHostMsgIdNum)
  {
    try
    {
      // The timestamp is updated for every call, even one that later fails to parse or throws.
      updateLastDataMsgTime();            //update feeder timestamp
          //if no domain/type names specified then use defaults (if set):
      if(feederNamesAvailFlag && (domainStr == null || domainStr.length() <= 0) &&
         (typeStr == null || typeStr.length() <= 0) &&
         (nameStr == null || nameStr.length() <= 0))
      {  //use domain/type names from configuration file
        // Defaults apply only when domain, type and name are all null or empty. If any one is
        // given, the others are left as passed, and the name is never replaced.
        domainStr = feederDomainNameStr;
        typeStr = feederTypeNameStr;
      }
      Element elementObj;
      // With a parser configured, the message is converted to an Element first. Otherwise the raw
      // string goes to the server unchanged.
      if(parserClassSpecifiedflag)
      {  //feeder message-parser class specified
             //parse message String into Element object:
        if((elementObj=feederParserHandlerObj.parseFeederMessageStr(
                                 messageStr,-1,null,0)) != null)
        {  //parsed Element object returned OK
          String resultStr;       //get result and return true unless error:
          return (!"error".equals(resultStr=callbackObj.dataEvent(domainStr,typeStr,nameStr,
                        elementObj,null,true,feederSourceHostStr,
                    feederSrcHostMsgIdNum)) && !"dup".equals(resultStr));
        }
        else
        {  //error parsing Element object
          // A parse failure is logged with the raw message at debug level, and the remote sender
          // gets false.
          logObj.warning(MODULE_NAME + " (\"" + feederName +
                 "\"):  Error parsing message:  " +
                                    feederParserHandlerObj.getErrorMessageString());
          logObj.debug("  msg: " + messageStr);
          return false;
        }
      }
      else
      {  //feeder message-parser class not specified
             //send message string as alternative format; get result
             // and return true unless error:
        String resultStr;
        return (!"error".equals(resultStr=callbackObj.dataEvent(domainStr,typeStr,nameStr,
                messageStr,true,feederSourceHostStr,feederSrcHostMsgIdNum))
                                   && !"dup".equals(resultStr));
      }
    }
    catch(Exception ex)
    {  //display error message and return false
      // Exceptions become a false return, so none propagate to the remote CORBA caller.
      logObj.warning(MODULE_NAME + " error:  Error processing received " +
                                                            "message:  " + ex);
      logObj.debug(UtilFns.getStackTraceString(ex));
      return false;
    }
  }

  /**
   * Class QWFeederImpl provides the CORBA server implementation.
   */
  protected class QWFeederImpl extends QWFeederPOA
  {
    /**
     * Sends a sourced message (no domain, type or name) to the server.
     * @param messageStr the message text.
     * @param feederSourceHostStr the "feeder source-host" string.
     * @param feederSrcHostMsgIdNum the "feeder source-host" message-ID number.
     * @return true if the message was processed successfully; false if not.
     */
    public boolean sendSourcedMsg(String messageStr,String feederSourceHostStr,
                                                  long feederSrcHostMsgIdNum)
    {
      // Null domain, type and name let processMessage() substitute the configured defaults when
      // they are available.
      return processMessage(null,null,null,messageStr,feederSourceHostStr,
                                                         feederSrcHostMsgIdNum);
    }

    /**
     * Sends a sourced-domain-type message to the server.
     * @param domainStr the feeder domain name.
     * @param typeStr the feeder type name.
     * @param messageStr the message text.
     * @param feederSourceHostStr the "feeder source-host" string.
     * @param feederSrcHostMsgIdNum the "feeder source-host" message-ID number.
     * @return true if the message was processed successfully; false if not.
     */
    public boolean sendSourcedDomainTypeMsg(String domainStr,String typeStr,
              String messageStr,String feederSourceHostStr,long feederSrcHostMsgIdNum)
    {
      return processMessage(domainStr,typeStr,null,messageStr,feederSourceHostStr,
                                                          feederSrcHostMsgIdNum);
    }

    /**
     * Sends a sourced-domain-type-name message to the server.
     * @param domainStr the feeder domain name.
     * @param typeStr the feeder type name.
     * @param nameStr the feeder event-identifier name.
     * @param messageStr the message text.
     * @param feederSourceHostStr the "feeder source-host" string.
     * @param feederSrcHostMsgIdNum the "feeder source-host" message-ID number.
     * @return true if the message was processed successfully; false if not.
     */
    public boolean sendSourcedDomainTypeNameMsg(String domainStr,String typeStr,
            String nameStr,String messageStr,String feederSourceHostStr,long feederSrcHostMsgIdNum)
    {
      return processMessage(domainStr,typeStr,nameStr,messageStr,
                                feederSourceHostStr,feederSrcHostMsgIdNum);
    }

    /**
     * Sends a message (no domain, type or name) to the server.
     * @param messageStr the message text.
     * @return true if the message was processed successfully; false if not.
     */
    public boolean sendMessage(String messageStr)
    {
      // A null source host with ID zero is the "none available" pair documented on
      // processMessage().
      return processMessage(null,null,null,messageStr,null,0);
    }

    /**
     * Sends a domain-type message to the server.
     * @param domainStr the feeder domain name.
     * @param typeStr the feeder type name.
     * @param messageStr the message text.
     * @return true if the message was processed successfully; false if not.
     */
    public boolean sendDomainTypeMessage(String domainStr,String typeStr,
                                        String messageStr)
    {
      return processMessage(domainStr,typeStr,null,messageStr,null,0);
    }

    /**
     * Sends a domain-type-name message to the server.
     * @param domainStr the feeder domain name.
     * @param typeStr the feeder type name.
     * @param nameStr the feeder event-identifier name.
     * @param messageStr the message text.
     * @return true if the message was processed successfully; false if not.
     */
    public boolean sendDomainTypeNameMessage(String domainStr,String typeStr,
                                         String nameStr,String messageStr)
    {
      return processMessage(domainStr,typeStr,nameStr,messageStr,null,0);
    }
  }
}
