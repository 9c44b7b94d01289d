package com.fendalia.util.menu;

import com.fendalia.util.gui.IstiPopupMenu;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Class IstiMenuLoader builds a menu bar (and popup menus) from a menu
 * definition and passes the events of its items to an {@link IstiMenuHandler}.
 * <p>The definition is a text file (read from the class path, else from
 * the file system) with one entry a line:
 * <pre>
 *   menu      NAME [LABEL]   a menu; in the menu bar at the top level
 *   popup     NAME [LABEL]   a popup menu (top level only), see getPopupMenu()
 *   item      NAME [LABEL]   a menu item
 *   check     NAME [LABEL]   a check-box menu item
 *   separator                a separator line
 * </pre>
 * An entry belongs to the nearest menu or popup line above it that is
 * indented less.  NAME (no spaces) is what the handler receives; LABEL is
 * the rest of the line (the name when left out).  Blank lines and lines
 * starting with '#' are skipped.
 */
public class IstiMenuLoader
{
  private final IstiMenuHandler menuHandlerObj;
  /** Menu items and menus built, by name. */
  private final Map<String,List<JComponent>> itemsTable =
                                       new HashMap<String,List<JComponent>>();
  /** Popup menus built, by name. */
  private final Map<String,JPopupMenu> popupsTable = new HashMap<String,JPopupMenu>();

  /**
   * Creates a menu loader.
   * @param menuHandlerObj the handler for the menu item events.
   */
  public IstiMenuLoader(IstiMenuHandler menuHandlerObj)
  {
    this.menuHandlerObj = menuHandlerObj;
  }

  /**
   * Builds the menu bar (and the popup menus) from a menu definition.
   * @param defNameStr the name of the definition resource or file.
   * @return the menu bar.
   * @throws IOException if the definition cannot be read or has an error.
   */
  public JMenuBar loadMenuBar(String defNameStr) throws IOException
  {
    InputStream stmObj = IstiMenuLoader.class.getClassLoader().getResourceAsStream(defNameStr);
    if(stmObj == null)
      stmObj = new FileInputStream(new File(defNameStr));
    final JMenuBar menuBarObj = new JMenuBar();
    final ArrayList<Integer> indentStack = new ArrayList<Integer>();
    final ArrayList<JComponent> menuStack = new ArrayList<JComponent>();
    try(BufferedReader rdrObj = new BufferedReader(
                           new InputStreamReader(stmObj, StandardCharsets.UTF_8)))
    {
      String line;
      int lineNum = 0;
      while((line=rdrObj.readLine()) != null)
      {
        ++lineNum;
        final String str = line.trim();
        if(str.length() <= 0 || str.startsWith("#"))
          continue;
        final int indent = line.indexOf(str.charAt(0));
        while(indentStack.size() > 0 && indentStack.get(indentStack.size()-1) >= indent)
        {  //leave menus at same or deeper indent
          indentStack.remove(indentStack.size()-1);
          menuStack.remove(menuStack.size()-1);
        }
        final JComponent parentObj = (menuStack.size() > 0) ?
                                     menuStack.get(menuStack.size()-1) : menuBarObj;
        final String[] arr = str.split("\\s+", 3);
        final String kindStr = arr[0];
        final String nameStr = (arr.length > 1) ? arr[1] : null;
        final String labelStr = (arr.length > 2) ? arr[2] : nameStr;
        final JComponent compObj;
        if(kindStr.equals("separator") && parentObj != menuBarObj)
        {
          if(parentObj instanceof JMenu)
            ((JMenu)parentObj).addSeparator();
          else
            ((JPopupMenu)parentObj).addSeparator();
          continue;
        }
        else if(nameStr == null)
          compObj = null;
        else if(kindStr.equals("popup") && parentObj == menuBarObj)
        {
          final JPopupMenu popupObj = new IstiPopupMenu();
          popupObj.setLabel(labelStr);
          popupsTable.put(nameStr, popupObj);
          indentStack.add(indent);
          menuStack.add(popupObj);
          continue;
        }
        else if(kindStr.equals("menu"))
        {
          compObj = new JMenu(labelStr);
          indentStack.add(indent);
          menuStack.add(compObj);
        }
        else if(kindStr.equals("item") || kindStr.equals("check"))
        {
          final JMenuItem itemObj = kindStr.equals("check") ?
                new JCheckBoxMenuItem(labelStr,
                     menuHandlerObj.isMenuItemSelected(nameStr, labelStr)) :
                new JMenuItem(labelStr);
          itemObj.addActionListener(evtObj -> menuHandlerObj.processMenuItemEvent(
                                 nameStr, labelStr, itemObj.isSelected(), evtObj));
          compObj = itemObj;
        }
        else
          compObj = null;
        if(compObj == null || (parentObj == menuBarObj && !(compObj instanceof JMenu)))
        {
          throw new IOException("Error in menu definition \"" + defNameStr +
                                       "\" line " + lineNum + ":  " + str);
        }
        compObj.setName(nameStr);
        parentObj.add(compObj);
        itemsTable.computeIfAbsent(nameStr, k -> new ArrayList<JComponent>()).add(compObj);
      }
    }
    return menuBarObj;
  }

  /**
   * Returns a popup menu built by 'loadMenuBar()'.
   * @param nameStr the name of the popup menu.
   * @return the popup menu (an IstiPopupMenu), or null if none has the name.
   */
  public JPopupMenu getPopupMenu(String nameStr)
  {
    return popupsTable.get(nameStr);
  }

  /**
   * Shows or hides the menu items (and menus) that have the given name.
   * @param nameStr the name of the items.
   * @param showFlag true to show the items; false to hide them.
   */
  public void updateMenuItemShown(String nameStr, boolean showFlag)
  {
    final List<JComponent> list = itemsTable.get(nameStr);
    if(list != null)
    {
      for(JComponent compObj : list)
        compObj.setVisible(showFlag);
    }
  }
}
