/*
 * Replays events from local files instead of the network: the whitespace-separated names are
 * opened in order and each line is parsed as a JSON object. Objects of type "Feature" go through
 * QWEventReader into the client's event queue, followed by updateEvents; other objects may carry a
 * time that is parsed and logged. When all files are consumed, the status becomes loaded, the
 * pop-up closes, and the loop sleeps the retry delay and polls again until stopped. reader,
 * eventInput and eventInputIndex form a cursor over the files.
 */
package com.fendalia.quakewatch.client.gui;

import com.google.gson.Gson;
import com.fendalia.quakewatch.event.QWEventReader;
import com.fendalia.quakewatch.event.QWEventUtils;
import com.fendalia.quakewatch.guiutil.ConnectionStatus;
import com.fendalia.quakewatch.logging.LoggerFactory;
import com.fendalia.quakewatch.util.QWUtils;
import com.fendalia.util.UtilFns;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

import javax.swing.JComponent;

public class QWEventManagerEventLog extends QWEventManagerBase {
  private final DateFormat dateFormat = QWUtils.getXmlDateFormatter3Obj();

  private final String[] eventInputArray;

  private BufferedReader reader;
  private String eventInput;
  private int eventInputIndex;
  private Date time;

  public QWEventManagerEventLog (final QWClient clientObj,
                                 final String eventInput) {
    super(clientObj, LoggerFactory.getLogger(QWEventManagerEventLog.class));
    // For example, "a.json  b.json" gives two names; leading whitespace gives an empty first name,
    // which fails to open and is skipped.
    eventInputArray = eventInput.split("\\s+");
  }

  public static String getEventInput () {
    return System.getProperty("EVENT_INPUT");
  }

  /**
   * Clearing eventInput makes getCurrentEventInput advance to the next name; eventInputIndex is
   * not reset, so finished files are not reopened.
   */
  private void closeReader() {
    UtilFns.closeQuietly(reader);
    eventInput = null;
    reader = null;
  }

  private String getCurrentEventInput () {
    // A new name is taken only when none is current; once every name has been used, this returns
    // null.
    if (eventInput == null && eventInputIndex < eventInputArray.length) {
      eventInput = eventInputArray[eventInputIndex++];
    }
    return eventInput;
  }

  private BufferedReader getReader () {
    String eventInput;
    // Keeps trying names until one opens, and returns null when none remain.
    while (reader == null && (eventInput = getCurrentEventInput()) != null) {
      try {
        reader = new BufferedReader(new FileReader(eventInput));
      } catch (final Exception ex) {
        logger.warn("QWEventManagerEventLog#getReader could not create event reader", ex);
        // A name that cannot be opened is reported once; the next name is taken.
        closeReader();
      }
    }
    return reader;
  }

  /**
   * Returns the next line as a map, moving on to the next file at end of file or on a read error,
   * and returns null when every file is consumed. A line that is not valid JSON throws out of
   * runLoop; run() logs it and, after the retry delay, calls runLoop again, which continues from
   * the next line because the reader is kept.
   */
  private Map<?, ?> readNext () {
    String line = null;
    for (;;) {
      final BufferedReader reader = getReader();
      if (reader == null) {
        break;
      }
      try {
        line = getReader().readLine();
      } catch (final Exception ex) {
        logger.warn("QWEventManagerEventLog#readNext could not read line", ex);
        line = null;
      }
      if (line != null) {
        return new Gson().fromJson(line, Map.class);
      }
      // Closing here makes the next iteration's getReader open the following file.
      closeReader();
    }
    return null;
  }

  @Override
  protected void runLoop () {
    while (shouldRun()) {
      final Map<?, ?> map = readNext();
      // Once input runs out, the status moves from loading to loaded and the pop-up closes; the loop
      // keeps polling, the retry delay apart, until stopped.
      if (map == null) {
        // The display's text only says "Connected"; the status text is its tool tip.
        if ("Loading events...".equals(((JComponent)clientObj.getConnectionStatusDisplay().getComponent()).getToolTipText())) {
          setConnStatus(ConnectionStatus.LOADED_EVENTS);
        }
        closePopup();
        // A false result (non-positive delay, stop or interrupt) ends runLoop, after which run()
        // exits.
        if (!runDelay()) {
          break;
        }
        continue;
      }

      final String type = QWEventUtils.getString(map.get("type"));
      if ("Feature".equals(type)) {
        // Feature objects are queued, then pushed to the updater, and the timer is restarted.
        QWEventReader.readEvent(0L, "", map, clientObj.getEventQueue());
        updateEvents();
        continue;
      }

      // Only a non-Feature record that follows an earlier timed one closes the pop-up: for
      // Feature, time A, Feature, time B, the pop-up closes at B.
      if (time != null) {
        closePopup();
      }

      try {
        final String timeStr = QWEventUtils.getString(map.get("time"));
        if (timeStr != null) {
          // A missing or unparsable time leaves the previous value in place.
          time = dateFormat.parse(timeStr);
          logger.info("QWEventManagerEventLog#runLoop: {}", timeStr);
        }
      } catch (final Exception ex) {
        logger.warn("QWEventManagerEventLog#runLoop could not parse time", ex);
      }
    }
  }

  @Override
  public void stopUpdates() {
    super.stopUpdates();
    // Also releases the file currently open.
    closeReader();
  }
}
