package com.fendalia.util.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.font.FontRenderContext;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Class GuiUtilFns holds static GUI utility methods.
 */
public class GuiUtilFns
{
  /**
   * Creates a font.
   * @param nameStr the font name (such as "Monospaced").
   * @param style the 'Font' style.
   * @param size the point size.
   * @return the font.
   */
  public static Font createFont(String nameStr, int style, int size)
  {
    return new Font(nameStr, style, size);
  }

  /**
   * Returns the selected values of a list.
   * @param listObj the list.
   * @return the selected values, in index order.
   */
  public static List getSelectedValuesList(JList listObj)
  {
    return listObj.getSelectedValuesList();
  }

  /**
   * Returns a string of spaces at least the given width when drawn in the
   * component's font.
   * @param width the width in pixels.
   * @param compObj the component.
   * @return the string of spaces.
   */
  public static String getSpacerStrForWidth(int width, JComponent compObj)
  {
    final FontMetrics fmObj = compObj.getFontMetrics(compObj.getFont());
    final StringBuilder buff = new StringBuilder();
    while(fmObj.stringWidth(buff.toString()) < width)
      buff.append(' ');
    return buff.toString();
  }

  /**
   * Returns the width of the string drawn in the font.
   * @param fontObj the font.
   * @param str the string.
   * @return the width in pixels.
   */
  public static int getStringWidth(Font fontObj, String str)
  {
    return (int)Math.ceil(fontObj.getStringBounds(str,
                    new FontRenderContext(null, true, true)).getWidth());
  }

  /**
   * Returns the width of the string drawn in the font.
   * @param fontObj the font, or null.
   * @param str the string.
   * @param defaultWidth the width to return if the font is null.
   * @return the width in pixels.
   */
  public static int getStringWidth(Font fontObj, String str,
                                   int defaultWidth)
  {
    return (fontObj != null) ? getStringWidth(fontObj, str) : defaultWidth;
  }

  /**
   * Makes the list the given width while it is empty (its cells set the
   * width otherwise).
   * @param listObj the list.
   * @param width the width in pixels.
   */
  public static void setEmptyJListWidth(final JList listObj, final int width)
  {
    final ListModel modelObj = listObj.getModel();
    final ListDataListener listenerObj = new ListDataListener()
      {
        public void intervalAdded(ListDataEvent evtObj)
        {
          contentsChanged(evtObj);
        }

        public void intervalRemoved(ListDataEvent evtObj)
        {
          contentsChanged(evtObj);
        }

        public void contentsChanged(ListDataEvent evtObj)
        {
          listObj.setFixedCellWidth((modelObj.getSize() > 0) ? -1 : width);
        }
      };
    listenerObj.contentsChanged(null);
    modelObj.addListDataListener(listenerObj);
  }

  /**
   * Sets whether the buttons in the container (and in the containers in
   * it) paint their content area.
   * @param containerObj the container.
   * @param flag true to paint the content area; false for none.
   */
  public static void setButtonsContentAreaFilled(Container containerObj,
                                                 boolean flag)
  {
    for(Component compObj : containerObj.getComponents())
    {
      if(compObj instanceof AbstractButton)
        ((AbstractButton)compObj).setContentAreaFilled(flag);
      else if(compObj instanceof Container)
        setButtonsContentAreaFilled((Container)compObj, flag);
    }
  }

  /**
   * Sets the preferred, minimum, maximum and current size of the
   * component.
   * @param compObj the component.
   * @param dimObj the size.
   */
  public static void sizeComponent(Component compObj, Dimension dimObj)
  {
    compObj.setPreferredSize(dimObj);
    compObj.setMinimumSize(dimObj);
    compObj.setMaximumSize(dimObj);
    compObj.setSize(dimObj);
  }
}
