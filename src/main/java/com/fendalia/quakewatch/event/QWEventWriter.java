package com.fendalia.quakewatch.event;

import com.google.gson.Gson;
import com.fendalia.util.TimeConstants;
import com.fendalia.util.UtilFns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.SignStyle;
import java.time.temporal.ChronoField;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Used to write earthquake event content to files, one event to one line.
 */
public class QWEventWriter implements QWEventConstants, TimeConstants {

  /** Filename extension for log files. */
  private static final String LOG_EXT = ".log";
  
  /** Filename extension for gzip compression. */
  private static final String GZIP_EXT = ".gz";
  
  /** Event output directory. */
  private static File eventOutputDir;

  /** Event output file. */
  private static File eventOutputFile;

  /** Event output filename (without extension). */
  private static String eventOutputFilename;

  /** Event output filename extension. */
  private static String eventOutputExtension;

  /** Event output print stream. */
  private static PrintStream eventPrintStream;

  /** Date format for filenames. */
  private static DateTimeFormatter fileDateTimeFormatter;
  
  /** Date format for output time fields. */
  private static DateTimeFormatter timeDateTimeFormatter;

  /** Gson for serializing objects to JSON. */
  private static Gson gson;

  /** Last time a header was written. */
  private static long lastTime;
  
  /** Last url seen. */
  private static String lastUrl = "";
  
  /** Map for output. */
  private static Map<String, String> map;

  static {
    // Determine where to write files
    File outputDir = null;
    String prop;
    try {
      // Without the EVENT_OUTPUT property the output directory stays null, and every later
      // writeEvent call returns without writing.
      prop = System.getProperty("EVENT_OUTPUT");
      if (prop != null) {
        // Example: EVENT_OUTPUT=./output/event_log.log[.gz]
        outputDir = new File(prop);
        String filename = outputDir.getName();
        // Splits at the first dot, so "event_log.log.gz" gives the base "event_log" and the
        // extension ".log.gz". A name without a dot is taken as the output directory itself.
        int index = filename.indexOf('.');
        if (index != -1) {
          eventOutputFilename = filename.substring(0, index);
          eventOutputExtension = filename.substring(index);
          // There is a file extension, so get parent directory
          outputDir = outputDir.getAbsoluteFile().getParentFile();
          // An absolute path has no parent only at a filesystem root.
          if (outputDir == null) {
            // Use current directory
            outputDir = new File("").getAbsoluteFile();
          }
        }
        // A leading dot, as in ".log", leaves an empty base, so the base falls back to "event_".
        if (eventOutputFilename == null || eventOutputFilename.isEmpty()) {
          eventOutputFilename = "event_";
        }
        // With no extension given, output is a gzip-compressed log.
        if (eventOutputExtension == null || eventOutputExtension.isEmpty()) {
          eventOutputExtension = LOG_EXT + GZIP_EXT;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    eventOutputDir = outputDir;

    // writeEvent checks the directory before using the formatters, so they are never used while
    // null.
    if (outputDir != null) {
      // Initialize formatters
      fileDateTimeFormatter = new DateTimeFormatterBuilder()
          .appendValue(ChronoField.YEAR, 4, 10, SignStyle.EXCEEDS_PAD)
          .appendValue(ChronoField.MONTH_OF_YEAR, 2)
          .appendValue(ChronoField.DAY_OF_MONTH, 2)
          .toFormatter()
          .withZone(UTC);
      // The optional seconds section matters only for parsing. An Instant in UTC always has
      // seconds, so they are always printed.
      timeDateTimeFormatter = new DateTimeFormatterBuilder()
          .appendValue(ChronoField.YEAR, 4, 10, SignStyle.EXCEEDS_PAD)
          .appendLiteral('-')
          .appendValue(ChronoField.MONTH_OF_YEAR, 2)
          .appendLiteral('-')
          .appendValue(ChronoField.DAY_OF_MONTH, 2)
          .appendLiteral('T')
          .appendValue(ChronoField.HOUR_OF_DAY, 2)
          .appendLiteral(':')
          .appendValue(ChronoField.MINUTE_OF_HOUR, 2)
          .optionalStart()
          .appendLiteral(':')
          .appendValue(ChronoField.SECOND_OF_MINUTE, 2)
          .toFormatter()
          .withZone(UTC);
    } else {
      // Leave formatters as null
      fileDateTimeFormatter = null;
      timeDateTimeFormatter = null;
    }
  }

  /** StringBuilder for generating filenames. */
  private static final StringBuilder eventOutputFilenameSB = new StringBuilder();

  /**
   * Closes the currently open event output file, if any.
   * 
   * @param shutdown true if shutting down logger.
   */
  private static synchronized void clearEventOutput(boolean shutdown) {
    // Forgetting the file as well as the stream makes the next write choose a new, unused filename
    // instead of reopening this one.
    eventOutputFile = null;
    UtilFns.closeQuietly(eventPrintStream);
    eventPrintStream = null;
    if (shutdown) {
      // Only shutdown clears the directory, which makes writeEvent a no-op from then on.
      eventOutputDir = null;
    }
  }
  
  /**
   * Shuts down logging.
   */
  public static synchronized void shutdown() {
    gson = null;
    if (eventOutputDir != null) {
      clearEventOutput(true);
    }
  }

  /**
   * Writes a line to the event output log.
   * 
   * @param url the url writing to.
   * @param object the object to write.
   */
  public static synchronized void writeEvent(Object url, Object object) {
    if (eventOutputDir == null || object == null) {
      return;
    }
    // Serialize object if required
    if (gson == null) {
      gson = new Gson();
    }
    String text;
    if (object instanceof String) {
      text = (String) object;
    } else {
      text = gson.toJson(object);
    }
    try {
      // Determine date
      long nowMillis = System.currentTimeMillis() / 1000L * 1000L;
      Instant nowInstant = Instant.ofEpochMilli(nowMillis);
      eventOutputFilenameSB.setLength(0);
      eventOutputFilenameSB.append(eventOutputFilename);
      // The date part is the UTC day as eight digits, so files roll over at UTC midnight.
      eventOutputFilenameSB.append(fileDateTimeFormatter.format(nowInstant));
      String filename = eventOutputFilenameSB.toString();
      eventOutputFilenameSB.setLength(0);
      
      // Check if we need a new file
      if (eventOutputFile == null || (!eventOutputFile.getName().startsWith(filename))) {
        // No file yet or date rolled over
        eventOutputFile = null;
        // Same-day names extend this prefix only by "_N" and the extension. A failed prefix match
        // means the day changed.
        UtilFns.closeQuietly(eventPrintStream);
        eventPrintStream = null;
      }
      
      if (eventOutputFile == null) {
        // Find unique file name
        int index = 0;
        // The mkdirs result is not checked. If the directory is missing, opening the stream throws
        // and is handled below.
        eventOutputDir.mkdirs();
        // Tries base+ext, then base_1+ext, base_2+ext and so on, so an existing file is never
        // appended to or overwritten.
        do {
          eventOutputFilenameSB.setLength(0);
          eventOutputFilenameSB.append(filename);
          if (index != 0) {
            eventOutputFilenameSB.append('_');
            eventOutputFilenameSB.append(index);
          }
          index++;
          eventOutputFilenameSB.append(eventOutputExtension);
          eventOutputFile = new File(eventOutputDir, eventOutputFilenameSB.toString());
          eventOutputFilenameSB.setLength(0);
        } while (eventOutputFile.exists());
      }
      
      if (eventPrintStream == null) {
        // Open file
        if (eventOutputExtension.endsWith(GZIP_EXT)) {
          // The gzip trailer is written only when the stream is closed at roll-over, on error or
          // at shutdown.
          eventPrintStream = new PrintStream(new GZIPOutputStream(new FileOutputStream(eventOutputFile)));
        } else {
          eventPrintStream = new PrintStream(new FileOutputStream(eventOutputFile));
        }
      }
      
      if (url == null) {
        url = "";
      } else {
        url = url.toString();
      }
      
      // A header goes before the first entry, whenever the url changes, and otherwise at most once
      // per second.
      if (map == null || (!lastUrl.equals(url)) || nowMillis > lastTime) {
        // Write header containing time in every 1-second block and when url changes
        lastTime = nowMillis;
        lastUrl = url.toString();
        if (map == null) {
          map = new HashMap<>();
        }
        map.put("time", timeDateTimeFormatter.format(nowInstant));
        if (!url.toString().isEmpty()) {
          map.put("url", url.toString());
        } else {
          map.remove("url");
        }
        eventPrintStream.println(gson.toJson(map));
      }
      
      eventPrintStream.println(text);
      eventPrintStream.flush();
      if (eventPrintStream.checkError()) {
        System.err.println("Error writing event output file: " + eventOutputFile);
        clearEventOutput(false);
      }
    } catch (Exception e) {
      e.printStackTrace();
      // Any failure loses this entry, closes the stream and forgets the file, so the next call
      // starts a new file.
      clearEventOutput(false);
    }
  }

  /** Cannot construct event writer. */
  private QWEventWriter() {
  }

}
