package com.fendalia.util.propertyeditor;

import java.awt.Component;
import java.beans.PropertyEditorSupport;

import javax.swing.JComboBox;

/**
 * Class ValueArrayPropertyEditor is a property editor that selects its
 * value from an array of strings.  With no strings given, any text may
 * be entered.
 */
public class ValueArrayPropertyEditor extends PropertyEditorSupport
{
  private final JComboBox<String> comboBoxObj;

  /**
   * Creates an editor with no fixed values (used when the editor class is
   * named in layer property information).
   */
  public ValueArrayPropertyEditor()
  {
    this(new String[0]);
  }

  /**
   * Creates an editor that selects from the given values.
   * @param valuesArr the values to select from.
   */
  public ValueArrayPropertyEditor(String[] valuesArr)
  {
    comboBoxObj = new JComboBox<>(valuesArr);
    comboBoxObj.setEditable(valuesArr.length == 0);
  }

  /**
   * Returns the selected value.
   * @return The selected value string.
   */
  public Object getValue()
  {
    final Object obj = comboBoxObj.isEditable() ?
                  comboBoxObj.getEditor().getItem() : comboBoxObj.getSelectedItem();
    return (obj != null) ? obj.toString() : "";
  }

  /**
   * Selects the given value.
   * @param value the value (its string form is selected).
   */
  public void setValue(Object value)
  {
    comboBoxObj.setSelectedItem((value != null) ? value.toString() : null);
  }

  public String getAsText()
  {
    return (String)getValue();
  }

  public void setAsText(String text)
  {
    setValue(text);
  }

  public boolean supportsCustomEditor()
  {
    return true;
  }

  public Component getCustomEditor()
  {
    return comboBoxObj;
  }
}
