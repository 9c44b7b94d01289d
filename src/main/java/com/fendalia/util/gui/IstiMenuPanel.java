package com.fendalia.util.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

/**
 * Class IstiMenuPanel holds a titled menu of named items (an 'IstiMenu')
 * and shows it as a popup below a component.  The menu is also shown in
 * the panel's menu bar.
 */
public class IstiMenuPanel extends JPanel
{
  private static final long serialVersionUID = 1L;
  /** The menu. */
  private final IstiMenu menuObj;

  /**
   * Creates a menu panel.
   * @param titleStr the title of the menu.
   */
  public IstiMenuPanel(String titleStr)
  {
    super(new BorderLayout());
    menuObj = new IstiMenu(titleStr);
    menuObj.getPopupMenu().setBorder(
                                BorderFactory.createTitledBorder(titleStr));
    final JMenuBar menuBarObj = new JMenuBar();
    menuBarObj.add(menuObj);
    add(menuBarObj, BorderLayout.NORTH);
  }

  /**
   * Adds a menu item, replacing any item with the same name.  When the
   * item is chosen the listener is called with the menu ('IstiMenu') as
   * the event source; the menu's 'getSelectedValue()' then returns the
   * item name and its 'getToolTipText()' the item's tool-tip text.
   * @param nameStr the item name (shown as its text).
   * @param tipStr the tool-tip text, or null.
   * @param listenerObj the listener, or null for none.
   */
  public void addMenuItem(String nameStr, String tipStr,
                          ActionListener listenerObj)
  {
    final JMenuItem itemObj =
                       menuObj.createValueItem(nameStr, tipStr, listenerObj);
    final int idx;
    if((idx=findMenuItem(nameStr)) >= 0)
    {     //replace item with same name
      menuObj.remove(idx);
      menuObj.insert(itemObj, idx);
    }
    else
      menuObj.add(itemObj);
  }

  /**
   * Removes the menu item with the given name, if any.
   * @param nameStr the item name.
   */
  public void removeMenuItem(String nameStr)
  {
    final int idx;
    if((idx=findMenuItem(nameStr)) >= 0)
      menuObj.remove(idx);
  }

  /**
   * Returns the number of menu items.
   * @return the number of menu items.
   */
  public int getNumMenuItems()
  {
    return menuObj.getItemCount();
  }

  /**
   * Shows the menu as a popup below the given component.
   * @param parentComponent the component.
   */
  public void show(Component parentComponent)
  {
    menuObj.getPopupMenu().show(parentComponent, 0,
                                              parentComponent.getHeight());
  }

  /**
   * Finds the menu item with the given name.
   * @param nameStr the item name.
   * @return the index of the item, or -1 if not found.
   */
  private int findMenuItem(String nameStr)
  {
    for(int i=0; i<menuObj.getItemCount(); ++i)
    {
      if(menuObj.getItem(i).getText().equals(nameStr))
        return i;
    }
    return -1;
  }
}
