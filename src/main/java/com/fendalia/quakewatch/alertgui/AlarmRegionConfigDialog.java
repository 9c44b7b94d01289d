package com.fendalia.quakewatch.alertgui;

import com.fendalia.quakewatch.alert.AlertRecipient;
import com.fendalia.quakewatch.alert.AlertRecipientsList;
import com.fendalia.util.gui.IstiDialogPopup;
import com.fendalia.util.gui.IstiRegionPanel;
import com.fendalia.util.propertyeditor.CfgSettingsDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

/**
 * Class AlarmRegionConfigDialog is the dialog for configuring alarm
 * regions.
 *
 */
public class AlarmRegionConfigDialog extends IstiRegionPanel
{
  private static final long serialVersionUID = 1L;
  private final AlertRecipient alertRecipientObj;

  private final ActionListener commitActionListenerObj;

  /**
   * Constructor for alarm region config dialog.
   * @param cfgSettingsDialog CfgSettingsDialog containing program settings.
   * @param alertRecipientsListObj AlertRecipientsList to update.
   * @param alertRecipientObj AlertRecipient object to update.
   */
  public AlarmRegionConfigDialog(final CfgSettingsDialog cfgSettingsDialog,
            final AlertRecipientsList alertRecipientsListObj,
            final AlertRecipient alertRecipientObj)
  {
    // Starts with an empty region list; showDialog() loads the recipient's regions through
    // setRegionString().
    super(new ArrayList());
    setNewRegionNameStr("RecipRegion");
    this.alertRecipientObj = alertRecipientObj;
    // A null list is allowed; the commit listener then updates only the recipient's property.
    if(alertRecipientsListObj != null)   //have list
    {        //set list's IstiRegionMgr to use (if region addition prompted):
      setIstiRegionMgrObj(alertRecipientsListObj.getIstiRegionMgrObj());
    }
        //add listener for help button events:
    setHelpActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evtObj)
      {     //pass this dialog as parent dialog if req. from region panel;
            // pass event object if req. from region dialog
        Object obj;
        // A Component event source becomes the help parent, otherwise this dialog does. A
        // region-panel source selects the "RecipientRegions" topic, and any other source selects
        // "RecipientEditRegion".
        Component compObj = ((obj=evtObj.getSource()) instanceof Component) ?
                       (Component)obj : AlarmRegionConfigDialog.this;
        cfgSettingsDialog.showSettingsManualDialog(compObj,
               ((obj instanceof IstiRegionPanel) ?
                                     "RecipientRegions" : "RecipientEditRegion"));
      }
    });

    commitActionListenerObj = new ActionListener()
    {
      public void actionPerformed(ActionEvent evtObj)
      {
        // Writes the trimmed region text into the recipient's alarm property, then commits the
        // recipient when a list was given.
        alertRecipientObj.getAlarmCfgProps().regionsAlarmProp.
                                    setValueString(getRegionString().trim());
        if(alertRecipientsListObj != null)   //have list
          alertRecipientsListObj.commitRecipient(alertRecipientObj);
      }
    };
  }

  /**
   * Returns the string to use in the dialog title bar.
   * @return The string to use in the dialog title bar.
   */
  public String getDialogTitleString()
  {
    return "Email Alarm Regions for " + alertRecipientObj.toString();
  }

  /**
   * Shows this dialog without waiting for it to close.
   * @param regionParentComp Parent component for region-add and region-edit
   * popup dialogs.
   */
  public void showDialog(final Component regionParentComp)
  {
    showDialog(regionParentComp, false);
  }

  /**
   * Shows this dialog.
   * @param regionParentComp Parent component for region-add and region-edit
   * popup dialogs.
   * @param waitFlag true to wait for window to close; false not to wait.
   */
  public void showDialog(final Component regionParentComp,
                         final boolean waitFlag)
  {
    showDialog(regionParentComp, null, waitFlag);
  }

  /**
   * Shows this dialog.
   * @param regionParentComp Parent component for region-add popup dialog.
   * @param regionEditParentComp Parent component for region-edit popup
   * dialogs, or null.
   * @param waitFlag true to wait for window to close; false not to wait.
   */
  public void showDialog(final Component regionParentComp,
               final Component regionEditParentComp, final boolean waitFlag)
  {
    // An open dialog only regains focus; its region text is not reloaded.
    if(isDialogVisible())            //dialog already visible
    {
      requestFocus();
      return;
    }
        //remove action listener (no action when set region string):
    removeActionListener(commitActionListenerObj);
        //put region string in dialog:
    setRegionString(alertRecipientObj.getAlarmCfgProps().regionsAlarmProp.stringValue());
        //create dialog:
    final IstiDialogPopup popupObj = createDialog(getDialogTitleString(),
                                       regionParentComp, regionEditParentComp);
        //add action listener (take action when user clicks OK button):
    addActionListener(commitActionListenerObj);

    if(waitFlag)
    {        //dialog is modal
      popupObj.showAndWait();        //show dialog & wait until closed
    }
    else
    {        //dialog not modal
      popupObj.show();               //show dialog
    }
  }
}
