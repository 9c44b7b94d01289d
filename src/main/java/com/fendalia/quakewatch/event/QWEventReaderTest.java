/*
 * Runs the event reader from the command line over each URL argument, printing what it reads. A
 * "-note=" argument switches to filtering: after it, the consumer no longer prints each event, and
 * log reading prints only events whose nearest-place text contains the note. URLs whose path ends
 * in ".log" are read line by line as JSON, tracking events by ID and printing new or modified
 * ones. Other URLs go through the base reader with a fresh generated date. One reader instance is
 * reused, with its URL swapped for each argument.
 */
package com.fendalia.quakewatch.event;

import com.google.gson.Gson;
import com.fendalia.quakewatch.client.utils.QWLocationDistance;
import com.fendalia.quakewatch.util.QWUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

/**
 * The class is {@link QWEvent} reader test.
 */
public class QWEventReaderTest extends QWEventReader
{
  /**
   * Read {@link QWEvent} contents from {@link URL}.
   * @param args list of URL
   */
  public static void main(final String[] args)
  {
    // Headless mode lets AWT classes load without a display.
    System.setProperty("java.awt.headless", Boolean.toString(true));
    if (args.length == 0)
    {
      System.out.printf("Usage: %s URL\n", QWEventReaderTest.class);
      return;
    }
    final Consumer<QWEvent> eventConsumer = new Consumer<QWEvent>()
    {
      @Override
      public void accept(final QWEvent event)
      {
        // Once a note filter is set, per-event value printing is suppressed and log reading prints
        // matches itself.
        if (noteFind == null)
        {
          System.out.println(event.getValuesText());
        }
      }
    };
    QWEventReaderTest eventReader = null;
    for (final String arg: args)
    {
      final String prefix = "-note=";
      // Arguments are handled in order, so a note applies only to URLs that come after it.
      if (arg.startsWith(prefix))
      {
        noteFind = arg.substring(prefix.length());
      }
      else
      {
        if (eventReader == null)
        {
          // The first URL creates the reader and later URLs reuse it through setUrl.
          eventReader = new QWEventReaderTest(eventConsumer, QWEventUtils.createURL(arg));
        }
        else
        {
          eventReader.setUrl(QWEventUtils.createURL(arg));
        }
        // run() stores any exception text in getError, so a failing URL is reported and the loop
        // goes on to the next argument.
        eventReader.run();
        final String error = eventReader.getError();
        if (error != null)
        {
          System.err.println(error);
        }
      }
    }
  }

  /**
   * Text searched for in location notes; null means every event's values are printed by the
   * consumer.
   */
  private static String noteFind;

  /**
   * Read the log file.
   * @throws IOException
   */
  @Override
  protected void readEvent() throws IOException
  {
    final URL url = getUrl();
    final Consumer<QWEvent> eventConsumer = getEventConsumer();
    if (url.getPath().endsWith(".log"))
    {
      Date time = null;
      final Map<String, QWEvent> eventMap = new TreeMap<>();
      final DateFormat dateFormat = QWUtils.getXmlDateFormatter3Obj();
      final Map<String, String> locationNoteMap = new TreeMap<>();
      final Map<String, Date> timeMap = new TreeMap<>();
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(QWUtils.openStream(url,
              QWEventReader.getTimeout()))))
      {
        String line;
        final QWLocationDistance distanceObj = QWLocationDistance.getInstance();
        while ((line = reader.readLine()) != null)
        {
          // Each log line is its own JSON object: features carry events, and other lines may carry
          // a "time" that stamps the events after them.
          final Map<?, ?> map = new Gson().fromJson(line, Map.class);
          final String type = QWEventUtils.getString(map.get("type"));
          if ("Feature".equals(type))
          {
            // Creation date is 0; the base readEvent also writes the event and hands it to the
            // consumer.
            final QWEvent eventObj = readEvent(0, url, map, eventConsumer);
            if (eventObj != null)
            {
              final String eventID = eventObj.getEventIDKey();
              if (eventObj.isDeleted())
              {
                // The deletion is printed only if the ID was being tracked.
                final QWEvent oldEventObj = eventMap.remove(eventID);
                if (oldEventObj != null)
                {
                  System.out.printf("event %s deleted %s\n", eventID,
                    (time == null) ? null : dateFormat.format(time));
                }
              }
              else
              {
                final List<String> associatedEventIds = eventObj.getAssociatedEventIDs();
                // IDs associated with this event are dropped from tracking so only its own ID
                // remains.
                for (final String id: associatedEventIds)
                {
                  final QWEvent oldEventObj = eventMap.remove(id);
                  if (oldEventObj != null)
                  {
                    System.out.printf("event %s - deleted associated %s\n", eventID, id);
                  }
                }
                String modified = " ";
                QWEvent oldEventObj = eventMap.get(eventID);
                if (oldEventObj == null)
                {
                  eventMap.put(eventID, eventObj);
                }
                else
                {
                  // An existing event is updated in place; if nothing changed the line is skipped,
                  // otherwise the output is marked with "*".
                  oldEventObj.update(eventObj);
                  if (!oldEventObj.isModified())
                  {
                    continue;
                  }
                  modified = "*";
                }
                final String locationNote = distanceObj.getNearestPointString(eventObj);
                // Nothing is printed here unless a note filter is set and matches.
                if ((noteFind != null) && locationNote.contains(noteFind))
                {
                  System.out.printf("%s%s %s %s M%.1f - %s (%s)\n", modified,
                    (time == null) ? null : dateFormat.format(time), eventID,
                    eventObj.getDateTimeString(), eventObj.getMagnitude(), locationNote,
                    eventObj.getAssociatedEventIDs());
                  locationNoteMap.put(eventID, locationNote);
                  if (time != null)
                  {
                    timeMap.put(eventID, time);
                  }
                }
              }
            }
          }
          else
          {
            try
            {
              // A missing time keeps the previous stamp, and parse errors are ignored for the same
              // effect.
              final String timeStr = QWEventUtils.getString(map.get("time"));
              if (timeStr != null)
              {
                time = dateFormat.parse(timeStr);
              }
            }
            catch (final Exception ex)
            {
            }
          }
        }
      }
      return;
    }
    // The base reader overwrites this date with the feed's metadata generated time, or 0 when the
    // feed has none; on an exception it is set to 0 and the print is skipped.
    final Date generated = new Date();
    readEvent(0, url, eventConsumer, generated);
    System.out.printf("generated=%s\n", generated);
  }

  /**
   * Constructor.
   * @param eventConsumer {@link Consumer} to process {@link QWEvent}
   * @param url URL to event
   */
  public QWEventReaderTest(final Consumer<QWEvent> eventConsumer, final URL url)
  {
    super(eventConsumer, url);
  }
}
