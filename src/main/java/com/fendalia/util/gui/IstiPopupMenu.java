package com.fendalia.util.gui;

import java.awt.Component;
import java.awt.Point;

import javax.swing.JPopupMenu;

/**
 * Class IstiPopupMenu is a popup menu that remembers where it was last
 * shown, so a menu action can find the item under the popup location.
 */
public class IstiPopupMenu extends JPopupMenu
{
  private static final long serialVersionUID = 1L;
  /** The location of the last show, in invoker coordinates, or null. */
  private Point lastShowLocation = null;

  /**
   * Shows the popup menu and records the location.
   * @param invoker the component in whose space the menu appears.
   * @param x the x coordinate in the invoker's space.
   * @param y the y coordinate in the invoker's space.
   */
  public void show(Component invoker, int x, int y)
  {
    lastShowLocation = new Point(x, y);
    super.show(invoker, x, y);
  }

  /**
   * Returns the location at which the menu was last shown.
   * @return the location in the invoker's coordinates, or null if the
   * menu has not been shown.
   */
  public Point getLastShowLocation()
  {
    return lastShowLocation;
  }
}
