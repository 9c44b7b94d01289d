package com.fendalia.util.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Class IstiMenu is a menu whose items stand for values.  When an item is
 * chosen, its value becomes the menu's selected value, its tool-tip text
 * becomes the menu's, and the item's listener is called with an event
 * whose source is this menu.
 */
public class IstiMenu extends JMenu
{
  private static final long serialVersionUID = 1L;
  /** The value of the last chosen item, or null. */
  private Object selectedValue = null;

  /**
   * Creates a menu.
   * @param textStr the menu text.
   */
  public IstiMenu(String textStr)
  {
    super(textStr);
  }

  /**
   * Returns the value of the last chosen item.
   * @return the selected value, or null if no item has been chosen.
   */
  public Object getSelectedValue()
  {
    return selectedValue;
  }

  /**
   * Creates an item for a value (not added to the menu).
   * @param valueObj the value; its string form is the item text.
   * @param tipStr the tool-tip text for the item, or null.
   * @param listenerObj the listener to call when the item is chosen, or
   * null for none.
   * @return the new item.
   */
  JMenuItem createValueItem(final Object valueObj, final String tipStr,
                            final ActionListener listenerObj)
  {
    final JMenuItem itemObj = new JMenuItem(String.valueOf(valueObj));
    itemObj.setToolTipText(tipStr);
    itemObj.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent evtObj)
        {
          selectedValue = valueObj;
          setToolTipText(tipStr);
          if(listenerObj != null)
          {
            listenerObj.actionPerformed(new ActionEvent(IstiMenu.this,
                evtObj.getID(), evtObj.getActionCommand(), evtObj.getWhen(),
                                                    evtObj.getModifiers()));
          }
        }
      });
    return itemObj;
  }
}
