package com.fendalia.util.propertyeditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyEditorSupport;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;

/**
 * Class ColorPropertyEditor is a property editor for Color values:  a
 * button showing the color, which opens a color chooser.  Action listeners
 * are notified whenever the value changes.
 */
public class ColorPropertyEditor extends PropertyEditorSupport
{
  private final JButton buttonObj = new JButton();
  private final List<ActionListener> listenersList = new ArrayList<>();

  /**
   * Creates a color property editor.
   */
  public ColorPropertyEditor()
  {
    super.setValue(Color.black);
    buttonObj.setIcon(new Icon()
    {
      public void paintIcon(Component c, Graphics g, int x, int y)
      {
        g.setColor((Color)getValue());
        g.fillRect(x,y,getIconWidth(),getIconHeight());
        g.setColor(Color.black);
        g.drawRect(x,y,getIconWidth()-1,getIconHeight()-1);
      }
      public int getIconWidth()
      {
        return 40;
      }
      public int getIconHeight()
      {
        return 14;
      }
    });
    buttonObj.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evtObj)
      {
        final Color colorObj = JColorChooser.showDialog(buttonObj,
                                               "Select Color",(Color)getValue());
        if(colorObj != null)
          setValue(colorObj);
      }
    });
  }

  /**
   * Adds a listener notified when the value changes.
   * @param listenerObj the listener to add.
   */
  public void addActionListener(ActionListener listenerObj)
  {
    listenersList.add(listenerObj);
  }

  /**
   * Sets the value and notifies the action listeners if it changed.
   * @param value the Color object.
   */
  public void setValue(Object value)
  {
    if(value instanceof Color && !value.equals(getValue()))
    {
      super.setValue(value);
      buttonObj.repaint();
      final ActionEvent evt =
                     new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"color");
      for(ActionListener l : new ArrayList<>(listenersList))
        l.actionPerformed(evt);
    }
  }

  public boolean supportsCustomEditor()
  {
    return true;
  }

  public Component getCustomEditor()
  {
    return buttonObj;
  }
}
