package com.fendalia.util.gui;

/**
 * Class ViewHTMLPanelHandler recognizes the menu items that show a file
 * in a 'ViewHTMLPanel' ("ShowFile:" followed by the file name).
 */
public class ViewHTMLPanelHandler
{
  /** The name prefix of menu items that show a file. */
  public static final String SHOW_FILE_MENU_PREFIX = "ShowFile:";

  /**
   * Determines if the menu item name is for showing a file.
   * @param nameStr the menu item name.
   * @return true if the name starts with "ShowFile:".
   */
  public static boolean isShowFileMenuName(String nameStr)
  {
    return nameStr != null && nameStr.startsWith(SHOW_FILE_MENU_PREFIX);
  }
}
