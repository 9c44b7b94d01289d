package com.fendalia.quakewatch.alertgui;

import com.fendalia.quakewatch.alert.AlertRecipient;
import com.fendalia.quakewatch.alert.AlertRecipientsList;
import com.fendalia.util.propertyeditor.CfgPropertyInspector;
import com.fendalia.util.propertyeditor.CfgSettingsDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Class AlertRecipientConfigDialog is the dialog for configuring an
 * email recipient.
 *
 */
public class AlertRecipientConfigDialog extends CfgPropertyInspector
{
  public static final String RECIPIENT_CFG_STR = "Recipient Configuration";
  private static final long serialVersionUID = 1L;
  private final AlertRecipientsList alertRecipientsList;
  private final CfgSettingsDialog cfgSettingsDialog;

  /**
   * Constructor for alert recipient config dialog.
   * @param cfgSettingsDialog CfgSettingsDialog containing program settings.
   * @param alertRecipientsListObj AlertRecipientsList to update.
   * @param alertRecipientObj AlertRecipient object to update.
   */
  public AlertRecipientConfigDialog(
          final CfgSettingsDialog cfgSettingsDialog,
          final AlertRecipientsList alertRecipientsListObj,
          final AlertRecipient alertRecipientObj)
  {
    // The inspector edits the recipient's own cfgProps, so property changes apply to the recipient
    // directly.
    super(alertRecipientObj.cfgProps);
    this.cfgSettingsDialog = cfgSettingsDialog;
    alertRecipientsList = alertRecipientsListObj;
        //add listener for help button events:
    addHelpActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evtObj)
      {     //get tab name for current tab and display in manual:
        showSettingsManualDialog(AlertRecipientConfigDialog.this,
                                                    getCurrentTabName());
      }
    });
    addPropertyChangeListener(new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent evt)
      {
             //if queue for this recipient is not running
             // then start queue thread with new properties:
        if(!alertRecipientObj.getAlertMessageQueue().isRunning())
          alertRecipientObj.getAlertMessageQueue().startThread();
        // Commits after the restart check. alertRecipientsList must be non-null here.
        updateAlertRecipient(alertRecipientObj); //commit recipient changes
      }
    });

    setInitialFocusOnFirstCompFlag(true);
  }

    /**
     * Shows this dialog customized to display properties for a recipient,
     * without waiting for it to close.
     * @param parentComp reference to parent component, or null.
     */
  public void showDialog(final Component parentComp)
  {
    // RECIPIENT_CFG_STR is passed for both string arguments.
    showDialog(parentComp, RECIPIENT_CFG_STR, RECIPIENT_CFG_STR, false, false);
  }

  /**
   * Shows this dialog customized to display properties for a recipient.
   * @param parentComp reference to parent component, or null.
   * @param waitFlag true to wait for window to close (modal dialog);
   * false not to wait.
   */
  public void showDialog(final Component parentComp, final boolean waitFlag)
  {
    showDialog(parentComp, RECIPIENT_CFG_STR, RECIPIENT_CFG_STR, false, waitFlag);
  }

  /**
   * Help requests go to the settings dialog's manual, using the current tab name as the topic.
   */
  protected void showSettingsManualDialog(Component parentComponent, String tabStr)
  {
    cfgSettingsDialog.showSettingsManualDialog(parentComponent, tabStr);
  }

  protected void updateAlertRecipient(AlertRecipient alertRecipient)
  {
    // commit recipient to recipients list
    alertRecipientsList.commitRecipient(alertRecipient);
  }
}
