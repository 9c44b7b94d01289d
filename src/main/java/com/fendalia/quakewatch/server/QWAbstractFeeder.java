package com.fendalia.quakewatch.server;

import com.fendalia.util.LogFile;

/**
 * Class QWAbstractFeeder is the base of the QuakeWatch feeder modules:
 * it holds the feeder name, log file, server callback and configured
 * domain/type names, and runs the feeder's 'run()' method in a new
 * thread when the feeder is started.
 */
public abstract class QWAbstractFeeder implements QWFeederPlugin, Runnable
{
  /** Name of module, used in log messages. */
  protected final String moduleNameStr;
  /** Name of this feeder. */
  protected String feederName = "";
  /** Startup parameters string. */
  protected String startupParamsStr = "";
  /** Log file object, or null if not set up. */
  protected LogFile logObj = null;
  /** Callback object for passing messages to the server. */
  protected QWServerCallback callbackObj = null;
  /** Feeder domain name from the configuration file. */
  protected String feederDomainNameStr = null;
  /** Feeder type name from the configuration file. */
  protected String feederTypeNameStr = null;
  /** Flag set true if domain/type names are available from the
      configuration file. */
  protected boolean feederNamesAvailFlag = false;
  /** Flag set true while the feeder is stopped. */
  protected boolean feederStoppedFlag = true;
  /** Time the last message was received (msec since epoch). */
  protected long lastDataMsgTime = 0;

  /**
   * Creates a new feeder.
   * @param moduleNameStr name to be used in log messages.
   */
  public QWAbstractFeeder(String moduleNameStr)
  {
    this.moduleNameStr = moduleNameStr;
  }

  /**
   * Returns the module name of this feeder.
   * @return The module name string.
   */
  public String getFeederModuleName()
  {
    return moduleNameStr;
  }

  /**
   * Sets the feeder name.
   * @param feederNameStr the new feeder name.
   */
  public void setFeederName(String feederNameStr)
  {
    feederName = feederNameStr;
  }

  /**
   * Gets the feeder name.
   * @return the feeder name.
   */
  public String getFeederName()
  {
    return feederName;
  }

  /**
   * Sets the startup parameters string.
   * @param startupParamsStr the startup parameters string.
   */
  public void setStartupParamsStr(String startupParamsStr)
  {
    this.startupParamsStr = startupParamsStr;
  }

  /**
   * Gets the startup parameters string.
   * @return the startup parameters string.
   */
  public String getStartupParamsStr()
  {
    return startupParamsStr;
  }

  /**
   * Sets up the log file for this module.
   * @param logFileNameStr name of log file or "stdout", or null or length
   * zero for no log file.
   * @param maxLogSizeVal maximum size of log-file records to save in
   * memory (number of bytes, ignored if log file).
   * @param logLevelVal logging level (use constants from 'LogFile').
   * @param appendFlag true to append to log file, false to rewrite
   * log file when opened.
   * @param maxLogFilesVal maximum number of log files to use.
   * @param numRetainVal the number of log entries to retain in a new
   * rewritten log file.
   */
  public void setupLogFile(String logFileNameStr,int maxLogSizeVal,
                  int logLevelVal,boolean appendFlag,int maxLogFilesVal,
                                                    int numRetainVal)
  {
    closeLogFile();
    logObj = "stdout".equals(logFileNameStr) ?
                   new LogFile(null,LogFile.NO_MSGS,logLevelVal) :
                   new LogFile(logFileNameStr,logLevelVal,LogFile.NO_MSGS);
  }

  /**
   * Gets the log file object for this module.
   * @return The log file object for this module, or null if none exists.
   */
  public LogFile getLogFileObj()
  {
    return logObj;
  }

  /**
   * Closes the log file for this module.
   */
  public void closeLogFile()
  {
    if(logObj != null)
      logObj.close();
  }

  /**
   * Sets the callback object for this module.
   * @param callbackObj QWServerCallback object to be used.
   */
  public void setCallbackObj(QWServerCallback callbackObj)
  {
    this.callbackObj = callbackObj;
  }

  /**
   * Gets the callback object for this module.
   * @return QWServerCallback object currently in use.
   */
  public QWServerCallback getCallbackObj()
  {
    return callbackObj;
  }

  /**
   * Sets the feeder domain-type names available from the configuration file.
   * @param domainNameStr the feeder domain name.
   * @param typeNameStr the feeder type name.
   */
  public void setFeederDomainTypeNames(String domainNameStr,String typeNameStr)
  {
    feederDomainNameStr = domainNameStr;
    feederTypeNameStr = typeNameStr;
    feederNamesAvailFlag = (domainNameStr != null && domainNameStr.length() > 0) ||
                               (typeNameStr != null && typeNameStr.length() > 0);
  }

  /**
   * Starts this feeder running in a new thread.
   */
  public void startFeeder()
  {
    feederStoppedFlag = false;
    new Thread(this,moduleNameStr + "-" + feederName).start();
  }

  /**
   * Stops this feeder.
   */
  public void stopFeeder()
  {
    feederStoppedFlag = true;
    if(logObj != null)
      logObj.debug(moduleNameStr + " (\"" + feederName + "\") stopped");
  }

  /**
   * Checks if the feeder is stopped.
   * @return True if stopped; false if active.
   */
  public boolean isFeederStopped()
  {
    return feederStoppedFlag;
  }

  /**
   * Gets the feeder statistics and status message string.
   * @return A message string containing statistics and error information for
   * the feeder.
   */
  public String getStatusErrorMsg()
  {
    return moduleNameStr + " (\"" + feederName + "\"):  " +
             (feederStoppedFlag ? "stopped" : "running") +
                                  ", last message time = " + lastDataMsgTime;
  }

  /**
   * Returns the time the last message was received by this feeder.
   * @return The time the last message was received by this feeder (msec from
   * epoch) or zero if no messages have been received.
   */
  public long getLastDataMsgTime()
  {
    return lastDataMsgTime;
  }

  /**
   * Sets the last-message time to the current time.
   */
  protected void updateLastDataMsgTime()
  {
    lastDataMsgTime = System.currentTimeMillis();
  }
}
