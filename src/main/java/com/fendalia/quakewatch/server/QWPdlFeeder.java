package com.fendalia.quakewatch.server;

import com.fendalia.quakewatch.server.pdl.PdlClient;
import com.fendalia.quakewatch.server.pdl.PdlClientCallback;
import com.fendalia.quakewatch.server.pdl.QWConvMsgRecord;
import com.fendalia.quakewatch.server.pdl.QWPdlFeederConfig;
import com.fendalia.util.IstiNotifyThread;
import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;

import java.util.Date;
import java.util.TreeSet;

import org.jdom.Element;

/**
 * Send received PDL-Client messages to the QuakeWatch Server.
 */
public class QWPdlFeeder extends QWAbstractFeeder
                         implements PdlClientCallback
{
  /** Name of module. */
  public static final String MODULE_NAME = "QWPdlFeeder";
  /** Version number of module. */
  public static final String VERSION = "1.52";
  /** Default feeder name. */
  public static final String FEEDER_NAME = "PDL";

  protected final String feederModuleName;
  protected final String feederRevisionStr;
  /**
   * Limits the "Callback object not set" warning to one log entry per feeder instance.
   */
  protected boolean errMsgFlag = false;

  /**
   * The client below receives this same object, and processFeederSettings() loads settings into it
   * after construction.
   */
  private final QWPdlFeederConfig config = new QWPdlFeederConfig();
  private final PdlClient pdlClient;

  /**
   * Creates a new instance of QWPdlFeeder.
   */
  public QWPdlFeeder()
  {
    this(MODULE_NAME,FEEDER_NAME,VERSION);
  }

  protected QWPdlFeeder(final String moduleName,final String feederName,
                        final String versionStr)
  {
    super(moduleName);
    feederModuleName = moduleName;
    this.feederName = feederName;
    feederRevisionStr = moduleName + ", Version " + versionStr;
    // 'this' is handed to the client as its callback during construction. msgRecDispatcherObj is a
    // field initializer, and those run before this constructor body, so the dispatcher already
    // exists here.
    pdlClient = new PdlClient(config,this);
  }

  /**
   * Creates a new instance of QWPdlFeeder.
   * @param moduleName name to be used in log messages.
   * @param feederName name of this feeder module.
   */
  protected QWPdlFeeder(String moduleName,String feederName)
  {
    this(moduleName,feederName,VERSION);
  }

  /**
   * Gets the version string for this class.
   * @return A string containing the version string for this class.
   */
  @Override
  public String getRevisionString()
  {
    return feederRevisionStr;
  }

  /**
   * Processes the settings in the string and stores resulting
   * state values, or throws an exception if a parsing error occurs.
   * @param settingsStr a string containing feeder settings to be
   * processed.
   * @throws QWFeederInitException if a parsing error occurs.
   */
  @Override
  public void processFeederSettings(String settingsStr)
                                          throws QWFeederInitException
  {
    String msgStr;
    try        //load config properties:
    {
      // true means the settings loaded; otherwise the config's error text is thrown below.
      if(config.load(settingsStr))
        return;
      msgStr = config.getErrorMessage();
    }
    catch(Exception ex)
    {  //some sort of exception error; return error message
      msgStr = "Error processing settings:  " + ex;
    }
    throw new QWFeederInitException(msgStr);
  }

  /**
   * Stops this feeder.
   * This method may be called from a new thread to shut down the feeder.
   */
  @Override
  public void stopFeeder()
  {
    try
    {
      if(logObj != null)
        logObj.debug("Stopping feeder");
      // Order matters: stop the client so no new records arrive, then flush queued records through
      // the dispatcher, then do the base stop. An exception in either of the first two steps skips
      // super.stopFeeder() and is only logged.
      pdlClient.shutdown();
      msgRecDispatcherObj.close();        //close dispatcher queue
      super.stopFeeder();               //do normal operations
    }
    catch(Exception ex)
    {
      if(logObj != null && logObj.isOpen())
      {
        logObj.warning(feederModuleName + " (\"" + feederName + "\"):  Error " +
                                         "stopping feeder:  " + ex);
        logObj.warning(UtilFns.getStackTraceString(ex));            //write stack trace to log
      }
      else                                          //no log available
        ex.printStackTrace();                       //write stack trace to stderr
    }
  }

  /**
   * Starts the feeder-processing operations.  This method is called from
   * the 'run' method of the new feeder-module thread.  This method should
   * contain the code to perform the feeder functions and remain in execution
   * until the feeder is stopped.  If this module's 'stopFeeder()' method is
   * called then it should signal this method to exit.
   */
  @Override
  public void run()
  {
    // Fallback log for when setupLogFile() was not called.
    if(logObj == null)   //make sure "LogFile" object available
      logObj = new LogFile(null,999,2);
    try
    {
      // Startup exceptions are logged, and run() then returns.
      pdlClient.startup(logObj);
    }
    catch(Exception ex)
    {
      logObj.warning(feederModuleName + " (\"" + feederName + "\"):  " +
                      "Error starting PDL-client receiver:  " + ex);
      logObj.warning(UtilFns.getStackTraceString(ex));
    }
  }

    /**
     * Used to store and dispatch queued message records.
     */
  protected class MsgRecDispatcher
  {
    /**
     * Captured when the feeder object is built, because the dispatcher is a field initializer, not
     * when run() starts. A queued record updated after this time switches the dispatcher to live
     * mode.
     */
    protected final long startupTimeVal;
    /** Sorted "enqueued message-record" set. */
    protected final TreeSet<QWConvMsgRecord> sortedRecQueueObj =
                                            new TreeSet<QWConvMsgRecord>();
    /** Maximum allowed time interval to store delayed-arrival products
        for potential time-ordered delivery (msec). */
    protected static final long FETCH_DELAY_MS = 10*60*1000L;   //10 min
    /** Flag set true if buffering messages using dispatcher queue. */
    protected boolean fetchModeFlag = true;
    /** Thread used to dispatch queued message records. */
    protected final IstiNotifyThread queueThreadObj;

    /**
     * The thread is created here but started only by the first push made in fetch mode.
     */
    public MsgRecDispatcher()
    {
      startupTimeVal = System.currentTimeMillis();
      queueThreadObj = new IstiNotifyThread("QWPdlFeederDispatcher")
      {
        public void run()
        {
          dispatchQueueRun();
        }
      };
    }

    /**
     * Pushes (inserts) a message onto the queue.
     * @param cnvMsgRecObj record to push onto queue.
     */
    public void push(QWConvMsgRecord cnvMsgRecObj)
    {
      // The unlocked check lets live-mode pushes skip the lock. It is rechecked inside because the
      // dispatch thread may switch to live mode in between. Once false, the flag is never set true
      // again.
      if(fetchModeFlag)
      {  //message-fetch mode active (not live mode)
        synchronized(sortedRecQueueObj)
        {
          // TreeSet.add() ignores a record with the same update time and ID as one already
          // queued, so that duplicate is never dispatched.
          if(fetchModeFlag)
          {  //still in fetch mode (not changed to "live" mode meanwhile)
            //add queue time stamp to record; used by "dispatchQueueRun"
            cnvMsgRecObj.setEnqueuedTimeVal(System.currentTimeMillis());
            //add this record to queue for later processing and dispatching:
            sortedRecQueueObj.add(cnvMsgRecObj);
            if(logObj != null) logObj.debug3("MsgRecDispatcher:  Added " +
                        "message to queue (size=" + sortedRecQueueObj.size() +
                        "), rec:  " + cnvMsgRecObj);
            //make sure dispatch-queue thread is running:
            if(!queueThreadObj.isAlive())
              queueThreadObj.start();
            // A queued record must not also be dispatched directly below.
            return;
          }
        }
      }
      //not fetch mode (live mode)
      dispatchMessage(cnvMsgRecObj);    //dispatch message directly
    }

    /**
     * Close dispatcher queue, dispatch all remaining message records.
     */
    public void close()
    {
      // The thread is terminated first and the flush is done under the queue lock, so the dispatch
      // loop cannot hand out the same records concurrently.
      queueThreadObj.terminate();         //terminate the thread
      synchronized(sortedRecQueueObj)
      {
        if(!sortedRecQueueObj.isEmpty())
        {  //message queue not empty
          if(logObj != null) logObj.debug("MsgRecDispatcher:  " +
                        "Dispatching queue before close, size=" +
                                                      sortedRecQueueObj.size());
          // Flushed in set order with no age checks; dispatchUnqueuedMsg() still raises update
          // times where needed.
          for(QWConvMsgRecord recObj : sortedRecQueueObj) //for each record in queue:
          {  //process before-server-start queued message
            dispatchUnqueuedMsg(recObj);
          }
          sortedRecQueueObj.clear();      //clear queue
          if(logObj != null) logObj.debug("MsgRecDispatcher:  Finished " +
                                                            "dispatching queue");
        }
      }
    }

    /**
     * Runs the message-record dispatcher.
     */
    protected void dispatchQueueRun()
    {
      if(logObj != null) logObj.debug("MsgRecDispatcher dispatch-queue " +
                                                            "thread starting");
      try
      {
        long lastRecUpdVal;          //value of last record's update time
          //counter for reporting of queue size:
        int repCount = 0;
        // Each pass either switches to live mode, or releases records that are too old, then
        // pauses.
        while(!queueThreadObj.isTerminated())
        {  //loop while not terminated
          synchronized(sortedRecQueueObj)
          {  //only allow one thread to access queue at a time
            if(!sortedRecQueueObj.isEmpty())
            {  //message queue not empty; get most recent
               //(i.e., largest update-time value)
              lastRecUpdVal = (sortedRecQueueObj.last()).getUpdateTimeVal();
              // Example: startup time 1,000,000 and backlog records updated below that. The first
              // queued record updated at 1,000,500 flushes the whole queue in order, ends fetch
              // mode and ends this thread.
              if(lastRecUpdVal > startupTimeVal)
              {  //last message time (by PDL time stamp) greater than
                 // startup time; process all before-server-start queued
                 // messages and transition to live-message mode:
                if(logObj != null) logObj.debug("MsgRecDispatcher:  " +
                      "Newest message after startup time; changing to " +
                                    "'live' mode; queueSize=" +
                                          sortedRecQueueObj.size());
                for(QWConvMsgRecord recObj : sortedRecQueueObj) //for each record in queue:
                {  //process before-server-start queued message
                  dispatchUnqueuedMsg(recObj);
                }
                if(logObj != null && !sortedRecQueueObj.isEmpty())
                {  //at least one message dispatched
                  logObj.debug("MsgRecDispatcher:  Queue msgs dispatched");
                }
                sortedRecQueueObj.clear();          //clear out queue
                fetchModeFlag = false;          //save flag that in "live" mode
                break;          //exit loop
              }
              long curTimeVal = System.currentTimeMillis();
              //check for "entry is later" and "entry time exceeded" conditions.
              //    iterate over a copy of the collection so that
              //    we can remove the actual entries from the collection.
              for(QWConvMsgRecord recObj : new TreeSet<QWConvMsgRecord>(sortedRecQueueObj))
              {     //for each set entry:
                // Example: newest update 2,000,000 and this record at 1,390,000 gives 610,000 >
                // 600,000, so this record is released.
                if(lastRecUpdVal - recObj.getUpdateTimeVal() > FETCH_DELAY_MS)
                {  //newest entry's update time exceeds this entry's by more than delay
                  sortedRecQueueObj.remove(recObj);       //remove entry from queue
                  dispatchUnqueuedMsg(recObj);            //dispatch entry
                  continue;                  //process next entry
                }
                // A record is also released after waiting more than FETCH_DELAY_MS in the queue,
                // even if no newer record arrives.
                if(recObj.enqueuedTimeBefore(curTimeVal - FETCH_DELAY_MS))
                {  //rec has been in queue for more than queue-max-time period
                  if(logObj != null) logObj.debug(
                        "MsgRecDispatcher:  Dispatching msgRec after " +
                     "waiting in queue for longer than " + FETCH_DELAY_MS +
                                                      "ms:  " + recObj);
                  sortedRecQueueObj.remove(recObj);    //remove entry from queue
                  dispatchUnqueuedMsg(recObj);         //dispatch entry
                  continue;                    //process next entry
                }
                break;          //oldest entry is new enough, so exit foreach loop
              }
            }
          }
               //if too long since last queue-size report then do next:
          if(++repCount >= 60)
          {  //time to show queue size; reset counter
            repCount = 0;
            if(logObj != null) logObj.debug("MsgRecDispatcher:  QueueSize=" +
                                                  sortedRecQueueObj.size());
          }
          // Pause between passes; termination is re-checked at the top of the loop.
          queueThreadObj.waitForNotify(1000);
        }
      }
      catch(Exception ex)
      {  //some sort of exception error during processing; show msg
        if(logObj != null)
        {
          logObj.warning(feederModuleName + " (\"" + feederName +
                  "\"):  Error processing dispatch queue " +
                          "(thread terminated):  " + ex);
          logObj.warning(UtilFns.getStackTraceString(ex));        //write stack trace to log
        }
        else      //no log object available
          ex.printStackTrace();       //write stack trace to stderr
      }
      if(logObj != null) logObj.debug("MsgRecDispatcher dispatch-queue " +
                                                          "thread exiting");
    }

    /**
     * Dispatches an unqueued message.  Prior to dispatch it may be necessary
     * to adjust the record update time to allow it to be added to the server
     * product history.
     * @param cnvMsgRecObj message record to dispatch.
     */
    protected void dispatchUnqueuedMsg(QWConvMsgRecord cnvMsgRecObj)
    {
                 //check if rec update time older than last msg gen'd:
      long svrLastUpdVal = callbackObj.getLastTimeGeneratedVal();
      // Example: a record at 1,000 with the server's last generated time at 1,500 is re-stamped to
      // 1,500, so it is not older than what the server already produced. Only queued records get
      // this; live-mode records go straight to dispatchMessage().
      if(cnvMsgRecObj.getUpdateTimeVal() < svrLastUpdVal)
      {  //most recent message is newer than queued message
        cnvMsgRecObj.setUpdateTimeObj(new Date(svrLastUpdVal));
        if(logObj != null) logObj.debug("MsgRecDispatcher:  Changed update " +
                      "time to " + svrLastUpdVal + " for msgRec:  " +
                                                      cnvMsgRecObj);
      }
      dispatchMessage(cnvMsgRecObj);          //dispatch composed message
    }

    /**
     * Dispatches an message.
     * @param cnvMsgRecObj message record to dispatch.
     */
    protected void dispatchMessage(QWConvMsgRecord cnvMsgRecObj)
    {
      try
      {  //add "RelayMsgNum" attribute to event element:
        final Element dataMsgElement;
        // A record without a 'DataMessage' element is logged and dropped.
        if((dataMsgElement=cnvMsgRecObj.getDataMsgElement()) == null)
        {  //no 'DataMessage' element for record
          if(logObj != null) logObj.warning(feederModuleName + " (\"" +
              feederName + "\"):  Unable to get 'DataMessage' element for " +
                          "generated message, rec:  " + cnvMsgRecObj);
        }
        else
        {  //successfully got 'DataMessage' element for message record
          dataMsgElement.setAttribute("RelayMsgNum",
                    Long.toString(cnvMsgRecObj.getMessageNumVal()));
          if(logObj != null) logObj.debug3("MsgRecDispatcher:  Dispatching " +
                 "message to server, rec:  " + cnvMsgRecObj);
          // JDOM will not add an element that still has a parent, so it is detached before the
          // server takes it.
          dataMsgElement.detach();       //detach this element from parent
               //pass message to callback object for processing by server:
          callbackObj.dataEvent(feederDomainNameStr,feederTypeNameStr,
            null,dataMsgElement,cnvMsgRecObj.getUpdateTimeObj(),
            cnvMsgRecObj.getFdrSourceHostStr(),
            cnvMsgRecObj.getFdrSourceMsgNumVal());
        }
      }
      catch(Exception ex)
      {  //some sort of error converting message
        if(logObj != null)
        {  //log file object available
          logObj.warning(feederModuleName + " (\"" + feederName +
                        "\"):  Error dispatching message:  " + ex +
                                             ", msgRec:  " + cnvMsgRecObj);
          logObj.warning(UtilFns.getStackTraceString(ex));            //write stack trace to log
        }
        else                                          //no log available
          ex.printStackTrace();                       //write stack trace to stderr
      }
    }
  }
  /**
   * As a field initializer this runs before any constructor body, including the client creation
   * that passes 'this'.
   */
  protected final MsgRecDispatcher msgRecDispatcherObj = new MsgRecDispatcher();

  @Override
  public String getFeederModuleName()
  {
    return feederModuleName;
  }

    /**
     * Process a product message record.
     * @param cnvMsgRecObj the product message record to process.
     */
  public void processRecord(final QWConvMsgRecord cnvMsgRecObj)
  {
    // The timestamp is updated on every callback, including null records and calls made before a
    // callback object is set.
    updateLastDataMsgTime();            //update feeder timestamp
    if(callbackObj != null)
    {  //callback object is set
      if(cnvMsgRecObj != null)
      {  //converted message object is OK
        if(logObj != null) logObj.debug3("Sending generated message " +
                                         "record to dispatcher:  " + cnvMsgRecObj);
        // push() queues the record while in fetch mode; otherwise it dispatches on this calling
        // thread.
        msgRecDispatcherObj.push(cnvMsgRecObj);
      }
    }
    else
    {  //callback object not set; display error message (only once)
      // Only the first occurrence is logged; later records are dropped without a message.
      if(!errMsgFlag)
      {
        if(logObj != null)
          logObj.warning(feederModuleName + " (\"" + feederName +
                                              "\"):  Callback object not set");
        errMsgFlag = true;
      }
    }
  }

}  // class QWPdlFeeder
