package com.fendalia.util.gui;

/**
 * Interface ToolTipInformation is implemented by objects (such as map
 * layers) whose tool tips may be turned on and off.
 */
public interface ToolTipInformation
{
  /**
   * Determines if tool tips are enabled.
   * @return true if tool tips are enabled.
   */
  boolean isToolTipEnabled();

  /**
   * Enables or disables tool tips.
   * @param b true to enable tool tips; false to disable them.
   */
  void setToolTipEnabled(boolean b);
}
