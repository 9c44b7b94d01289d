package com.fendalia.util.propertyeditor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyEditorSupport;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

/**
 * Class BooleanPropertyEditor is a property editor for boolean values,
 * shown as a check box or a radio button.  Action listeners are notified
 * when the user changes the selection.
 */
public class BooleanPropertyEditor extends PropertyEditorSupport
{
  /** Style value for a check box. */
  public static final int CHECK_BOX = 0;
  /** Style value for a radio button. */
  public static final int RADIO_BUTTON = 1;
  private final AbstractButton buttonObj;
  private final List<ActionListener> listenersList = new ArrayList<>();

  /**
   * Creates a boolean property editor.
   * @param style CHECK_BOX or RADIO_BUTTON.
   */
  public BooleanPropertyEditor(int style)
  {
    buttonObj = (style == RADIO_BUTTON) ? new JRadioButton() : new JCheckBox();
    buttonObj.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evtObj)
      {       //user changed selection; notify listeners in order added
        final ActionEvent evt = new ActionEvent(BooleanPropertyEditor.this,
                          ActionEvent.ACTION_PERFORMED,evtObj.getActionCommand());
        for(ActionListener l : new ArrayList<>(listenersList))
          l.actionPerformed(evt);
      }
    });
  }

  /**
   * Adds a listener notified when the user changes the selection.
   * @param listenerObj the listener to add.
   */
  public void addActionListener(ActionListener listenerObj)
  {
    listenersList.add(listenerObj);
  }

  /**
   * Returns the selection state.
   * @return true if selected.
   */
  public boolean isSelected()
  {
    return buttonObj.isSelected();
  }

  /**
   * Sets the selection state (without notifying the action listeners).
   * @param flgVal true to select.
   */
  public void setSelected(boolean flgVal)
  {
    buttonObj.setSelected(flgVal);
  }

  /**
   * Returns the value.
   * @return Boolean.TRUE if selected, else Boolean.FALSE.
   */
  public Object getValue()
  {
    return Boolean.valueOf(buttonObj.isSelected());
  }

  /**
   * Sets the value.
   * @param value a Boolean or a "true"/"false" string.
   */
  public void setValue(Object value)
  {
    buttonObj.setSelected(value instanceof Boolean ? ((Boolean)value).booleanValue() :
                                        Boolean.parseBoolean(String.valueOf(value)));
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
