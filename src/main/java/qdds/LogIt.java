/*
 * Writes timestamped log lines to a file and optionally to the console, filtering by level against
 * Config.global_log and Config.global_console_log. Log files are named from the current GMT time
 * down to the minute and replaced on the first write after the day changes. Lines at level 1 or
 * below also go to a matching .err file. File writing happens only after enable, and a registered
 * ExtLogWriteCallback takes the place of both files.
 */
package qdds;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/***********************************************************************
 * This class is used by all objects that need to write to
 * a log file.
 * A new log file is started when the day changes.
 *
 * External system can over-write the writing of the log file
 * by declaring an object that implements the callback interface
 * ExtLogWriteCallback.  They will then call [qdds].LogIt.
 * setExtLogWriteCallbackObj() to set the handler.  If this
 * is not set, then Cubic writes to the log as normal.
 ***********************************************************************/

public class LogIt
{
  protected static ExtLogWriteCallback extLogWriteCallbackObj = null;
  /**
   * Shared by all instances and reset by each constructor; write sets it to the current time on
   * every call.
   */
  protected static GregorianCalendar cal;

  FileWriter fw = null;
  FileWriter fw_err = null;
  boolean enabled = false;
  SimpleDateFormat sdf = null;
  String filename, filename_err;
  File file, file_err;

  public LogIt()
  {
    try
    {
      sdf = new SimpleDateFormat("kk:mm:ss");
      cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));

      /* extLogWriteCallbackObj is static so we can check it here. */
      if(extLogWriteCallbackObj != null) return;

      // With a callback already set no files are opened, so fw and fw_err stay null; close skips
      // them for the same reason.
      filename = newFileName();
      filename_err = filename + ".err";
      System.out.println("Creating new log file: " + filename);
      System.out.println("Creating new error log file: " + filename_err);

      file = new File(Config.logDirectory(), filename);
      fw = new FileWriter(file);
      file_err = new File(Config.logDirectory(), filename_err);
      fw_err = new FileWriter(file_err);
    }
    catch(IOException e)
    {
      System.out.println("Problem in LogIt Constructor: " + e);
    }
  }

  String newFileName()
  {
    long month, day, hour, minute;
    // Builds the digits of year, month, day, hour and minute by repeated multiplication by 100;
    // month index 2 of year Y gives Y*100+3, so names read yyyyMMddHHmm for a four-digit year.
    month = 1 + cal.get(Calendar.MONTH) + 100 * cal.get(Calendar.YEAR);
    day = cal.get(Calendar.DAY_OF_MONTH) + 100 * month;
    hour = cal.get(Calendar.HOUR_OF_DAY) + 100 * day;
    minute = cal.get(Calendar.MINUTE) + 100 * hour;
    return "" + minute;
  }


  void enable()
  {
    enabled = true;
  }


  void disable()
  {
    enabled = false;
  }


  /**********************************************************************
   * Write to log file
   **********************************************************************/

  void write(int level, boolean console, String message)
  {
    String stringLog;
    String result;
    StringBuffer stringBuffer;
    String new_name;

    cal.setTime(new Date());
    // Adding 100 forces two digits per part: for 9:05:07 the string is "109105107:", characters 3
    // and 6 become colons, and dropping the first character yields "09:05:07:".
    stringLog = "" + (100 + cal.get(Calendar.HOUR_OF_DAY)) + (100 + cal.get(Calendar.MINUTE)) + (100 + cal.get(Calendar.SECOND)) + ":";
    stringBuffer = new StringBuffer(stringLog);
    stringBuffer.setCharAt(3, ':');
    stringBuffer.setCharAt(6, ':');
    result = stringBuffer.toString().substring(1);

    if(console)
    {
      // Console output depends only on the console level, so it happens even while the log is
      // disabled.
      if(Config.global_console_log >= level)
      {
        System.out.println(result + message);
      }
    }
    if(!enabled) return;
    // Lower levels are more important: a line is kept when the configured level is at least the
    // message's level.
    if(Config.global_log < level) return;

    if(extLogWriteCallbackObj != null) {
      /* extLogWriteCallbackObj overrides */
      extLogWriteCallbackObj.writeStr(message);
      return;
    }

    try
    {
      new_name = newFileName();
      // Characters 6 and 7 of the name hold the day, so a new pair of files starts on the first
      // write after the day changes, each opening with a version line.
      if(!new_name.regionMatches(6, filename, 6, 2))
      {
        fw.close();
        fw_err.close();
        filename = new_name;
        file = new File(Config.logDirectory(), filename);
        fw = new FileWriter(file);
        fw.write("" + result + "Version: " + "1.3.3 Level 2004.11.08" + Config.eol);
        filename_err = filename + ".err";
        file_err = new File(Config.logDirectory(), filename_err);
        fw_err = new FileWriter(file_err);
        fw_err.write("" + result + "Version: " + "1.3.3 Level 2004.11.08" + Config.eol);
      }

      String logMsg = null;

      // Only the first 200 characters reach the file; the console copy above is not truncated.
      if(message.length() >= 200)
      {
        // Just log the first 200 characters.
        try
        {
          logMsg = message.substring(0, 200);
        } catch(StringIndexOutOfBoundsException e)
        {
          logMsg = "StringIndexOutofBounds";
        }
      } else {
        logMsg = message;
      }

      String output = logMsg + Config.eol;
      output = result + output;

      fw.write(output);
      fw.flush();

      // Level 0 and 1 lines are duplicated into the error log.
      if(level <= 1) {
        fw_err.write(output);
        fw_err.flush();
      }

    }
    catch(IOException e)
    {
      // Write failures are reported only on standard output.
      System.out.println("Problem writing " + message);
    }
  }


  /**********************************************************************
   * Close log file
   **********************************************************************/

  void close()
  {
    if(extLogWriteCallbackObj != null) return;

    try
    {
      fw.close();
    }
    catch(IOException e0) {}
    try
    {
      fw_err.close();
    }
    catch(IOException e1) {}
  }

  /**
   * Static, so it affects every LogIt; setting it before construction keeps files from being
   * opened at all.
   */
  public static void setExtLogWriteCallbackObj(ExtLogWriteCallback obj)
  {
    extLogWriteCallbackObj = obj;
  }

  public static ExtLogWriteCallback getExtLogWriteCallbackObj()
  {
    return extLogWriteCallbackObj;
  }
}
