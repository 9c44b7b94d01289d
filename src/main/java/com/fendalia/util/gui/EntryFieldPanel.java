package com.fendalia.util.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Class EntryFieldPanel is a panel with a prompt and a labeled text
 * field, shown in an "OK"/"Cancel" dialog to ask for a value.
 */
public class EntryFieldPanel extends JPanel
{
  private static final long serialVersionUID = 1L;
  /** The text field. */
  private final JTextField textFieldObj = new JTextField(25);
  /** The dialog currently showing this panel, or null. */
  private IstiDialogPopup popupObj = null;

  /**
   * Creates an entry-field panel.
   * @param promptStr the prompt shown above the field.
   * @param labelStr the label shown before the field.
   */
  public EntryFieldPanel(String promptStr, String labelStr)
  {
    super(new BorderLayout(0, 8));
    add(new JLabel(promptStr), BorderLayout.NORTH);
    final JPanel fieldPanel = new JPanel(new BorderLayout(4, 0));
    fieldPanel.add(new JLabel(labelStr), BorderLayout.WEST);
    fieldPanel.add(textFieldObj, BorderLayout.CENTER);
    add(fieldPanel, BorderLayout.CENTER);
    textFieldObj.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent evtObj)
        {     //Enter in field acts as "OK"
          if(popupObj != null)
          {
            popupObj.getOptionPaneObj().setValue(
                                     Integer.valueOf(JOptionPane.OK_OPTION));
          }
        }
      });
  }

  /**
   * Shows the panel in a dialog and waits until it is closed.
   * @param parentComp the parent component, or null.
   * @param titleStr the dialog title.
   * @param modalFlag true for a modal dialog.
   * @return the entered text if "OK" was selected; null if not.
   */
  public String showPanelInDialog(Component parentComp, String titleStr,
                                  boolean modalFlag)
  {
    popupObj = new IstiDialogPopup(parentComp, this, titleStr,
          JOptionPane.PLAIN_MESSAGE, modalFlag, JOptionPane.OK_CANCEL_OPTION);
    popupObj.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    popupObj.setInitialFocusComponent(textFieldObj);
    final int idx = popupObj.showAndReturnIndex();
    popupObj = null;
    return (idx == JOptionPane.OK_OPTION) ? textFieldObj.getText() : null;
  }
}
