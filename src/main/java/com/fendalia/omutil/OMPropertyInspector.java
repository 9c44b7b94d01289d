package com.fendalia.omutil;

import com.bbn.openmap.PropertyConsumer;
import com.bbn.openmap.util.PropUtils;
import com.fendalia.util.gui.IstiDialogPopup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorSupport;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Class OMPropertyInspector is a property sheet for a map component (such
 * as a layer) that is a PropertyConsumer.  It shows the properties named
 * by the consumer's property information ("initProperties", or else all
 * of its entries), each edited by the editor class named in the
 * "NAME.editor" entry or in a text field.  'OK' sends a "ChangeAll"
 * property-change event; the edited properties are then available via
 * 'getProperties()'.
 */
public class OMPropertyInspector extends JPanel
{
  private static final long serialVersionUID = 1L;
  /** Property name of the event sent when 'OK' is pressed. */
  public static final String CHANGE_ALL_STR = "ChangeAll";
  private final PropertyConsumer consumerObj;
  private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
  /** Editors by (unscoped) property name, in display order. */
  private final Map<String,PropertyEditor> editorsMap = new LinkedHashMap<>();
  private final JPanel fieldsPanel = new JPanel(new GridBagLayout());
  private Properties defaultPropsObj = null;
  private Properties propertiesObj = null;
  private IstiDialogPopup.CloseListener closeListenerObj = null;
  private IstiDialogPopup dialogObj = null;

  /**
   * Creates a property inspector.
   * @param consumerObj the component whose properties are edited.
   */
  public OMPropertyInspector(PropertyConsumer consumerObj)
  {
    super(new BorderLayout());
    this.consumerObj = consumerObj;
    final JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    final JButton okButton = new JButton("OK");
    final JButton cancelButton = new JButton("Cancel");
    final JButton defaultsButton = new JButton("Defaults");
    okButton.addActionListener(e -> closeDialog(true));
    cancelButton.addActionListener(e -> closeDialog(false));
    defaultsButton.addActionListener(e -> loadValues(defaultPropsObj));
    buttonsPanel.add(okButton);
    buttonsPanel.add(cancelButton);
    buttonsPanel.add(defaultsButton);
    add(fieldsPanel,BorderLayout.CENTER);
    add(buttonsPanel,BorderLayout.SOUTH);
  }

  /**
   * Shows the error color on the given component (used to mark layers
   * that had errors).
   * @param compObj the component.
   */
  public static void setErrorColor(Component compObj)
  {
    compObj.setForeground(Color.red);
  }

  /**
   * Sets the listener called when the dialog is closed.
   * @param listenerObj the listener, or null for none.
   */
  public void setDialogCloseListenerObj(IstiDialogPopup.CloseListener listenerObj)
  {
    closeListenerObj = listenerObj;
  }

  /**
   * Sets the properties loaded by the 'Defaults' button (entries under
   * the consumer's prefix); with none set the button does nothing.
   * @param propsObj the default properties, or null.
   */
  public void setDefaultProperties(Properties propsObj)
  {
    defaultPropsObj = propsObj;
  }

  /**
   * Adds a listener for the "ChangeAll" event, sent when 'OK' is pressed.
   * @param listenerObj the listener to add.
   */
  public void addPropertyChangeListener(PropertyChangeListener listenerObj)
  {
    if(changeSupport != null)      //null while the JPanel is constructed
      changeSupport.addPropertyChangeListener(listenerObj);
    else
      super.addPropertyChangeListener(listenerObj);
  }

  /**
   * Returns the consumer's properties with the values set via 'OK'.
   * @return A Properties object.
   */
  public Object getProperties()
  {
    return (propertiesObj != null) ? propertiesObj : consumerObj.getProperties(null);
  }

  /**
   * Shows the inspector in a dialog, waiting if modal.
   * @param parentComp the parent component, or null.
   * @param nameStr the name for the dialog window.
   * @param titleStr the dialog title.
   * @param modalFlag true for a modal dialog.
   */
  public void showDialog(Component parentComp, String nameStr, String titleStr,
                                                               boolean modalFlag)
  {
    showDialog(parentComp,nameStr,titleStr,modalFlag,modalFlag);
  }

  /**
   * Shows the inspector in a dialog, with the consumer's current values.
   * @param parentComp the parent component, or null.
   * @param nameStr the name for the dialog window.
   * @param titleStr the dialog title.
   * @param modalFlag true for a modal dialog.
   * @param waitFlag true to wait until the dialog is closed.
   */
  public void showDialog(Component parentComp, String nameStr, String titleStr,
                                          boolean modalFlag, boolean waitFlag)
  {
    if(dialogObj != null)
      dialogObj.close();
    buildFields();
    loadValues(consumerObj.getProperties(null));
    dialogObj = new IstiDialogPopup(parentComp,null,this,titleStr,
                   JOptionPane.PLAIN_MESSAGE,null,0,modalFlag,true,-99);
    dialogObj.getDialogObj().setName(nameStr);
    if(closeListenerObj != null)
      dialogObj.addCloseListener(closeListenerObj);
    if(waitFlag)
      dialogObj.showAndWait();
    else
      dialogObj.show();
  }

  /**
   * Closes the dialog.
   * @param okFlag true to first take the edited values (as 'OK' does).
   */
  public void closeDialog(boolean okFlag)
  {
    if(okFlag && !editorsMap.isEmpty())
    {
      final Properties propsObj = consumerObj.getProperties(null);
      final String prefixStr = PropUtils.getScopedPropertyPrefix(consumerObj);
      for(Map.Entry<String,PropertyEditor> entryObj : editorsMap.entrySet())
      {
        final String valueStr = entryObj.getValue().getAsText();
        propsObj.setProperty(prefixStr + entryObj.getKey(),
                                            (valueStr != null) ? valueStr : "");
      }
      propertiesObj = propsObj;
      changeSupport.firePropertyChange(CHANGE_ALL_STR,null,propsObj);
    }
    if(dialogObj != null)
      dialogObj.close();
  }

  /**
   * Creates the editors for the properties the consumer describes.
   */
  private void buildFields()
  {
    editorsMap.clear();
    fieldsPanel.removeAll();
    final Properties infoObj = consumerObj.getPropertyInfo(null);
    final String initStr = infoObj.getProperty("initProperties");
    final List<String> namesList = new ArrayList<>();
    if(infoObj.getProperty("prettyName") != null)
      namesList.add("prettyName");
    if(initStr != null)
      namesList.addAll(PropUtils.parseSpacedMarkers(initStr));
    else
    {
      for(String keyStr : infoObj.stringPropertyNames())
      {
        if(keyStr.indexOf('.') < 0 && !keyStr.equals("initProperties"))
          namesList.add(keyStr);
      }
    }
    final GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets = new Insets(3,5,3,5);
    gbc.anchor = GridBagConstraints.WEST;
    for(String nameStr : namesList)
    {
      if(editorsMap.containsKey(nameStr))
        continue;
      final PropertyEditor editorObj = createEditor(infoObj.getProperty(nameStr + ".editor"));
      editorsMap.put(nameStr,editorObj);
      final String descStr = infoObj.getProperty(nameStr);
      gbc.gridx = 0;
      gbc.weightx = 0.0;
      gbc.fill = GridBagConstraints.NONE;
      fieldsPanel.add(new JLabel(nameStr),gbc);
      gbc.gridx = 1;
      gbc.weightx = 1.0;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      final Component editorComp = editorObj.getCustomEditor();
      if(editorComp instanceof JComponent && descStr != null)
        ((JComponent)editorComp).setToolTipText(descStr);
      fieldsPanel.add(editorComp,gbc);
    }
  }

  /**
   * Loads the editors from the given properties (entries under the
   * consumer's prefix; missing entries leave an editor unchanged).
   * @param propsObj the properties, or null to do nothing.
   */
  private void loadValues(Properties propsObj)
  {
    if(propsObj == null)
      return;
    final String prefixStr = PropUtils.getScopedPropertyPrefix(consumerObj);
    for(Map.Entry<String,PropertyEditor> entryObj : editorsMap.entrySet())
    {
      final String valueStr = propsObj.getProperty(prefixStr + entryObj.getKey());
      if(valueStr == null)
        continue;
      try
      {
        entryObj.getValue().setAsText(valueStr);
      }
      catch(IllegalArgumentException ex)
      {  //editor without a text form of its value
        entryObj.getValue().setValue(valueStr);
      }
    }
  }

  /**
   * Creates the editor of the given class, or a text-field editor.
   * @param classNameStr the editor class name, or null.
   * @return The editor.
   */
  private static PropertyEditor createEditor(String classNameStr)
  {
    if(classNameStr != null)
    {
      try
      {
        final Object obj = Class.forName(classNameStr).getDeclaredConstructor().newInstance();
        if(obj instanceof PropertyEditor && ((PropertyEditor)obj).supportsCustomEditor())
          return (PropertyEditor)obj;
      }
      catch(Exception ex)
      {  //use text field
      }
    }
    return new PropertyEditorSupport()
      {
        private final JTextField textField = new JTextField(20);

        public String getAsText()
        {
          return textField.getText();
        }

        public void setAsText(String text)
        {
          textField.setText(text);
        }

        public boolean supportsCustomEditor()
        {
          return true;
        }

        public Component getCustomEditor()
        {
          return textField;
        }
      };
  }
}
