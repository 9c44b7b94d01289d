package com.fendalia.quakewatch.event;

import java.time.Instant;

/**
 * The class is {@link QWEvent} display builder.
 */
public class QWEventDisplay extends QWEventBuilder
{
  /**
   * {@link #getAlarmTriggeredFlag()}
   */
  private boolean alarmTriggered;

  /**
   * {@link #getDisplayObject()}
   */
  private Object displayObject;

  /**
   * {@link #getSelectedTimeVal()}
   */
  private long selectedTimeVal;

  /**
   * {@link #getShowMapSymbolFlag()}
   */
  private boolean showMapSymbolFlag = true;

  /**
   * {@link #toString()}
   */
  private String text;

  /**
   * {@link #getToolTipString()}
   */
  private String toolTipString;

  /**
   * {@link #getUtilityObject()}
   */
  private Object utilityObject;

  /**
   * Constructor.
   * @param event the event
   */
  public QWEventDisplay(final QWEvent event)
  {
    super(event);
  }

  /**
   * Clear so the next load will occurs new.
   */
  @Override
  public void clear()
  {
    // Only the cached strings are dropped; the next getToolTipString or toString call rebuilds
    // them, while flags and attached objects keep their values.
    this.text = null;
    this.toolTipString = null;
  }

  /**
   * Returns whether alarm triggered.
   * @return whether alarm triggered
   */
  @Override
  public boolean getAlarmTriggeredFlag()
  {
    return this.alarmTriggered;
  }

  /**
   * Returns the display object.
   * @return the display object
   */
  @Override
  public Object getDisplayObject()
  {
    return this.displayObject;
  }

  /**
   * Returns the selected time value.
   * @return time value
   */
  @Override
  public long getSelectedTimeVal()
  {
    return this.selectedTimeVal;
  }

  /**
   * Override to return show map symbol flag.
   * @return true/false if map symbol should/should not be shown
   */
  @Override
  public boolean getShowMapSymbolFlag()
  {
    return this.showMapSymbolFlag;
  }

  /**
   * Get the native tooltip string for the object (includes magnitude).
   * @return String with tooltip text (includes magnitude)
   */
  @Override
  public String getToolTipString()
  {
    // Built on first use and cached; only setDateTime and setMagnitudeObj clear the cache, so
    // other changed values do not show here until clear is called.
    if (this.toolTipString == null)
    {
      this.toolTipString = QWEventUtils.getToolTipString(this);
    }
    return this.toolTipString;
  }

  /**
   * Returns the utility object.
   * @return the utility object
   */
  @Override
  public Object getUtilityObject()
  {
    return this.utilityObject;
  }

  /**
   * Set alarm triggered.
   * @param alarmTriggered whether alarm triggered
   * @return true when changed
   */
  @Override
  public boolean setAlarmTriggeredFlag(final boolean alarmTriggered)
  {
    // Each setter returns true only when the stored value really changes, so a caller can tell a
    // no-op from an update.
    if (this.alarmTriggered == alarmTriggered)
    {
      return false;
    }
    this.alarmTriggered = alarmTriggered;
    return true;
  }

  /**
   * Set the date time.
   * @param dateTime date time
   * @return true when changed
   */
  @Override
  public boolean setDateTime(final Instant dateTime)
  {
    // The cache is cleared only when the superclass reports a change, so setting the same time
    // again keeps the cached text.
    final boolean changed = super.setDateTime(dateTime);
    if (changed)
    {
      clear();
    }
    return changed;
  }

  /**
   * Sets the display object.
   * @param displayObject display object
   * @return true when changed
   */
  @Override
  public boolean setDisplayObject(final Object displayObject)
  {
    // Compared by identity, not equals: a distinct but equal object still counts as a change.
    if (this.displayObject == displayObject)
    {
      return false;
    }
    this.displayObject = displayObject;
    return true;
  }

  /**
   * Set the magnitude object.
   * @param magnitude magnitude object
   * @return true when changed
   */
  @Override
  public boolean setMagnitudeObj(final Object magnitude)
  {
    // Same rule as setDateTime: the magnitude is part of the tooltip, so a real change must drop
    // the cached strings.
    final boolean changed = super.setMagnitudeObj(magnitude);
    if (changed)
    {
      clear();
    }
    return changed;
  }

  /**
   * Set the selected time value.
   * @param selectedTimeVal select time value
   * @return true when changed
   */
  @Override
  public boolean setSelectedTimeVal(final long selectedTimeVal)
  {
    if (this.selectedTimeVal == selectedTimeVal)
    {
      return false;
    }
    this.selectedTimeVal = selectedTimeVal;
    return true;
  }

  /**
   * Override to set show map symbol flag.
   * @param showMapSymbolFlag true/false if map symbol should/should not be shown
   * @return true when changed
   */
  @Override
  public boolean setShowMapSymbolFlag(final boolean showMapSymbolFlag)
  {
    if (this.showMapSymbolFlag == showMapSymbolFlag)
    {
      return false;
    }
    this.showMapSymbolFlag = showMapSymbolFlag;
    return true;
  }

  /**
   * Sets the utility object.
   * @param object object
   * @return true when changed
   */
  @Override
  public boolean setUtilityObject(final Object object)
  {
    if (this.utilityObject == object)
    {
      return false;
    }
    this.utilityObject = object;
    return true;
  }

  /**
   * Returns the summary of this event.
   * @return the event summary
   */
  @Override
  public String toString()
  {
    if (this.text == null)
    {
      // Derived from the tooltip, so clear must reset both; otherwise this text could outlive a
      // rebuilt tooltip.
      this.text = QWEventUtils.toEventString(getToolTipString());
    }
    return this.text;
  }
}
