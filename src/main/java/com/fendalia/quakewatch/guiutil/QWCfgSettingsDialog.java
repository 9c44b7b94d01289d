package com.fendalia.quakewatch.guiutil;

import com.fendalia.quakewatch.alertemail.AlertEmailSender;
import com.fendalia.util.ProgramInformationInterface;
import com.fendalia.util.gui.IstiDialogUtil;
import com.fendalia.util.propertyeditor.CfgPropertyInspector;
import com.fendalia.util.propertyeditor.CfgSettingsDialog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

/**
 * Settings dialog that also checks the alert email settings.
 */
public class QWCfgSettingsDialog extends CfgSettingsDialog
{
	private final AlertEmailSender alertEmailSender;

  /**
   * Whether the email properties were ready at the last dialog setup. The "ChangeAll" warning
   * appears only if an edit took them from ready to not ready.
   */
  private boolean emailPropsReadyFlag = false;

  /**
   * Constructs the CfgSettingsDialog object for this instance.
   * @param progInfo ProgramInformation object for this instance.
   * @param alertEmailSender the Email sender
   */
  public QWCfgSettingsDialog(final ProgramInformationInterface progInfo, final AlertEmailSender alertEmailSender)
  {
	super(progInfo);
	this.alertEmailSender = alertEmailSender;
  }

  /**
   * Creates the settings dialog.
   */
  @Override
  public void createSettingsDialog()
  {
	// Defaults to adding the "ChangeAll" listener.
	this.createSettingsDialog(true);
  }

  /**
   * Creates the settings dialog.
   * @param addListenerFlag true to add the "ChangeAll" listener.
   */
  public void createSettingsDialog(boolean addListenerFlag)
  {
    super.createSettingsDialog();

    //Add listener so that save will be done when "ChangeAll" message received
    CfgPropertyInspector propInspObj;
    // No listener is added when there is no property inspector.
    if(addListenerFlag && (propInspObj=getCfgPropertyInspector()) != null)
    {
      propInspObj.addPropertyChangeListener(new PropertyChangeListener()
      {
        @Override
		public void propertyChange(final PropertyChangeEvent evt)
        {
          if("ChangeAll".equals(evt.getPropertyName()))
          {
            // The configuration is saved before the email check, so edits are kept even when the
            // warning follows.
            getProgramInformation().saveConfiguration(true, false);
            if(!alertEmailSender.dontCheckSMTPFlagProp.booleanValue() &&
                                   !alertEmailSender.areEmailPropsReady() && emailPropsReadyFlag)
            {    //"don't use SMTP" NOT set and props not ready but
              //they were ready at dialog setup;
              //show "properties not ready" warning dialog
              SwingUtilities.invokeLater(new Runnable()
              {
                public void run()
                {
                  // Deferred with invokeLater and waitFlag false, so the listener returns before
                  // the warning appears.
                  showEmailPropsNotReadyDialog(false);
                }
              });
            }
          }
        }
      });
    }
  }
  
	public AlertEmailSender getAlertEmailSender()
	{
		return alertEmailSender;
	}

   /**
    * Sets up the settings dialog and records whether the email
    * properties are ready.
    */
   @Override
   public void setupSettingsDialog()
   {
     super.setupSettingsDialog();
     // Recorded after the base setup, as the baseline for the "ChangeAll" check.
     emailPropsReadyFlag = alertEmailSender.areEmailPropsReady();
   }

   /**
    * Shows a "properties not ready" warning dialog and opens the
    * properties dialog if the user clicks 'OK'.
    * @param waitFlag true if method should wait for dialog to be
    * closed before returning; false if it can return immediately.
    * @return true if the user clicked 'OK' and the properties dialog
    * was opened; false if not.
    */
   public final boolean showEmailPropsNotReadyDialog(final boolean waitFlag)
   {
     return showEmailPropsNotReadyDialog(waitFlag, true);
   }

   /**
    * Shows a "properties not ready" warning dialog and opens the
    * properties dialog if the user clicks 'OK'.
    * @param waitFlag true if method should wait for dialog to be
    * closed before returning; false if it can return immediately.
    * @param modalFlag true if modal dialog should be used for window messages;
    * false for non-modal
    * @return true if the user clicked 'OK' and the properties dialog
    * was opened; false if not.
    */
   public final boolean showEmailPropsNotReadyDialog(final boolean waitFlag,
                                                     final boolean modalFlag)
   {
     final String msgStr =
      "This program cannot send alert email messages until the \"'From' " +
      "email address\" and \"Address of SMTP server\" settings are filled" +
                                                       " in.  Hit 'OK' to enter these settings.";
      final IstiDialogUtil dialogUtilObj;
      // Returns false when there is no dialog utility or when any choice other than OK (0) is
      // made. Otherwise it opens the settings at the email group.
      if((dialogUtilObj=getProgramInformation().getIstiDialogUtil()) != null &&
           dialogUtilObj.popupOKConfirmMessage(
               msgStr,"Email Settings",modalFlag) == 0)
     {
       showSettingsDialog(alertEmailSender.getEmailPropsGroup(),waitFlag);
       return true;
     }
     return false;
   }
}
