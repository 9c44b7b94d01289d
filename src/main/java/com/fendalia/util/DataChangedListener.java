package com.fendalia.util;

/**
 * Interface DataChangedListener is implemented by objects that are
 * notified when a data value (such as a configuration property) changes.
 */
public interface DataChangedListener
{
  /**
   * Called after the data has changed.
   * @param sourceObj the object whose data changed (for configuration
   * properties the 'CfgPropItem' object).
   */
  public void dataChanged(Object sourceObj);
}
