package com.fendalia.quakewatch.server.scp;

import com.fendalia.util.IstiNotifyThread;
import com.fendalia.util.LogFile;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Class ScpFileSender sends a file via "scp" using the JSch
 * routines.
 */
public class ScpFileSender extends IstiNotifyThread
{
  /**
   * Runs the remote scp in sink ("to") mode, so it reads the protocol stream from stdin; the
   * remote file path is appended directly after this prefix.
   */
  protected static final String SCP_SENDCMD_STR = "scp -p -t ";
  /**
   * Header prefix for the single-file record; the remote file is created with mode 0644, followed
   * by the length and the bare file name.
   */
  protected static final String C0644_SENDCMD_STR = "C0644 ";
  protected static final int TRAN_BUFF_LEN = 1024;
  protected static final int DEF_HOSTPORT_NUM = 22;
  protected static final boolean DEF_CHKHOST_FLAG = true;

  protected static String defAuthKeyFileNameStr =
                     System.getProperty("user.home",".") + "/.ssh/id_rsa";
  protected static String defKnownHostsFileNameStr =
                  System.getProperty("user.home",".") + "/.ssh/known_hosts";

               //error message prefix string for pre-format strings in messages:
  protected static String logWarningPrefixStr = "Error sending file via 'scp':  ";

  /**
   * Only used to number thread names, as in "ScpFileSender_1", "ScpFileSender_2".
   */
  protected static int threadCounter = 0;
  /**
   * The one sender that the static methods track and control; read and replaced only while holding
   * curScpFileSdrSyncObj.
   */
  protected static ScpFileSender curScpFileSenderObj = null;
  protected static final Object curScpFileSdrSyncObj = new Object();

  protected final String sourceFileStr;
  protected final InputStream sourceStmObj;
  protected final long sourceDataLen;
  protected final String remoteFilePathStr;
  protected final ScpHostInfo hostInfoObj;
  protected final LogFile logObj;
  /**
   * Set only when this object opened the file stream itself, so run() closes it; a stream supplied
   * by the caller is never closed here.
   */
  protected InputStream openedInputFileStm = null;
  protected InputStream remoteInputStm;
  /**
   * Assigned as soon as the session object exists, so run() disconnects it even when a later step
   * throws or returns early.
   */
  protected Session remoteSessionObj = null;
  /**
   * Set only in run() for failures that retrying will not fix (auth failure, unknown host key,
   * missing crypto support).
   */
  protected boolean fatalErrorFlag = false;


  /**
   * Sends a file to a remote host via "scp".  If there is a previous
   * session still running, it will be interrupted to start this one.
   * @param sourceFileStr the local source file name string.
   * @param sourceStmObj the input stream for the source file, or
   * null to open a stream from the source-file name.
   * @param sourceDataLen the length of the source data in bytes, or
   * 0 to fetch the actual value from the source file when sending.
   * @param remoteFilePathStr the remote file name string.
   * @param hostInfoObj the ScpHostInfo object for the remote host
   * the file is being sent to.
   * @param logFileObj the optional LogFile object to be used.
   */
  public static void send( String sourceFileStr, InputStream sourceStmObj,
           long sourceDataLen, String remoteFilePathStr,
                               ScpHostInfo hostInfoObj, LogFile logFileObj )
  {
    // Holding the lock across terminate, wait and start stops two callers from each starting a
    // sender at once.
    synchronized(curScpFileSdrSyncObj)
    {     //only allow one session per method call (thread sync)
      if(curScpFileSenderObj != null && curScpFileSenderObj.isAlive())
      {  //previous session thread still running; terminate
        curScpFileSenderObj.terminate();    //force close
        // Waits at most 5000 ms; the new sender is started even if the old thread has not finished
        // by then.
        curScpFileSenderObj.waitForCompletion(5000);   //wait to finish
      }
         //start new thread to send the file:
      curScpFileSenderObj = new ScpFileSender(sourceFileStr,sourceStmObj,
                sourceDataLen, remoteFilePathStr,hostInfoObj,logFileObj);
      curScpFileSenderObj.start();             //start thread
    }
  }

  /**
   * Sends a file to a remote host via "scp".  If there is a previous
   * session still running, it will be interrupted to start this one.
   * @param sourceFileStr the local source file name string.
   * @param remoteFilePathStr the remote file name string.
   * @param hostInfoObj the ScpHostInfo object for the remote host
   * the file is being sent to.
   * @param logFileObj the optional LogFile object to be used.
   */
  public static void send( String sourceFileStr,
              String remoteFilePathStr,
                     ScpHostInfo hostInfoObj, LogFile logFileObj )
  {
    // A length of 0 makes doSend() take the length from the named file.
    send(sourceFileStr,null,0,remoteFilePathStr,hostInfoObj,logFileObj);
  }

  /**
   * Sends a file to a remote host via "scp".  If there is a previous
   * session still running, it will be interrupted to start this one.
   * @param sourceFileStr the local source file name string.
   * @param sourceDataArr the byte array for the source of this file.
   * @param remoteFilePathStr the remote file name string.
   * @param hostInfoObj the ScpHostInfo object for the remote host
   * the file is being sent to.
   * @param logFileObj the optional LogFile object to be used.
   */
  public static void send( String sourceFileStr, byte[] sourceDataArr,
              String remoteFilePathStr,
                     ScpHostInfo hostInfoObj, LogFile logFileObj )
  {
    // A null array fails here with a NullPointerException, before any thread is started.
    ByteArrayInputStream inStmObj = new ByteArrayInputStream(sourceDataArr);
    send(sourceFileStr,inStmObj,sourceDataArr.length,
                   remoteFilePathStr,hostInfoObj,logFileObj);
  }

  /**
   * Terminates the current thread (if running).
   */
  public static void terminateThread()
  {
    synchronized(curScpFileSdrSyncObj)
    {
      if(curScpFileSenderObj != null &&
                                    curScpFileSenderObj.isAlive())
      {  //thread is running, so try to terminate it
        curScpFileSenderObj.terminate();   //set terminate-thread flag
        // After this, isThreadAlive() and getThreadFatalErrorFlag() report false, though the old
        // thread keeps running until its next termination check.
        curScpFileSenderObj = null;
      }
    }
  }

  /**
   * Returns a flag indicating if the current thread is alive
   * (running).
   * @return A boolean flag: true if alive, false if not.
   */
  public static boolean isThreadAlive()
  {
    synchronized(curScpFileSdrSyncObj)
    {
      // Reports only the most recently started sender.
      return(curScpFileSenderObj != null && curScpFileSenderObj.isAlive());
    }
  }

  /**
   * Returns a flag indicating if the current thread has encountered
   * a fatal error (such as an "Auth fail").
   * @return a flag indicating whether a fatal error has occurred
   * during the current process.
   */
  public static boolean getThreadFatalErrorFlag()
  {
    synchronized(curScpFileSdrSyncObj)
    {
      // False when no sender exists or it was cleared by terminateThread(), so a fatal error seen
      // before clearing is no longer reported.
      return(curScpFileSenderObj != null &&
                                curScpFileSenderObj.getFatalErrorFlag());
    }
  }

  /**
   * Creates a ScpFileSender object.
   * @param sourceFileStr the local source file name string.
   * @param sourceStmObj the input stream for the source file, or
   * null to open a stream from the source-file name.
   * @param sourceDataLen the length of the source data in bytes, or
   * 0 to fetch the actual value from the source file when sending.
   * @param remoteFilePathStr the remote file name string.
   * @param hostInfoObj the ScpHostInfo object for the remote host
   * the file is being sent to.
   * @param logFileObj the optional LogFile object to be used.
   */
  public ScpFileSender( String sourceFileStr, InputStream sourceStmObj,
                    long sourceDataLen, String remoteFilePathStr,
                               ScpHostInfo hostInfoObj, LogFile logFileObj )
  {
    // The counter is incremented before use, so the first thread is "ScpFileSender_1".
    super("ScpFileSender_" + (++threadCounter));
    this.sourceFileStr = sourceFileStr;
    this.sourceStmObj = sourceStmObj;
    this.sourceDataLen = sourceDataLen;
    this.remoteFilePathStr = remoteFilePathStr;
    this.hostInfoObj = hostInfoObj;
    // Substituting the null log object lets every logging call below run without a null check.
    this.logObj = (logFileObj != null) ? logFileObj : LogFile.getNullLogObj();
  }

  /**
   * Method used for thread execution.
   */
  public void run()
  {
    logObj.debug3(getName() + " thread started");
    try
    {
      // Every failure, including Errors, is caught and logged so the thread never ends with an
      // uncaught exception.
      doSend();
    }
    catch(Throwable ex)
    {
      String jschMsgStr;
      // The JSch message text is searched to tell fatal failures from ones worth retrying.
      if(ex instanceof JSchException && (jschMsgStr=ex.getMessage()) != null)
      {
        if(jschMsgStr.indexOf("Auth fail") >= 0)
        {
          logObj.warning(logWarningPrefixStr + "Authorization failed");
          fatalErrorFlag = true;
        }
        else if(jschMsgStr.indexOf("UnknownHostKey") >= 0)
        {
          logObj.warning(logWarningPrefixStr + "Remote host not found in "
                                                     + "'known_hosts' file");
          fatalErrorFlag = true;
        }
        else
          logObj.warning(logWarningPrefixStr + ex);
      }
      else
      {
        String errMsgStr;
        if(ex instanceof NoClassDefFoundError &&
                                    (errMsgStr=ex.getMessage()) != null &&
                                         errMsgStr.indexOf("crypto") >= 0)
        {     //fatal error message for missing JDK support for crypto
          logObj.warning(logWarningPrefixStr + "Java cryptography support not " +
                                                   "found; Java 1.4 or later needed");
          fatalErrorFlag = true;
        }
        else
        {
          logObj.warning(logWarningPrefixStr + ex);
        }
      }
    }
    finally
    {    //close input file stream if open
      // The finally block runs after any early return in doSend() as well, so every exit path
      // closes the file and disconnects the session.
      if(openedInputFileStm != null)
      {
        try
        {
          openedInputFileStm.close();
        }
        catch(IOException ex)
        {
        }
        openedInputFileStm = null;
      }
         //disconnect session if connected:
      if(remoteSessionObj != null)
      {
        try
        {
          remoteSessionObj.disconnect();
        }
        catch(Exception ex)
        {
          logObj.debug2("ScpFileSender:  Error disconnecting session:  " +
                                                                     ex);
        }
        remoteSessionObj = null;
      }
    }
    logObj.debug3(getName() + " thread finished");
  }

  /**
   * Waits for the current execution to complete.
   * @param waitTimeMs the maximum number of milliseconds to wait.
   * @return true if the thread is no longer running (execution done);
   * false if the timeout expired first.
   */
  public boolean waitForCompletion(int waitTimeMs)
  {
    if(!isAlive())     //if thread not running then
      return true;         //exit with successful return
    // For example, 5000 ms gives up to 50 waits of 100 ms each; the do-while always does at least
    // one wait, even when waitTimeMs is below 200.
    int numWaits = waitTimeMs / 100;
    do
    {      //wait for notification from thread; exit if done
      // Returns early when the thread sends a notification, so a thread that has finished is
      // noticed before the full 100 ms passes.
      waitForNotify(100);
      if(!isAlive())   //if thread not running then
        return true;        //exit with successful return
    }
    while(--numWaits > 0);        //done if given time has expired
    return false;
  }

  /**
   * Returns a flag indicating whether a fatal error has occurred
   * during the current process.
   * @return a flag indicating whether a fatal error has occurred
   * during the current process.
   */
  public boolean getFatalErrorFlag()
  {
    return fatalErrorFlag;
  }

  /**
   * Does the send of the file.
   * @throws JSchException if an error occurs (the error is also logged).
   */
  protected void doSend() throws JSchException
  {
    InputStream localSrcStmObj;
    long localSrcDataLen;
    String localSrcFileStr,logSrcStr;
    // An empty name counts as no name, so the stream-only branch below is used.
    if(sourceFileStr != null && sourceFileStr.length() > 0)
    {    //source file name string given; use it and setup input stream
      localSrcFileStr = sourceFileStr;
      logSrcStr = "\"" + sourceFileStr + "\"";
         //if source stream given then use it (caller is responsible
         //for closing):
      if(sourceStmObj != null)
        localSrcStmObj = sourceStmObj;
      else     //no source stream given
      {        //open stream from file name (will be closed when done)
        try
        {
          localSrcStmObj =
                  new BufferedInputStream(new FileInputStream(sourceFileStr));
        }
        catch(FileNotFoundException ex)
        {
          logObj.warning(logWarningPrefixStr + ex);
          return;
        }
        // Marks the stream for closing in run()'s finally block.
        openedInputFileStm = localSrcStmObj;  //set flag to close when done
      }
         //if length given then use it:
      if(sourceDataLen > 0)
        localSrcDataLen = sourceDataLen;
      else     //no length given; get from file
      {       //use file length; if error then log warning and exit method
        try
        {
          // A file that does not exist gives a length of 0 here rather than an exception.
          localSrcDataLen = (new File(sourceFileStr)).length();
        }
        catch(Exception ex)
        {
          logObj.warning(logWarningPrefixStr + "Error fetching file length:  " + ex);
          return;
        }
      }
    }
    else
    {    //no source file name string given; then source stream must be given
      if(sourceStmObj != null)
      {
        localSrcStmObj = sourceStmObj;
        localSrcDataLen = sourceDataLen;
        // With no local name, the remote path supplies the name sent in the header; for
        // "/out/feed.xml" the name sent is "feed.xml".
        localSrcFileStr = remoteFilePathStr;
        logSrcStr = "<stream>";
      }
      else     //no source stream either
      {        //log warning and exit method
        logObj.warning(logWarningPrefixStr + "No source data given");
        return;
      }
    }
    // Only the user, host and path are logged; the password is never included.
    logObj.debug3(getName() + ":  Sending " + logSrcStr +
                    " (size=" + localSrcDataLen + ") to \"" +
                       hostInfoObj.usernameStr + "@" +
                       hostInfoObj.hostNameStr + ":" +
                              remoteFilePathStr + "\"");

    JSch jschObj = new JSch();    //no identity keys set
    // authKeyFileStr is null only if the default key file was set to null; a blank name is skipped
    // as well.
    if(hostInfoObj.authKeyFileStr != null &&
                        hostInfoObj.authKeyFileStr.trim().length() > 0)
    {    //an authorization-key file given; get identity keys from it
      try
      {
        // A missing or unreadable key file is ignored, so the connection can still authenticate
        // with a password if one is set.
        jschObj.addIdentity(hostInfoObj.authKeyFileStr);
      }
      catch(Throwable thr)      //if authorization-key file not found
      {
      }
    }
         //set known-hosts file if it was given:
    if(hostInfoObj.checkHostFlag &&
                           hostInfoObj.knownHostsFileStr != null)
    {      //checking known hosts; use given file
      // Host keys are checked against this file; a host that is not listed makes connect() fail
      // with "UnknownHostKey", which run() treats as fatal.
      jschObj.setKnownHosts(hostInfoObj.knownHostsFileStr);
    }

    remoteSessionObj = jschObj.getSession(hostInfoObj.usernameStr,
         hostInfoObj.hostNameStr,hostInfoObj.hostPortNum);
    // Termination checks between steps let terminate() take effect at the next step; each return
    // leaves cleanup to run()'s finally block.
    if(checkTerminated())     //if terminate request then exit
      return;
    if(!hostInfoObj.checkHostFlag)
    {   //not checking known hosts; set session property to not check;
      Properties propsObj = new Properties();
      // With checking off, host keys are accepted without consulting any known-hosts file.
      propsObj.put("StrictHostKeyChecking","no");
      remoteSessionObj.setConfig(propsObj);
    }
    // An empty password is treated as none, leaving only key authentication.
    if(hostInfoObj.passwordStr != null &&
                        hostInfoObj.passwordStr.length() > 0)
    {         //password string has been given; use it for this session
      remoteSessionObj.setPassword(hostInfoObj.passwordStr);
    }
    // Authentication and host-key failures are thrown from here and classified in run().
    remoteSessionObj.connect();
    if(checkTerminated())     //if terminate request then exit
      return;
    Channel channelObj = remoteSessionObj.openChannel("exec");
    if(checkTerminated())     //if terminate request then exit
      return;
         //setup "scp send" command using file-path name:
    ((ChannelExec)channelObj).setCommand(SCP_SENDCMD_STR + remoteFilePathStr);
    if(checkTerminated())     //if terminate request then exit
      return;
    OutputStream remOutStm;
    try
    {
      remOutStm = channelObj.getOutputStream();
    }
    catch(IOException ex)
    {
      logObj.warning(logWarningPrefixStr + "Error getting output stream for remote host:  " + ex);
      return;
    }
    if(checkTerminated())     //if terminate request then exit
      return;
    try
    {
      // Both streams are obtained before the channel is connected, because connecting starts the
      // remote scp, whose first acknowledgement byte is read right after.
      remoteInputStm = channelObj.getInputStream();
    }
    catch(IOException ex)
    {
      logObj.warning(logWarningPrefixStr + "Error getting input stream for remote host:  " + ex);
      return;
    }
    if(checkTerminated())     //if terminate request then exit
      return;
    channelObj.connect();
    if(checkTerminated())     //if terminate request then exit
      return;
    // The remote scp sends one acknowledgement byte after it starts; no data is sent unless it is
    // zero.
    if(!checkRemoteAck())     //if error from remote host then warning logged and exit
      return;

         //send file length together with file name:
    File fileObj = new File(localSrcFileStr);
    // For 2048 bytes read from "events.xml" this gives "C0644 2048 events.xml\n"; the length must
    // match the bytes that follow, because the remote side reads exactly that many.
    String cmdStr = C0644_SENDCMD_STR + localSrcDataLen + " " + fileObj.getName() + "\n";

    try
    {
           //setup for send command and file length
      remOutStm.write(cmdStr.getBytes());
      remOutStm.flush();
    }
    catch(IOException ex)
    {
      logObj.warning(logWarningPrefixStr + "Error setting up transfer to remote host:  " + ex);
      return;
    }

    if(checkTerminated())     //if terminate request then exit
      return;
    // A zero byte here means the remote side accepted the header and will read the data.
    if(!checkRemoteAck())     //if error from remote host then warning logged and exit
      return;
         //send file data:
    byte[] transBuff = new byte[TRAN_BUFF_LEN];
    long byteCount = 0L;
    int dataLen;
    try
    {
      while(true)
      {
        // Each pass sends the bytes that one read returned, even a short read; only -1 at end of
        // stream ends the loop.
        dataLen = localSrcStmObj.read(transBuff,0,TRAN_BUFF_LEN);
        if(dataLen < 0)   //if end of stream
          break;
        remOutStm.write(transBuff,0,dataLen);
        if(checkTerminated())   //if terminate request then exit
          return;
        remOutStm.flush();
        if(checkTerminated())   //if terminate request then exit
          return;
        byteCount += (long)dataLen;
      }
      // The loop ends only when a read returns -1, so all data has been sent.
      // A single zero byte after the data ends the file record for the remote scp.
      remOutStm.write(0);
      if(checkTerminated())     //if terminate request then exit
        return;
      remOutStm.flush();
      if(checkTerminated())     //if terminate request then exit
        return;
    }
    catch(IOException ex)
    {
      logObj.warning(logWarningPrefixStr + "Error transmitting data to remote host (byteCount=" +
                                                             byteCount + "):  " + ex);
      return;
    }
         //wait for acknowledge (warning logged if error from remote host):
    checkRemoteAck();
  }

  /**
   * Retrieves and checks the acknowledgement from remote host (logs
   * error messages).
   * @return true if acknowledgement good; false if error from remote host
   * (the error is also logged).
   */
  protected boolean checkRemoteAck()
  {
    StringBuffer buff;
    int retVal;
    try
    {
      // The remote scp replies with one byte: 0 for success, 1 or 2 followed by a message line for
      // an error.
      retVal = remoteInputStm.read();
    }
    catch(IOException ex)
    {
      logObj.warning(logWarningPrefixStr + "Error reading acknowledgement value from remote host:  " + ex);
      return false;
    }
    if(checkTerminated())      //if terminate request then exit
      return false;
    // Any value but zero is a failure, including -1 when the remote side ended the stream.
    if(retVal != 0)
    {
      if(retVal==1 || retVal==2)
      {
        buff = new StringBuffer();
        try
        {
          int charVal;
              //read error message until end of line or end of stream:
          while((charVal=remoteInputStm.read()) != '\n' && charVal != -1)
          {
            // Termination is checked once per character so a stalled message read can still be
            // abandoned.
            if(checkTerminated())   //if terminate request then exit
              return false;
            buff.append((char)charVal);
          }
        }
        catch(IOException ex)
        {
          logObj.warning(logWarningPrefixStr + "Error reading error message from remote host " +
                                             "(retVal=" + retVal + "):  " + ex);
        }
        // The message is logged even when reading it failed, with whatever part was received.
        logObj.warning(logWarningPrefixStr + "Error from remote host:  " + buff.toString().trim());
      }
      else
      {
        logObj.warning(logWarningPrefixStr + "Unexpected return value (" + retVal + ") from remote host");
      }
      return false;
    }
    return true;
  }

  /**
   * Checks if the current thread has been terminated (if so, a
   * debug message is logged).
   * @return true if the current thread has been terminated, false
   * if not.
   */
  protected boolean checkTerminated()
  {
    // Reads the flag that terminate() sets from another thread; the debug message is logged on
    // every call that sees it set.
    if(isTerminated())
    {
      logObj.debug(getName() + " thread terminated");
      return true;
    }
    return false;
  }

  /**
   * Sets the log-warning prefix string for entries in the log
   * output.
   * @param prefixStr the warning prefix string (a 'null' value
   * has no effect).
   */
  public static void setLogWarningPrefixStr( String prefixStr )
  {
    // The prefix is static, so the change applies to every sender, including one that is already
    // running.
    if(prefixStr != null)        //if value given then store it
      logWarningPrefixStr = prefixStr;
  }

  /**
   * Returns the log-warning prefix string for entries in the log
   * output.
   * @return the log-warning prefix string for entries in the log
   * output.
   */
  public static String getLogWarningPrefixStr()
  {
    return logWarningPrefixStr;
  }

  /**
   * Sets the default authorization-key file to be used.
   * @param fNameStr the authorization-key file name string.
   */
  public static void setDefAuthKeyFile( String fNameStr )
  {
    // Affects only ScpHostInfo objects created afterward, because each one copies the default when
    // it is constructed.
    defAuthKeyFileNameStr = fNameStr;
  }

  /**
   * Returns the default authorization-key file name string.
   * @return the default authorization-key file name string.
   */
  public static String getDefAuthKeyFile()
  {
    return defAuthKeyFileNameStr;
  }

  /**
   * Sets the default known-hosts file name string.
   * @param fNameStr the default known-hosts file name string.
   */
  public static void setDefKnownHostsFileNameStr( String fNameStr )
  {
    // As with the key file, only ScpHostInfo objects created afterward use the new default.
    defKnownHostsFileNameStr = fNameStr;
  }

  /**
   * Returns the default known-hosts file name string.
   * @return the default known-hosts file name string.
   */
  public static String getDefKnownHostsFileNameStr()
  {
    return defKnownHostsFileNameStr;
  }

  /**
   * Class ScpHostInfo defines the host information for an
   * ScpFileSender connection.
   */
  public static class ScpHostInfo
  {
    public final String hostNameStr;
    public final int hostPortNum;
    public final String usernameStr;
    public final String passwordStr;
    public final boolean checkHostFlag;
    public final String authKeyFileStr;
    public final String knownHostsFileStr;

    /**
     * Creates an ScpHostInfo object.
     * @param hostNameStr the host name or IP numeric address string.
     * @param hostPortNum the port number to use for the connection.
     * @param usernameStr the remote host user name string.
     * @param passwordStr the password string to use, or null for
     * none.
     * @param checkHostFlag true if the remote host is to be
     * verified that it is listed in the 'known_hosts' file, false
     * to allow any host to be used.
     * @param authKeyFileStr the authorization identity-key file
     * name string, or null or blank for default.
     * @param knownHostsFileStr the 'known_hosts' file name string,
     * or null or blank for the default.
     */
    public ScpHostInfo( String hostNameStr, int hostPortNum, String usernameStr,
                  String passwordStr, boolean checkHostFlag, String authKeyFileStr,
                                                    String knownHostsFileStr )
    {
      this.hostNameStr = hostNameStr;
      this.hostPortNum = hostPortNum;
      this.usernameStr = usernameStr;
      this.passwordStr = passwordStr;
      this.checkHostFlag = checkHostFlag;
      // A null or blank name is replaced with the current default now, so later changes to the
      // default do not affect this object.
      this.authKeyFileStr = (authKeyFileStr != null &&
                                authKeyFileStr.trim().length() > 0) ?
                          authKeyFileStr : getDefAuthKeyFile();
      // The default known-hosts file is stored even when checkHostFlag is false, but doSend() uses
      // it only when checking is on.
      if(knownHostsFileStr != null && knownHostsFileStr.trim().length() > 0)
        this.knownHostsFileStr = knownHostsFileStr;
      else
        this.knownHostsFileStr = getDefKnownHostsFileNameStr();
    }

    /**
     * Creates an ScpHostInfo object.
     * @param hostNameStr the host name or IP numeric address string.
     * @param usernameStr the remote host user name string.
     * @param passwordStr the password string to use, or null for
      * none.
      * @param checkHostFlag true if the remote host is to be
      * verified that it is listed in the 'known_hosts' file, false
      * to allow any host to be used.
      * @param authKeyFileStr the authorization identity-key file
      * name string, or null or blank for default.
      * @param knownHostsFileStr the 'known_hosts' file name string,
* or null or blank for the default.
*/
   public ScpHostInfo( String hostNameStr, String usernameStr,
         String passwordStr, boolean checkHostFlag, String authKeyFileStr,
                                           String knownHostsFileStr )
   {
     // Uses the standard SSH port, 22.
     this(hostNameStr,DEF_HOSTPORT_NUM,usernameStr,passwordStr,
                         checkHostFlag,authKeyFileStr,knownHostsFileStr);
   }

   /**
    * Creates an ScpHostInfo object.
    * @param hostNameStr the host name or IP numeric address string.
    * @param hostPortNum the port number to use for the connection.
    * @param usernameStr the remote host user name string.
    * @param passwordStr the password string to use, or null for
     * none.
     * @param checkHostFlag true if the remote host is to be
     * verified that it is listed in the 'known_hosts' file, false
     * to allow any host to be used.
     * @param authKeyFileStr the authorization identity-key file
     * name string, or null or blank for default.
     */
   public ScpHostInfo( String hostNameStr, int hostPortNum,
       String usernameStr, String passwordStr,
              boolean checkHostFlag, String authKeyFileStr )
   {
     this(hostNameStr,hostPortNum,usernameStr,passwordStr,
                        checkHostFlag,authKeyFileStr,null);
   }

   /**
    * Creates an ScpHostInfo object.
    * @param hostNameStr the host name or IP numeric address string.
    * @param usernameStr the remote host user name string.
    * @param passwordStr the password string to use, or null for
     * none.
     * @param checkHostFlag true if the remote host is to be
     * verified that it is listed in the 'known_hosts' file, false
     * to allow any host to be used.
     * @param authKeyFileStr the authorization identity-key file
     * name string, or null or blank for default.
     */
   public ScpHostInfo( String hostNameStr, String usernameStr,
         String passwordStr, boolean checkHostFlag, String authKeyFileStr )
   {
     this(hostNameStr,DEF_HOSTPORT_NUM,usernameStr,
                  passwordStr,checkHostFlag,authKeyFileStr,null);
   }

   /**
    * Creates an ScpHostInfo object; host- and known-hosts checking
    * will be done when making connections to the remote host.
    * @param hostNameStr the host name or IP numeric address string.
    * @param hostPortNum the port number to use for the connection.
    * @param usernameStr the remote host user name string.
    * @param passwordStr the password string to use, or null for
     * none.
     * @param authKeyFileStr the authorization identity-key file
     * name string, or null or blank for default.
     * @param knownHostsFileStr the 'known_hosts' file name string,
     * or null or blank for the default.
     */
   public ScpHostInfo( String hostNameStr, int hostPortNum, String usernameStr,
                    String passwordStr, String authKeyFileStr, String knownHostsFileStr )
   {
     this(hostNameStr,hostPortNum,usernameStr,passwordStr,
                          true,authKeyFileStr,knownHostsFileStr);
   }

   /**
    * Creates an ScpHostInfo object; host- and known-hosts checking
    * will be done when making connections to the remote host.
    * @param hostNameStr the host name or IP numeric address string.
    * @param usernameStr the remote host user name string.
    * @param passwordStr the password string to use, or null for
     * none.
     * @param authKeyFileStr the authorization identity-key file
     * name string, or null or blank for default.
     * @param knownHostsFileStr the 'known_hosts' file name string,
     * or null or blank for the default.
     */
   public ScpHostInfo( String hostNameStr, String usernameStr,
         String passwordStr, String authKeyFileStr, String knownHostsFileStr )
   {
     this(hostNameStr,DEF_HOSTPORT_NUM,usernameStr,
                 passwordStr,true,authKeyFileStr,knownHostsFileStr);
   }

   /**
    * Creates an ScpHostInfo object; host- and known-hosts checking
    * will be done when making connections to the remote host.
    * @param hostNameStr the host name or IP numeric address string.
    * @param hostPortNum the port number to use for the connection.
    * @param usernameStr the remote host user name string.
    * @param passwordStr the password string to use, or null for
     * none.
     * @param authKeyFileStr the authorization identity-key file
     * name string, or null or blank for default.
     */
   public ScpHostInfo( String hostNameStr, int hostPortNum,
           String usernameStr, String passwordStr, String authKeyFileStr )
   {
     this(hostNameStr,hostPortNum,usernameStr,passwordStr,true,authKeyFileStr,null);
   }

   /**
    * Creates an ScpHostInfo object; host- and known-hosts checking
    * will be done when making connections to the remote host.
    * @param hostNameStr the host name or IP numeric address string.
    * @param usernameStr the remote host user name string.
    * @param passwordStr the password string to use, or null for
     * none.
     * @param authKeyFileStr the authorization identity-key file
     * name string, or null or blank for default.
     */
   public ScpHostInfo( String hostNameStr,
         String usernameStr, String passwordStr, String authKeyFileStr )
   {
     this(hostNameStr,DEF_HOSTPORT_NUM,usernameStr,
                passwordStr,true,authKeyFileStr,null);
   }

   /**
    * Creates an ScpHostInfo object; host- and known-hosts checking
    * will be done when making connections to the remote host, and
    * authorization-key file will be the default.
    * @param hostNameStr the host name or IP numeric address string.
    * @param hostPortNum the port number to use for the connection.
    * @param usernameStr the remote host user name string.
    * @param passwordStr the password string to use, or null for
     * none.
     */
   public ScpHostInfo( String hostNameStr, int hostPortNum,
                     String usernameStr, String passwordStr )
   {
     this(hostNameStr,hostPortNum,usernameStr,passwordStr,true,null,null);
   }

   /**
    * Creates an ScpHostInfo object; host- and known-hosts checking
    * will be done when making connections to the remote host, and
    * authorization-key file will be the default.
    * @param hostNameStr the host name or IP numeric address string.
    * @param usernameStr the remote host user name string.
    * @param passwordStr the password string to use, or null for
     * none.
     */
   public ScpHostInfo( String hostNameStr,
                     String usernameStr, String passwordStr )
   {
     this(hostNameStr,DEF_HOSTPORT_NUM,usernameStr,passwordStr,true,null,null);
   }

   /**
    * Creates an ScpHostInfo object; host- and known-hosts checking
    * will be done when making connections to the remote host, but
    * with no password used, and the authorization-key file will be
    * the default.
    * @param hostNameStr the host name or IP numeric address string.
    * @param hostPortNum the port number to use for the connection.
    * @param usernameStr the remote host user name string.
    */
   public ScpHostInfo( String hostNameStr, int hostPortNum,
                                             String usernameStr )
   {
     // With no password, authentication relies entirely on the default key file.
     this(hostNameStr,hostPortNum,usernameStr,null,true,null,null);
   }

   /**
    * Creates an ScpHostInfo object; host- and known-hosts checking
    * will be done when making connections to the remote host, but
    * with no password used, and the authorization-key file will be
    * the default.
    * @param hostNameStr the host name or IP numeric address string.
    * @param usernameStr the remote host user name string.
    */
   public ScpHostInfo( String hostNameStr,
                                     String usernameStr )
   {
     this(hostNameStr,DEF_HOSTPORT_NUM,usernameStr,null,true,null,null);
   }
  }

}
