package com.fendalia.quakewatch.server;

import com.fendalia.util.LogFile;

/**
 * Interface QWFeederPlugin defines the methods for implementations of external
 * message-feeder modules.
 */
interface QWFeederPlugin
{
  /**
   * Gets the version string for this class.
   * @return A string containing the version string for this class.
   */
  public String getRevisionString();

  /**
   * Sets the feeder name.
   * @param feederNameStr the new feeder name.
   */
  public void setFeederName(String feederNameStr);
  
  /**
   * Gets the feeder name.
   * @return the feeder name.
   */
  public String getFeederName();
  
  /**
   * Sets the startup parameters string.
   * @param startupParamsStr the startup parameters string.
   */
  public void setStartupParamsStr(String startupParamsStr);
  
  /**
   * Gets the startup parameters string.
   * @return the startup parameters string.
   */
  public String getStartupParamsStr();
  
  /**
   * Sets up the module to run.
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
                                                    int numRetainVal);
  
  /**
   * Gets the log file object for this module.
   * @return The log file object for this module, or null if none exists.
   */
  public LogFile getLogFileObj();
  
  /**
   * Closes the log file for this module.
   */
  public void closeLogFile();

  /**
   * Sets the callback object for this module.
   * @param callbackObj QWServerCallback object to be used.
   */
  public void setCallbackObj(QWServerCallback callbackObj);
  
  /**
   * Gets the callback object for this module.
   * @return QWServerCallback object currently in use.
   */
  public QWServerCallback getCallbackObj();

  /**
   * Sets the feeder domain-type names available from the configuration file.
   * @param domainNameStr the feeder domain name.
   * @param typeNameStr the feeder type name.
   */
  public void setFeederDomainTypeNames(String domainNameStr,String typeNameStr);
  
  /**
   * Processes the settings in the string and stores resulting
   * state values, or throws an exception if a parsing error occurs.
   * @param settingsStr a string containing feeder settings to be
   * processed.
   * @throws QWFeederInitException if a parsing error occurs.
   */
  public void processFeederSettings(String settingsStr)
                                          throws QWFeederInitException;

  /**
   * Starts this feeder running in a new thread.
   */
  public void startFeeder();
  
  /**
   * Stops this feeder.
   * This method may be called from a new thread to shut down the feeder.
   */
  public void stopFeeder();
  
  /**
   * Checks if the feeder is stopped.
   * @return True if stopped; false if active.
   */
  public boolean isFeederStopped();
  
  /**
   * Gets the feeder statistics and status message string.
   * @return A message string containing statistics and error information for
   * the feeder.
   */
  public String getStatusErrorMsg();
  
  /**
   * Returns the time the last message was received by this feeder.
   * @return The time the last message was received by this feeder (msec from
   * epoch) or zero if no messages have been received.
   */
  public long getLastDataMsgTime();

    /**
     * Class QWFeederInitException is an exception class for feeder
     * initialization errors.
     */
  class QWFeederInitException extends Exception
  {
    /**
     * Creates a new instance of QWFeederInitException.
     * @param msgStr the exception message string.
     */
    public QWFeederInitException(String msgStr)
    {
      // A member class of an interface is implicitly public and static. It is therefore created
      // without a feeder instance, and implementing classes refer to it by its simple name. The
      // message given here is what getMessage() returns; processFeederSettings() implementations
      // pass the settings-load error text through it.
      super(msgStr);
    }
  }
}
