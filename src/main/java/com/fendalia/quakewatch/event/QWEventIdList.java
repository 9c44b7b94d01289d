package com.fendalia.quakewatch.event;

import java.util.Collections;
import java.util.List;

/**
 * The class is {@link QWEvent} list of IDs that were read.
 */
public class QWEventIdList implements QWEvent
{
  /**
   * {@link #getEventIdList()}
   */
  private final List<String> eventIdList;

  /**
   * Constructor.
   * @param eventIdList the event ID list
   */
  public QWEventIdList(final List<String> eventIdList)
  {
    // This wraps the given list as a read-only view and does not copy it, so later changes to the
    // caller's list still show here.
    this.eventIdList = Collections.unmodifiableList(eventIdList);
  }

  /**
   * @return an empty string
   */
  @Override
  public String getEventIDKey()
  {
    return "";
  }

  /**
   * Get the list of event IDs read.
   * @return {@link java.util.List} of event IDs
   */
  public List<String> getEventIdList()
  {
    return this.eventIdList;
  }

  /**
   * @return true
   */
  @Override
  public final boolean isDeleted()
  {
    // Every instance reports deleted, and the method is final so subclasses cannot change that.
    return true;
  }
}
