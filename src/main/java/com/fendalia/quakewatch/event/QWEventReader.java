package com.fendalia.quakewatch.event;

import com.google.gson.Gson;
import com.fendalia.quakewatch.logging.LoggerFactory;
import com.fendalia.quakewatch.util.QWUtils;
import com.fendalia.util.UtilFns;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.slf4j.Logger;

/**
 * Reads a <a href=
 * "https://earthquake.usgs.gov/data/comcat/data-eventterms.php#summary">USGS
 * GeoJSON Summary File</a>
 * and/or a <a href=
 * "https://earthquake.usgs.gov/data/comcat/data-eventterms.php#summary">USGS
 * GeoJSON Detail File</a>
 * .
 */
public class QWEventReader implements QWEventConstants, Runnable
{
  /**
   * {@link Logger}.
   */
  private static final Logger logger = LoggerFactory.getLogger(QWEventReader.class);

  /**
   * {@link #getTimeout()}.
   */
  private static volatile int timeout;

  /**
   * Returns the connection timeout in milliseconds.
   * @return the connection timeout in milliseconds
   */
  public static int getTimeout()
  {
    return QWEventReader.timeout;
  }

  /**
   * Read {@link QWEvent} with GeoJSON data.
   * @param eventMap the GeoJSON data
   * @param eventConsumer event consumer
   * @param creationDate date time event was first created in database
   * @param url {@link URL}
   * @return the {@link QWEvent} else null when no new event
   */
  public static QWEvent readEvent(final long creationDate, final Object url, final Map<?, ?> eventMap,
      final Consumer<QWEvent> eventConsumer)
  {
    // Only "Feature" objects give events; a missing type returns null without a warning.
    String type = QWEventUtils.getString(eventMap.get("type"));
    if (!"Feature".equals(type))
    {
      if (type != null)
      {
        logger.warn("QWEventReader#readEvent: unexpected feature type: {}", type);
      }
      return null;
    }
    Object object = eventMap.get("id");
    String id;
    // The id must be a non-empty String; null, other types and "" are logged and skipped.
    if ((object instanceof String) && !(id = (String)object).isEmpty())
    {
    }
    else
    {
      logger.warn("QWEventReader#readEvent: unexpected id: {}", object);
      return null;
    }
    final Map<?, ?> propertyMap = QWEventUtils.getMap(eventMap.get("properties"));
    final String status = QWEventUtils.getString(propertyMap.get("status"));
    QWEvent event;
    // Matched ignoring case; a delete marker is built from the id alone, with no age check and no
    // other properties.
    if ("Deleted".equalsIgnoreCase(status))
    {
      event = new QWEventDelete(creationDate, id);
    }
    else
    {
      final Instant dateTime = QWEventUtils.getDateTime(propertyMap.get("time"));
      // isOld also returns true for a missing or unparsable time, so such events are dropped here
      // with the old ones, before anything is written or consumed.
      if (QWEventUtils.isOld(dateTime, QWEventUtils.getMaxAgeDays()))
      {
        return null;
      }
      final QWEventBuilder eventReader = new QWEventBuilder(creationDate, id);
      event = eventReader;
      object = propertyMap.get("ids");
      if (object instanceof String)
      {
        type = (String) object;
        event.addAssociatedEventIDs(type);
        logger.trace("QWEventReader#readEvent: event {} - added associated IDs ({}): {}",
          id, type, eventReader.getAssociatedEventIDs());
      }
      // Only a "Reviewed" status marks the event verified; any other status, including none,
      // leaves it unverified.
      eventReader.setVerified("Reviewed".equalsIgnoreCase(status));
      eventReader.setDetail(propertyMap.get("detail"));
      eventReader.setDateTime(dateTime);
      final Map<?, ?> geometryMap = QWEventUtils.getMap(eventMap.get("geometry"));
      final List<?> coordinateList = QWEventUtils.getList(geometryMap.get("coordinates"));
      // coordinates are longitude, latitude, depth
      if ((coordinateList != null) && (coordinateList.size() >= 3))
      {
        // Index 1 is latitude and index 0 longitude; a list shorter than three leaves latitude,
        // longitude and depth all unset.
        eventReader.setLatitudeObj(coordinateList.get(1));
        eventReader.setLongitudeObj(coordinateList.get(0));
        eventReader.setDepthObj(coordinateList.get(2));
      }
      eventReader.setMagnitudeType(propertyMap.get("magType"));
      eventReader.setMagnitudeObj(propertyMap.get("mag"));
      eventReader.setDataSource(propertyMap.get("net"));
      QWProductReader.addProducts(event, propertyMap);
    }
    // The raw map is written before the consumer sees the event, for delete markers as well.
    QWEventWriter.writeEvent(url, eventMap);
    eventConsumer.accept(event);
    return event;
  }

  /**
   * Read {@link QWEvent} with GeoJSON data.
   * @param creationDate date time event was first created in database
   * @param url URL to event
   * @param eventConsumer {@link Consumer} to process {@link QWEvent}
   * @param generated the generated {@link Date}
   * @return whether read events or not
   * @throws IOException
   */
  public static boolean readEvent(final long creationDate, final URL url, final Consumer<QWEvent> eventConsumer,
      final Date generated) throws IOException
  {
    // A null URL returns false without opening any stream.
    if (url == null)
    {
      logger.warn("QWEventReader#readEvent: could not read event information: {}", url);
      return false;
    }
    // time stays 0 unless metadata.generated is a number; the finally block copies it into
    // generated, so a failed read or a missing field resets generated to 0 and the next read is
    // not skipped.
    long time = 0;
    final List<String> eventIdList = new ArrayList<>();
    try
    {
      try (Reader reader = new InputStreamReader(QWUtils.openStream(url, timeout), StandardCharsets.UTF_8))
      {
        final Map<?,?> map = new Gson().fromJson(reader, Map.class);
        if (map == null)
        {
          logger.warn("QWEventReader#readEvent: could not read event information");
          return false;
        }
        if (generated != null)
        {
          final Object metadata = map.get("metadata");
          if (metadata instanceof Map)
          {
            final Object generatedObject = ((Map<?, ?>)metadata).get("generated");
            if (generatedObject instanceof Number)
            {
              time = ((Number)generatedObject).longValue();
              // A matching generated time means the feed has not changed since the last read; time
              // already equals generated, so the finally block leaves it alone.
              if (time == generated.getTime())
              {
                logger.debug("QWEventReader: no change in generated time: {}", generated);
                return false;
              }
            }
          }
        }
        final String type = QWEventUtils.getString(map.get("type"));
        if ("FeatureCollection".equals(type))
        {
          final Object object = map.get("features");
          if (object instanceof List)
          {
            for (final Object featureObject: (List<?>)object)
            {
              if (featureObject instanceof Map)
              {
                final Map<?, ?> featureMap = (Map<?, ?>)featureObject;
                final QWEvent event = readEvent(creationDate, url, featureMap, eventConsumer);
                // Null results and deleted events stay out of the ID list, and repeated IDs are
                // kept once.
                if ((event != null) && !event.isDeleted())
                {
                  final String eventID = event.getEventIDKey();
                  if (!eventIdList.contains(eventID))
                  {
                    eventIdList.add(eventID);
                  }
                }
              }
              else
              {
                logger.warn("QWEventReader#readEvent: feature is not a map: {}", featureObject);
              }
            }
          }
          else
          {
            logger.warn("QWEventReader#readEvent: features is not a list: {}", object);
          }
        }
        else if ("Feature".equals(type))
        {
          // A single Feature adds nothing to the ID list, so no QWEventIdList is sent for it.
          readEvent(creationDate, url, map, eventConsumer);
        }
        else
        {
          if (type != null)
          {
            logger.warn("QWEventReader#readEvent: unexpected feature type: {}", type);
          }
          return false;
        }
      }
    }
    catch (final Throwable ex)
    {
      time = 0;
      throw ex;
    }
    finally
    {
      // Runs on early returns and exceptions too; the caller's Date is updated in place rather
      // than replaced.
      if ((generated != null) && (generated.getTime() != time))
      {
        generated.setTime(time);
      }
    }
    final int count = eventIdList.size();
    if (count > 0)
    {
      if (count == 1)
      {
        logger.debug("QWEventReader: read event");
      }
      else
      {
        logger.debug("QWEventReader: read {} events", count);
      }
      // Sorted so the list order does not depend on the feed order.
      Collections.sort(eventIdList);
      final QWEvent event = new QWEventIdList(eventIdList);
      // The ID list is written and consumed after all features, so the consumer always receives it
      // last.
      QWEventWriter.writeEvent(url, event);
      eventConsumer.accept(event);
    }
    // Also true for a collection with no features or only skipped ones.
    return true;
  }

  /**
   * Sets the connection timeout in milliseconds.
   * @param timeout timeout in milliseconds
   */
  public static void setTimeout(final int timeout)
  {
    if (QWEventReader.timeout != timeout)
    {
      QWEventReader.timeout = timeout;
    }
  }

  /**
   * Release all used resources.
   */
  public static void shutdown()
  {
    QWEventWriter.shutdown();
  }

  /**
   * {@link #getCreationDate()}.
   */
  private long creationDate;

  /**
   * {@link #getError()}.
   */
  private volatile String error;

  /**
   * {@link #getEventConsumer()}.
   */
  private final Consumer<QWEvent> eventConsumer;

  /**
   * {@link #getGeneratedDate()}.
   */
  private final Date generatedDate = new Date(0);

  /**
   * {@link #getUrl()}.
   */
  private URL url;

  /**
   * Constructor.
   * @param eventConsumer {@link Consumer} to process {@link QWEvent}
   * @param url URL to event
   */
  public QWEventReader(final Consumer<QWEvent> eventConsumer, final URL url)
  {
    this.eventConsumer = eventConsumer;
    this.url = url;
  }

  /**
   * Returns the creation date.
   * @return date time event was first created in database
   */
  public long getCreationDate()
  {
    return this.creationDate;
  }

  /**
   * Returns the {@link #setError(String)} value.
   * @return error
   */
  public String getError()
  {
    return this.error;
  }

  /**
   * Returns the {@link #eventConsumer} value.
   * @return {@link Consumer} to process {@link QWEvent}
   */
  public Consumer<QWEvent> getEventConsumer()
  {
    return this.eventConsumer;
  }

  /**
   * Returns the generated {@link Date} created on the {@link #url}.
   * @return the generated {@link Date}
   */
  public Date getGeneratedDate()
  {
    return this.generatedDate;
  }

  /**
   * Returns the {@link #url} value.
   * @return URL
   */
  public URL getUrl()
  {
    return this.url;
  }

  /**
   * Helper method to {@link #readEvent()} - here so subclass can easily override.
   * <p>Calls: {@link #readEvent(long, URL, Consumer, Date)} method.</p>
   * @throws IOException
   */
  protected void readEvent() throws IOException
  {
    // Passes this reader's own Date, so repeated runs can skip a feed whose generated time has not
    // changed.
    readEvent(getCreationDate(), getUrl(), getEventConsumer(), this.generatedDate);
  }

  /**
   * Read the USGS event GeoJSON.
   */
  @Override
  public void run()
  {
    // Cleared first so getError reflects only the latest run; exceptions are stored as text and
    // not rethrown.
    setError(null);
    try
    {
      readEvent();
    }
    catch (final Exception ex)
    {
      setError(ex.toString());
    }
  }

  /**
   * Sets the {@link #getCreationDate()}.
   * @param date date time event was first created in database
   */
  public void setCreationDate(final long date)
  {
    this.creationDate = date;
  }

  /**
   * Sets the {@link #getError()}.
   * @param error error
   */
  protected void setError(final String error)
  {
    this.error = error;
  }

  /**
   * Sets the {@link #url} value.
   * @param url URL to new current event
   * @return true when changed
   */
  public boolean setUrl(final URL url)
  {
    // generatedDate is kept across a URL change, so the new feed is compared with the previous
    // feed's generated time.
    if (UtilFns.equals(this.url, url))
    {
      return false;
    }
    this.url = url;
    return true;
  }
}
