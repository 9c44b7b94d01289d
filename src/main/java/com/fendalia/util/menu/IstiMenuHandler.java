package com.fendalia.util.menu;

import java.awt.AWTEvent;

/**
 * Class IstiMenuHandler receives the events of the menu items built by
 * {@link IstiMenuLoader}.
 */
public abstract class IstiMenuHandler
{
  /**
   * Creates a menu handler.
   */
  public IstiMenuHandler()
  {
  }

  /**
   * Called when a check-box menu item is created, to get its initial state.
   * @param menuItemStr the name of the menu item.
   * @param labelStr the displayed text of the menu item.
   * @return true if the item is to be shown selected.
   */
  public abstract boolean isMenuItemSelected(String menuItemStr, String labelStr);

  /**
   * Called when a menu item is chosen.
   * @param menuItemStr the name of the menu item.
   * @param labelStr the displayed text of the menu item.
   * @param sel the selection state of the item (false for a plain item).
   * @param evtObj the event object.
   */
  public abstract void processMenuItemEvent(String menuItemStr, String labelStr,
                                                   boolean sel, AWTEvent evtObj);
}
