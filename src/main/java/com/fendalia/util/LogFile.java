package com.fendalia.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Class LogFile writes log messages to a file and/or to the console.
 * Each message has a level; it goes to the file if its level is at least
 * the file level, and to the console if at least the console level
 * (a level of 'NO_MSGS' turns an output off).  Every message passes
 * through 'logMessage()', which subclasses may override to send the
 * messages elsewhere.
 */
public class LogFile
{
  /** Message level. */
  public static final int DEBUG5 = -4;
  /** Message level. */
  public static final int DEBUG4 = -3;
  /** Message level. */
  public static final int DEBUG3 = -2;
  /** Message level. */
  public static final int DEBUG2 = -1;
  /** Message level. */
  public static final int DEBUG = 0;
  /** Message level. */
  public static final int INFO = 1;
  /** Message level. */
  public static final int WARNING = 2;
  /** Message level. */
  public static final int ERROR = 3;
  /** Output level that lets no messages through. */
  public static final int NO_MSGS = 999;

  private static final String[] LEVEL_NAMES =
         { "DEBUG5", "DEBUG4", "DEBUG3", "DEBUG2", "DEBUG", "INFO", "WARNING", "ERROR" };
  private static final DateTimeFormatter DATE_FORMATTER =
                                DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
  private static final LogFile nullLogObj = new LogFile(null,NO_MSGS,NO_MSGS);
  private static LogFile globalLogObj = null;
  private final int fileLevel;
  private final int consoleLevel;
  private PrintWriter fileWriterObj = null;

  /**
   * Creates a log file object.
   * @param fileNameStr name of the log file (appended to), or null for none.
   * @param fileLevel minimum level of messages written to the file.
   * @param consoleLevel minimum level of messages written to the console.
   */
  public LogFile(String fileNameStr, int fileLevel, int consoleLevel)
  {
    this.fileLevel = fileLevel;
    this.consoleLevel = consoleLevel;
    if(fileNameStr != null && fileNameStr.length() > 0)
    {
      try
      {
        final File fileObj = new File(fileNameStr);
        if(fileObj.getParentFile() != null)
          fileObj.getParentFile().mkdirs();
        fileWriterObj = new PrintWriter(new FileWriter(fileObj,true),true);
      }
      catch(IOException ex)
      {
        System.err.println("Unable to open log file \"" + fileNameStr + "\":  " + ex);
      }
    }
  }

  /**
   * Returns the global log file object.
   * @param createFlag true to create a console log object (warnings and
   * errors) if none has been set; false to return the null log object.
   * @return the global log file object.
   */
  public static synchronized LogFile getGlobalLogObj(boolean createFlag)
  {
    if(globalLogObj == null)
    {
      if(!createFlag)
        return nullLogObj;
      globalLogObj = new LogFile(null,NO_MSGS,WARNING);
    }
    return globalLogObj;
  }

  /**
   * Returns the global log file object, creating a console log object
   * (warnings and errors) if none has been set.
   * @return the global log file object.
   */
  public static LogFile getGlobalLogObj()
  {
    return getGlobalLogObj(true);
  }

  /**
   * Sets the global log file object.
   * @param logObj the log file object to use.
   */
  public static synchronized void initGlobalLogObj(LogFile logObj)
  {
    globalLogObj = logObj;
  }

  /**
   * @return a log file object that writes nothing.
   */
  public static LogFile getNullLogObj()
  {
    return nullLogObj;
  }

  /**
   * @return true if a log file is open.
   */
  public boolean isOpen()
  {
    return (fileWriterObj != null);
  }

  /**
   * Closes the log file.
   */
  public synchronized void close()
  {
    if(fileWriterObj != null)
    {
      fileWriterObj.close();
      fileWriterObj = null;
    }
  }

  /**
   * Logs a message.
   * @param level the message level.
   * @param msgStr the message.
   * @param throwable an exception whose stack trace is logged with the
   * message, or null.
   * @return true if the message was written to the file or the console.
   */
  public boolean logMessage(int level, String msgStr, Throwable throwable)
  {
    final boolean fileFlag = (level >= fileLevel), consoleFlag = (level >= consoleLevel);
    if(!consoleFlag && !(fileFlag && fileWriterObj != null))
      return false;
    String str = LocalDateTime.now().format(DATE_FORMATTER) + " [" +
         ((level >= DEBUG5 && level <= ERROR) ? LEVEL_NAMES[level-DEBUG5] : level) + "] " + msgStr;
    if(throwable != null)
    {
      final StringWriter strWtr = new StringWriter();
      throwable.printStackTrace(new PrintWriter(strWtr));
      str += System.lineSeparator() + strWtr;
    }
    synchronized(this)
    {
      if(fileFlag && fileWriterObj != null)
        fileWriterObj.println(str);
    }
    if(consoleFlag)
      System.out.println(str);
    return true;
  }

  /**
   * Logs a message.
   * @param level the message level.
   * @param msgStr the message.
   * @return true if the message was written.
   */
  public boolean println(int level, String msgStr)
  {
    return logMessage(level,msgStr,null);
  }

  /**
   * Logs a warning message.
   * @param msgStr the message.
   * @return true if the message was written.
   */
  public boolean warning(String msgStr)
  {
    return logMessage(WARNING,msgStr,null);
  }

  /**
   * Logs an informational message.
   * @param msgStr the message.
   * @return true if the message was written.
   */
  public boolean info(String msgStr)
  {
    return logMessage(INFO,msgStr,null);
  }

  /**
   * Logs a debug message.
   * @param msgStr the message.
   * @return true if the message was written.
   */
  public boolean debug(String msgStr)
  {
    return logMessage(DEBUG,msgStr,null);
  }

  /**
   * Logs a level-2 debug message.
   * @param msgStr the message.
   * @return true if the message was written.
   */
  public boolean debug2(String msgStr)
  {
    return logMessage(DEBUG2,msgStr,null);
  }

  /**
   * Logs a level-3 debug message.
   * @param msgStr the message.
   * @return true if the message was written.
   */
  public boolean debug3(String msgStr)
  {
    return logMessage(DEBUG3,msgStr,null);
  }

  /**
   * Logs a level-4 debug message.
   * @param msgStr the message.
   * @return true if the message was written.
   */
  public boolean debug4(String msgStr)
  {
    return logMessage(DEBUG4,msgStr,null);
  }

  /**
   * Logs a level-5 debug message.
   * @param msgStr the message.
   * @return true if the message was written.
   */
  public boolean debug5(String msgStr)
  {
    return logMessage(DEBUG5,msgStr,null);
  }
}
