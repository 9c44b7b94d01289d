package com.fendalia.quakewatch.client.utils;

import com.fendalia.util.CfgProperties;
import com.fendalia.util.propertyeditor.BooleanPropertyEditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

/**
 * Class ColorSetPropertyEditor
 *
 * This class is a specialization of the BooleanPropertyEditor class,
 * that is used to prompt and save color set selections.
 *
 *
 */
class ColorSetPropertyEditor extends BooleanPropertyEditor implements
    ActionListener
{
  private final CfgProperties settingsProps;
  private final Hashtable propertiesTable;
  /**
   * Always true: selection state follows the values pending in the color editors, not the stored
   * items.
   */
  private final boolean useAuxFlag = true;

  public ColorSetPropertyEditor(final CfgProperties settingsProps_,
                                final Hashtable propertiesTable_,
                                String descStr)
  {
    super(BooleanPropertyEditor.RADIO_BUTTON);
    settingsProps = settingsProps_;
    propertiesTable = propertiesTable_;
    // Sets the initial radio state. While ClientColorConfig is still being built, the table is
    // empty and this reports selected; later refreshes correct it.
    updateActionComponent();
    addActionListener(
        new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            // Applies the scheme only when it is switched on. Switching it off changes no colors,
            // and the state is then recomputed from the colors.
            if(isSelected())
            {
              ClientColorConfig.selectColorSet(settingsProps, propertiesTable, true);
            }
            updateActionComponent();
          }
        }
    );
  }

  /**
   * Method actionPerformed
   *
   * callback for the ActionListener interface
   *
   * @param e ActionEvent
   */
  public void actionPerformed(ActionEvent e)
  {
    // Fired by the individual color editors and by the other set editor.
    updateActionComponent();
  }

  public Object getValue()
  {
    return super.getValue();
  }

  /**
   * Sets the value and updates the selection state.
   *
   * @param someObj
   */
  public void setValue(Object someObj)
  {
    super.setValue(someObj);
    // Recomputed after the value is set, so the radio state reflects whether the colors match
    // rather than the value passed in.
    updateActionComponent();
  }

  final protected void updateActionComponent()
  {
    final boolean selected =
        ClientColorConfig.isColorSetSelected(settingsProps, propertiesTable, true);
    setSelected(selected);
  }
}
