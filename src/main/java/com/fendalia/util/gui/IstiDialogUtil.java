package com.fendalia.util.gui;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Class IstiDialogUtil shows message and confirmation popups (via
 * 'IstiDialogPopup') over a given parent component.  Methods that return
 * a selection wait until the popup is closed, even when it is non-modal.
 */
public class IstiDialogUtil
{
  /** The parent component for the popups, or null. */
  private final Component parentComp;

  /**
   * Creates a dialog utility.
   * @param parentComp the parent component for the popups, or null.
   */
  public IstiDialogUtil(Component parentComp)
  {
    this.parentComp = parentComp;
  }

  /**
   * Shows a message popup.
   * @param msgStr the message text.
   * @param titleStr the title text.
   * @param msgType the 'JOptionPane' message type.
   * @param modalFlag true for a modal popup (shown until closed); false
   * to return at once.
   */
  public void popupMessage(String msgStr, String titleStr, int msgType,
                           boolean modalFlag)
  {
    IstiDialogPopup.showOptionDialog(parentComp, msgStr, titleStr,
              JOptionPane.DEFAULT_OPTION, msgType, modalFlag, false);
  }

  /**
   * Shows an error message popup with the title "Error".
   * @param msgStr the message text.
   * @param modalFlag true for a modal popup.
   * @param waitFlag true to wait until the popup is closed.
   */
  public void popupErrorMessage(String msgStr, boolean modalFlag,
                                boolean waitFlag)
  {
    IstiDialogPopup.showOptionDialog(parentComp, msgStr, "Error",
       JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, modalFlag,
                                                                 waitFlag);
  }

  /**
   * Shows a "Yes"/"No" confirmation popup and waits for the answer.
   * @param msgStr the message text.
   * @param titleStr the title text.
   * @param modalFlag true for a modal popup.
   * @return 'JOptionPane.YES_OPTION' (0), 'NO_OPTION' or 'CLOSED_OPTION'.
   */
  public int popupYesNoConfirmMessage(String msgStr, String titleStr,
                                      boolean modalFlag)
  {
    return IstiDialogPopup.showOptionDialog(parentComp, msgStr, titleStr,
                 JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                                                        modalFlag, true);
  }

  /**
   * Shows an "OK"/"Cancel" confirmation popup and waits for the answer.
   * @param msgStr the message text.
   * @param titleStr the title text.
   * @param modalFlag true for a modal popup.
   * @return 'JOptionPane.OK_OPTION' (0), 'CANCEL_OPTION' or
   * 'CLOSED_OPTION'.
   */
  public int popupOKConfirmMessage(String msgStr, String titleStr,
                                   boolean modalFlag)
  {
    return IstiDialogPopup.showOptionDialog(parentComp, msgStr, titleStr,
              JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                                                        modalFlag, true);
  }

  /**
   * Shows a popup with the given option buttons and waits for the answer.
   * @param msgStr the message text.
   * @param titleStr the title text.
   * @param optionsArr the button texts.
   * @param initialValueIdx index of the initially selected button.
   * @param modalFlag true for a modal popup.
   * @return the index of the selected button, or
   * 'JOptionPane.CLOSED_OPTION' if closed without a selection.
   */
  public int popupOptionsMessage(String msgStr, String titleStr,
                String[] optionsArr, int initialValueIdx, boolean modalFlag)
  {
    final IstiDialogPopup popupObj = new IstiDialogPopup(parentComp, null,
                      msgStr, titleStr, JOptionPane.QUESTION_MESSAGE,
                      optionsArr, initialValueIdx, modalFlag, true,
                                               JOptionPane.DEFAULT_OPTION);
    popupObj.setDefaultCloseOperation(
                               javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    return popupObj.showAndReturnIndex();
  }
}
