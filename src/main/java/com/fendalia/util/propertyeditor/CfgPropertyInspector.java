package com.fendalia.util.propertyeditor;

import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgPropValidator;
import com.fendalia.util.CfgProperties;
import com.fendalia.util.gui.IstiDialogPopup;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorSupport;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Class CfgPropertyInspector is a property sheet over a CfgProperties
 * object, with one tab per item group.  Items with no group, in a group
 * that is not visible, or flagged to be ignored are not shown (in startup
 * mode only items flagged for the startup configuration are shown).  Edits
 * are held in the editors until 'OK' is pressed; then the values are set
 * into the items and, if any changed, a "ChangeAll" property-change event
 * is sent to the listeners added via 'addPropertyChangeListener()'.
 * An item whose auxiliary object is a PropertyEditor is edited with it.
 */
public class CfgPropertyInspector extends JPanel
{
  private static final long serialVersionUID = 1L;
  /** Property name of the event sent when values were changed. */
  public static final String CHANGE_ALL_STR = "ChangeAll";
  private final CfgProperties cfgProps;
  private final boolean startupConfigFlag;
  /** Editors for items, in item order. */
  private final Map<CfgPropItem,PropertyEditor> editorsMap = new LinkedHashMap<>();
  /** Items shown, by group name, in order. */
  private final Map<String,List<CfgPropItem>> groupsMap = new LinkedHashMap<>();
  private final JTabbedPane tabbedPane = new JTabbedPane();
  private final JButton okButton = new JButton("OK");
  private final JButton cancelButton = new JButton("Cancel");
  private final JButton resetButton = new JButton("Reset");
  private final JButton defaultsButton = new JButton("Defaults");
  private final JButton helpButton = new JButton("Help");
  private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
  private boolean initialFocusOnFirstCompFlag = false;
  private IstiDialogPopup dialogObj = null;

  /**
   * Creates a property inspector for all shown items.
   * @param cfgProps the configuration properties to edit.
   */
  public CfgPropertyInspector(CfgProperties cfgProps)
  {
    this(cfgProps,false);
  }

  /**
   * Creates a property inspector.
   * @param cfgProps the configuration properties to edit.
   * @param startupConfigFlag true to show only the items flagged for the
   * startup configuration.
   */
  public CfgPropertyInspector(CfgProperties cfgProps, boolean startupConfigFlag)
  {
    super(new BorderLayout());
    this.cfgProps = cfgProps;
    this.startupConfigFlag = startupConfigFlag;
    for(CfgPropItem itemObj : cfgProps.values())
    {
      final boolean showFlag = isItemShown(itemObj);
      if(showFlag)
      {
        groupsMap.computeIfAbsent(itemObj.getGroupSelObj().toString(),
                                       k -> new ArrayList<>()).add(itemObj);
      }
      //auxiliary editors are kept even when not shown, since they may
      // be changed by other editors (such as color-set selectors):
      if(showFlag || itemObj.getAuxiliaryObj() instanceof PropertyEditor)
        editorsMap.put(itemObj,createEditor(itemObj));
    }
    final JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    for(JButton buttonObj : new JButton[] {okButton,cancelButton,resetButton,
                                                   defaultsButton,helpButton})
    {
      buttonsPanel.add(buttonObj);
    }
    helpButton.setVisible(false);           //shown when listener added
    add(tabbedPane,BorderLayout.CENTER);
    add(buttonsPanel,BorderLayout.SOUTH);
    okButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evtObj)
      {
        if(commitValues())
          closeDialog(false);
      }
    });
    cancelButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evtObj)
      {
        closeDialog(false);
      }
    });
    resetButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evtObj)
      {
        loadEditorValues(false,true);
      }
    });
    defaultsButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evtObj)
      {
        loadDefaultConfigSettings(false);
      }
    });
    loadEditorValues(false,true);
    buildTabs();
  }

  /**
   * Determines whether the item is shown in this inspector.
   * @param itemObj the item.
   * @return true if shown.
   */
  private boolean isItemShown(CfgPropItem itemObj)
  {
    final Object groupObj = itemObj.getGroupSelObj();
    return groupObj != null && !itemObj.getIgnoreItemFlag() &&
           (!(groupObj instanceof CfgPropItem.ItemGroupSelector) ||
                           ((CfgPropItem.ItemGroupSelector)groupObj).isVisible()) &&
                        (!startupConfigFlag || itemObj.getStartupConfigFlag());
  }

  /**
   * Creates the editor for the item.
   * @param itemObj the item.
   * @return The editor.
   */
  private PropertyEditor createEditor(CfgPropItem itemObj)
  {
    final Object obj = itemObj.getValue();
    final CfgPropValidator validatorObj;
    final Object[] valuesArr;
    if(itemObj.getAuxiliaryObj() instanceof PropertyEditor)
      return (PropertyEditor)itemObj.getAuxiliaryObj();
    if(obj instanceof Boolean)
      return new BooleanPropertyEditor(BooleanPropertyEditor.CHECK_BOX);
    if(obj instanceof java.awt.Color)
      return new ColorPropertyEditor();
    if((validatorObj=itemObj.getValidator()) != null &&
                              (valuesArr=validatorObj.getValidValuesArr()) != null)
    {  //validator with list of allowed values; select from list
      final String[] strArr = new String[valuesArr.length];
      for(int i=0; i<valuesArr.length; ++i)
        strArr[i] = String.valueOf(valuesArr[i]);
      return new ValueArrayPropertyEditor(strArr);
    }
    if(obj instanceof EncryptedLoginInformation)
      return new LoginInfoEditor();
    return new TextEditor();
  }

  /**
   * Puts the shown editors into one tab per group.  Called again when the
   * dialog is shown, since an auxiliary editor may have been shown elsewhere.
   */
  private void buildTabs()
  {
    final String tabStr = getCurrentTabName();
    tabbedPane.removeAll();
    for(Map.Entry<String,List<CfgPropItem>> entryObj : groupsMap.entrySet())
    {
      final JPanel panelObj = new JPanel(new GridBagLayout());
      final GridBagConstraints gbc = new GridBagConstraints();
      gbc.insets = new Insets(3,5,3,5);
      gbc.anchor = GridBagConstraints.WEST;
      for(CfgPropItem itemObj : entryObj.getValue())
      {
        final String descStr = itemObj.getDescriptionStr();
        gbc.gridx = 0;
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        panelObj.add(new JLabel((descStr != null) ? descStr : itemObj.getName()),gbc);
        gbc.gridx = 1;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panelObj.add(editorsMap.get(itemObj).getCustomEditor(),gbc);
      }
      gbc.gridx = 0;              //filler so items stay at top
      gbc.weighty = 1.0;
      panelObj.add(new JLabel(),gbc);
      final JScrollPane scrollPane = new JScrollPane(panelObj);
      scrollPane.setBorder(BorderFactory.createEmptyBorder());
      tabbedPane.addTab(entryObj.getKey(),scrollPane);
    }
    if(tabStr != null)
      setSelectedTabName(tabStr);
  }

  /**
   * Loads the editors from the item values or default values.
   * @param defaultsFlag true to load default values.
   * @param allFlag true for all editors; false for the current tab only.
   */
  private void loadEditorValues(boolean defaultsFlag, boolean allFlag)
  {
    final List<CfgPropItem> tabItemsList = allFlag ? null :
                                              groupsMap.get(getCurrentTabName());
    for(Map.Entry<CfgPropItem,PropertyEditor> entryObj : editorsMap.entrySet())
    {
      final CfgPropItem itemObj = entryObj.getKey();
      if(allFlag || (tabItemsList != null && tabItemsList.contains(itemObj)))
      {
        entryObj.getValue().setValue(defaultsFlag ? itemObj.getDefaultValue() :
                                                           itemObj.getValue());
      }
    }
  }

  /**
   * Loads the default values into the editors (they are set into the items
   * when 'OK' is pressed).
   * @param allFlag true for all items; false for the items on the current
   * tab only.
   */
  public void loadDefaultConfigSettings(boolean allFlag)
  {
    loadEditorValues(true,allFlag);
  }

  /**
   * Sets the editor values into the items.  If any value changed then a
   * "ChangeAll" event is sent.  A value that is not accepted by its item
   * is reported in a message dialog and its tab is selected.
   * @return true if all values were accepted; false if not.
   */
  protected boolean commitValues()
  {
    boolean changedFlag = false;
    CfgPropItem errItemObj = null;
    for(Map.Entry<CfgPropItem,PropertyEditor> entryObj : editorsMap.entrySet())
    {
      final CfgPropItem itemObj = entryObj.getKey();
      final Object oldObj = itemObj.getValue();
      if(!itemObj.setValue(entryObj.getValue().getValue()))
      {
        if(errItemObj == null)
          errItemObj = itemObj;
      }
      else if(!Objects.equals(oldObj,itemObj.getValue()))
        changedFlag = true;
    }
    if(changedFlag)
      changeSupport.firePropertyChange(CHANGE_ALL_STR,null,cfgProps);
    if(errItemObj == null)
      return true;
    for(Map.Entry<String,List<CfgPropItem>> entryObj : groupsMap.entrySet())
    {
      if(entryObj.getValue().contains(errItemObj))
        setSelectedTabName(entryObj.getKey());
    }
    final String descStr = errItemObj.getDescriptionStr();
    IstiDialogPopup.showOptionDialog(this,"Invalid value for \"" +
                  ((descStr != null) ? descStr : errItemObj.getName()) + "\":  " +
                  editorsMap.get(errItemObj).getValue(),"Invalid Setting",
                          JOptionPane.DEFAULT_OPTION,JOptionPane.ERROR_MESSAGE);
    return false;
  }

  /**
   * Adds a listener for the "ChangeAll" event, sent after 'OK' changed
   * item values.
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
   * Adds a listener for the 'Help' button and shows the button.
   * @param listenerObj the listener to add.
   */
  public void addHelpActionListener(ActionListener listenerObj)
  {
    helpButton.addActionListener(listenerObj);
    helpButton.setVisible(true);
  }

  /**
   * Sets whether the first editor of the selected tab gets the focus when
   * the dialog is shown.
   * @param flgVal true to focus the first editor.
   */
  public void setInitialFocusOnFirstCompFlag(boolean flgVal)
  {
    initialFocusOnFirstCompFlag = flgVal;
  }

  /**
   * @return the name of the selected tab, or null if none.
   */
  public String getCurrentTabName()
  {
    final int idx = tabbedPane.getSelectedIndex();
    return (idx >= 0) ? tabbedPane.getTitleAt(idx) : null;
  }

  /**
   * Selects the tab with the given name (if there is one).
   * @param nameStr the tab name.
   */
  public void setSelectedTabName(String nameStr)
  {
    final int idx = tabbedPane.indexOfTab(nameStr);
    if(idx >= 0)
      tabbedPane.setSelectedIndex(idx);
  }

  /**
   * @return the 'Cancel' button.
   */
  public JButton getCancelButton()
  {
    return cancelButton;
  }

  /**
   * @return the 'Reset' button (reloads the current item values).
   */
  public JButton getResetButton()
  {
    return resetButton;
  }

  /**
   * @return the 'Defaults' button (loads the default values of the items on
   * the current tab).
   */
  public JButton getDefaultsButton()
  {
    return defaultsButton;
  }

  /**
   * Shows this inspector in a dialog; the dialog waits if modal.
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
   * Shows this inspector in a dialog, with the current item values.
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
    dialogObj = new IstiDialogPopup(parentComp,null,this,titleStr,
                   JOptionPane.PLAIN_MESSAGE,null,0,modalFlag,true,-99);
    dialogObj.getDialogObj().setName(nameStr);
    showDialog(waitFlag);
  }

  /**
   * Shows again the dialog last shown (without waiting), with the current
   * item values.
   */
  public void showDialog()
  {
    if(dialogObj != null)
      showDialog(false);
  }

  /**
   * Shows the dialog with the current item values.
   * @param waitFlag true to wait until the dialog is closed.
   */
  private void showDialog(boolean waitFlag)
  {
    loadEditorValues(false,true);
    buildTabs();
    if(initialFocusOnFirstCompFlag)
    {
      final List<CfgPropItem> itemsList;
      if((itemsList=groupsMap.get(getCurrentTabName())) != null &&
                                                            !itemsList.isEmpty())
      {
        dialogObj.setInitialFocusComponent(
                                editorsMap.get(itemsList.get(0)).getCustomEditor());
      }
    }
    if(waitFlag)
      dialogObj.showAndWait();
    else
      dialogObj.show();
  }

  /**
   * Closes the dialog.
   * @param okFlag true to first set the editor values into the items (as
   * the 'OK' button does); false to discard them.
   */
  public void closeDialog(boolean okFlag)
  {
    if(okFlag)
      commitValues();
    if(dialogObj != null)
      dialogObj.close();
  }

  /**
   * Editor for text values (JTextField).
   */
  private static class TextEditor extends PropertyEditorSupport
  {
    private final JTextField textField = new JTextField(20);

    public Object getValue()
    {
      return textField.getText();
    }

    public void setValue(Object value)
    {
      textField.setText((value != null) ? value.toString() : "");
      textField.setCaretPosition(0);
    }

    public Component getCustomEditor()
    {
      return textField;
    }
  }

  /**
   * Editor for EncryptedLoginInformation values (username and password
   * fields).  The value object is kept unless a field is changed.
   */
  private static class LoginInfoEditor extends PropertyEditorSupport
  {
    private final JTextField userField = new JTextField(12);
    private final JPasswordField passwordField = new JPasswordField(12);
    private final JPanel panelObj = new JPanel(new FlowLayout(FlowLayout.LEFT,3,0));
    private EncryptedLoginInformation loginInfoObj;
    private String passwordStr;

    LoginInfoEditor()
    {
      panelObj.add(new JLabel("Username:"));
      panelObj.add(userField);
      panelObj.add(new JLabel("Password:"));
      panelObj.add(passwordField);
    }

    public Object getValue()
    {
      final String pwdStr = new String(passwordField.getPassword());
      if(userField.getText().equals(loginInfoObj.getUserName()) &&
                                                      pwdStr.equals(passwordStr))
      {
        return loginInfoObj;
      }
      return new EncryptedLoginInformation(userField.getText(),pwdStr);
    }

    public void setValue(Object value)
    {
      loginInfoObj = (value instanceof EncryptedLoginInformation) ?
                (EncryptedLoginInformation)value : new EncryptedLoginInformation();
      passwordStr = loginInfoObj.getPasswordChars().toString();
      userField.setText(loginInfoObj.getUserName());
      passwordField.setText(passwordStr);
    }

    public Component getCustomEditor()
    {
      return panelObj;
    }
  }
}
