package com.fendalia.util.gui;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;

/**
 * Class FocusUtils holds static methods for keeping components out of the
 * keyboard focus.
 */
public class FocusUtils
{
  /**
   * Keeps the component from receiving the keyboard focus.
   * @param compObj the component.
   */
  public static void setComponentFocusDisabled(JComponent compObj)
  {
    compObj.setFocusable(false);
  }

  /**
   * Keeps the container and all components in it from receiving the
   * keyboard focus, except the given component.
   * @param containerObj the container.
   * @param focusCompObj the component that keeps its focus setting, or
   * null for none.
   */
  public static void disableFocusComponents(Container containerObj,
                                            Component focusCompObj)
  {
    if(containerObj != focusCompObj)
      containerObj.setFocusable(false);
    for(Component compObj : containerObj.getComponents())
    {
      if(compObj instanceof Container)
        disableFocusComponents((Container)compObj, focusCompObj);
      else if(compObj != focusCompObj)
        compObj.setFocusable(false);
    }
  }
}
