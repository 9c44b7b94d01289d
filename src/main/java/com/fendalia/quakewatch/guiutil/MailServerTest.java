package com.fendalia.quakewatch.guiutil;

import com.fendalia.quakewatch.alertemail.AlertEmailSender;
import com.fendalia.quakewatch.logging.LoggerFactory;
import com.fendalia.util.DataChangedListener;
import com.fendalia.util.ProgramInformationInterface;
import com.fendalia.util.UtilFns;
import com.fendalia.util.gui.EntryFieldPanel;
import com.fendalia.util.gui.IstiDialogPopup;
import com.fendalia.util.gui.IstiDialogUtil;
import com.fendalia.util.menu.IstiMenuLoader;

import org.slf4j.Logger;

/**
 * Tests the SMTP mail server connection and sends test email messages.
 */
public class MailServerTest
{

	private static final Logger logger = LoggerFactory.getLogger(MailServerTest.class);
	
	private static final String sendTestEmailMessageNameStr = "SendTestEmailMessage";
	private static final String testMailServerConnectionNameStr = "TestMailServerConnection";
	
	/**
	 * These menu items are shown or hidden together. They are visible only while an SMTP server
	 * address is set.
	 */
	private static final String[] testNameStrArray =
	{
		testMailServerConnectionNameStr,
		sendTestEmailMessageNameStr
	};
	
	private final AlertEmailSender alertEmailSenderObj;
	/**
	 * Set when any connection test is requested, even one that ends at the properties prompt or
	 * finds an empty server address.
	 */
	protected boolean initialServerTestDoneFlag = false;
	/**
	 * Guards sendTestEmailMessage against re-entry while its prompts are open.
	 */
	protected boolean inSendTestEmailMessageFlag = false;
    
	private final IstiMenuLoader menuLoader;
	private final ProgramInformationInterface progInfo;
	private final QWCfgSettingsDialog settingsDialog;

  /**
   * Constructs the mail server tester and test the connection.
   *
   * @param settingsDialog the QWCfgSettingsDialog object for this instance
   * @param menuLoader the menuLoader
   */
  public MailServerTest(final QWCfgSettingsDialog settingsDialog,
		  IstiMenuLoader menuLoader)
  {
	  this(settingsDialog, menuLoader, true);
  }
  
  /**
   * Constructs the mail server tester and optionally test the connection.
   *
   * @param settingsDialog the QWCfgSettingsDialog object for this instance
   * @param menuLoader the menuLoader
   * @param checkServerFlag true to test the server connection now
   */
  public MailServerTest(final QWCfgSettingsDialog settingsDialog,
		  IstiMenuLoader menuLoader, boolean checkServerFlag)
  {
	this.settingsDialog = settingsDialog;
	this.menuLoader = menuLoader;

    progInfo = settingsDialog.getProgramInformation();
    alertEmailSenderObj = settingsDialog.getAlertEmailSender();
    // With checkServerFlag, the first test runs inside the constructor and blocks. Because
    // waitFlag is true, its result dialogs are also modal.
    if (checkServerFlag && !alertEmailSenderObj.dontCheckSMTPFlagProp.booleanValue())
    { // connection to Mail Server not disabled for program
      testMailServerConnection(false,true,true,true); //test connection (blocking)
    }
    //add listener to check and test SMTP server whenever props change
    alertEmailSenderObj.smtpServerAddressProp.addDataChangedListener(
      new DataChangedListener()
      {
        @Override
		public void dataChanged(final Object sourceObj)
        {
          // A change to the server address starts a background test, but only while checks are
          // enabled and the address is not empty. Menu visibility is refreshed in every case.
          if(!alertEmailSenderObj.dontCheckSMTPFlagProp.booleanValue() &&
              alertEmailSenderObj.smtpServerAddressProp.stringValue().length() > 0)
          { //connection to Mail Server not disabled and mail server specified
            testMailServerConnection(false);  //test server connection (nonbl)
          }

          updateMenuItemShown(); //update visibility of the test menu items
        }
      });
    updateMenuItemShown(); //update visibility of the test menu items
  } // end MailServerTest constructor

  /**
   * Do the initial check of SMTP server if needed.
   * @param showSuccessFlag true to display message on successful
   * server connection.
   * @param waitFlag true to wait for test thread to complete before
   * returning.
   * @param showTestDlgFlag true to display
   * "Testing SMTP Server..." dialog during check.
   * @param checkPropsFlag true to check for email properties not set
   * (and allow user to set them).
   */
  public void doInitialServerCheck(final boolean showSuccessFlag,
      final boolean waitFlag,final boolean showTestDlgFlag,
      final boolean checkPropsFlag)
  {
    doInitialServerCheck(
      showSuccessFlag,waitFlag,showTestDlgFlag,checkPropsFlag,true);
  }

  /**
   * Do the initial check of SMTP server if needed.
   * @param showSuccessFlag true to display message on successful
   * server connection.
   * @param waitFlag true to wait for test thread to complete before
   * returning.
   * @param showTestDlgFlag true to display
   * "Testing SMTP Server..." dialog during check.
   * @param checkPropsFlag true to check for email properties not set
   * (and allow user to set them).
   * @param chkPropsModalFlag true to check for email properties not set
   * in a modal dialog (and allow user to set them).
   */
  public void doInitialServerCheck(final boolean showSuccessFlag,
      final boolean waitFlag,final boolean showTestDlgFlag,
      final boolean checkPropsFlag,final boolean chkPropsModalFlag)
  {
    // Does nothing once any test has been requested, or while SMTP checks are disabled.
    if(!initialServerTestDoneFlag && !alertEmailSenderObj.dontCheckSMTPFlagProp.booleanValue())
    { //initial test not done yet and connection to mail server not disabled
      testMailServerConnection(showSuccessFlag,waitFlag,showTestDlgFlag,
                               checkPropsFlag,chkPropsModalFlag);
    }
  } // end doInitialServerCheck

  /**
   * Tests the SMTP mail server connection.
   * @param showSuccessFlag true to display message on successful
   * server connection.
   * @param modalFlag true if modal dialog should be used for window messages;
   * false for non-modal
   * @param showTestDlgFlag true to display
   * "Testing SMTP Server..." dialog during check.
   */
  protected void doTestMailServerConnection(
    final boolean showSuccessFlag,final boolean modalFlag,
    final boolean showTestDlgFlag)
  {
    // waitPopupObj is non-null exactly when showTestDlgFlag is set. The close below relies on
    // that.
    IstiDialogPopup waitPopupObj = null;
    logger.debug("Testing connection to SMTP server \"" +
                       alertEmailSenderObj.smtpServerAddressProp.stringValue() + "\"");
    if(showTestDlgFlag) //if dialog popups allowed then
    {  //show SMTP test message
      waitPopupObj = showWaitingDialog("Testing connection to SMTP email server...");
    }
    //validate 'from' email address
    boolean resultFlag = alertEmailSenderObj.getJavaMailUtilObj().validateFromAddress(
        alertEmailSenderObj.emailFromAddressProp.stringValue(),
        alertEmailSenderObj.emailFromNameProp.stringValue());
    // The server is contacted only after the 'from' address validates. The prefix is set only on a
    // validation failure, so a connection failure shows the mail utility's message alone.
    String errMsgPrefixStr;
    if(resultFlag)      //email address validated OK
    {
      //attempt to connect to the SMTP server
      resultFlag = alertEmailSenderObj.getJavaMailUtilObj().testServerConnection();
      errMsgPrefixStr = "";  //no error message prefix
    }
    else
    {
      errMsgPrefixStr = "Error accessing email server:  ";
    }

    if(showTestDlgFlag)      //if dialog popups allowed then
    {
      waitPopupObj.close();    //close "Testing Mail Server" dialog
    }
    if(resultFlag)         //if no error then
    {
      logger.debug("Successfully tested connection to SMTP server \"" +
                         alertEmailSenderObj.smtpServerAddressProp.stringValue() + "\"");
      if(showSuccessFlag)    //if dialogs allowed
        //show connection success dialog
      {
        final IstiDialogUtil dialogUtilObj = progInfo.getIstiDialogUtil();
        if(dialogUtilObj != null)
        {
          dialogUtilObj.popupMessage(
            "Successfully tested connection to SMTP email server",
            "Success", -1, modalFlag);
        }
      }
    }
    else  //error accessing server
    {
      // A failure is logged and shown only when a dialog utility exists. Without one, nothing is
      // reported.
      final IstiDialogUtil dialogUtilObj = progInfo.getIstiDialogUtil();
      if(dialogUtilObj != null)
      {
          String s = errMsgPrefixStr +
          alertEmailSenderObj.getJavaMailUtilObj().getErrorMessageString();

          logger.warn(s);

        dialogUtilObj.popupErrorMessage(s, modalFlag, true);
      }
    }
  } // end doTestMailServerConnection

  /**
   * Returns true if a connection test of the email SMTP server has been
   * started during the current run.
   * @return true if a server connection test has been started; false if not.
   */
  public boolean getInitialServerTestDoneFlag()
  {
    return initialServerTestDoneFlag;
  }


  /**
   * Processes menu item events.
   * @param nameStr name of menu item.
   * @return true if menu item name accepted; false if not.
   */
  public boolean processMenuItemEvent(final String nameStr)
  {
    // nameStr must not be null.
    if(nameStr.equals(testMailServerConnectionNameStr))
    {        // test mail server menu item selected
      testMailServerConnection(true);
    }
    else if(nameStr.equals(sendTestEmailMessageNameStr))
    {
      sendTestEmailMessage();
    }
    else
    {        // name not recognized
      return false;
    }
    return true;    //indicate name was processed
  } // end processMenuItemEvent

  /**
   * Sends a test email message.
   */
  public void sendTestEmailMessage()
  {
    if(inSendTestEmailMessageFlag)
    {      //already in method
      return;
    }
    inSendTestEmailMessageFlag = true;    //indicate already in method
    while(!alertEmailSenderObj.areEmailPropsReady())
    {
      // The guard is lowered while the properties dialog is open and raised again before the next
      // check. Declining returns with it lowered.
      inSendTestEmailMessageFlag = false;
      //one or more required email properties not set; show dialog
      if(!settingsDialog.showEmailPropsNotReadyDialog(true))
      {
        return;
      }
      inSendTestEmailMessageFlag = true;
    }
    final EntryFieldPanel entryPanelObj = new EntryFieldPanel(
      "Enter the email address to which to send a test message", "Email:");
    final String recipStr;
    // A cancelled prompt (null) or a blank address sends nothing.
    if((recipStr=entryPanelObj.showPanelInDialog(
                     progInfo.getProgramFrameObj(),"Send Test Email Message",false)) != null &&
                     recipStr.trim().length() > 0)
    {
      // The send runs on its own thread, so the caller is not held while the mail utility
      // connects.
      new Thread("sendTestEmail")
      {
        @Override
        public void run()
        {
                IstiDialogPopup dialogObj = null;
                try
                {
                     dialogObj = showWaitingDialog(
                                    "Sending out test email message...");
                     final boolean retFlag = alertEmailSenderObj.getJavaMailUtilObj().
                            sendEmailMessage(
                                alertEmailSenderObj.emailFromAddressProp.stringValue(),
                                alertEmailSenderObj.emailFromNameProp.stringValue(),
                                recipStr,
                                "Test Message from " +
                                                      progInfo.getProgramName(),
                                "This is a test email message from the " +
                                                      progInfo.getProgramName() +
                                                      " program (Version " +
                                                      progInfo.getProgramVersion() +
                                                      ")");
                     dialogObj.close();
                     if(!retFlag)             //if error sending message then
                     {                        //show error dialog
                            final IstiDialogUtil dialogUtilObj =
                                                  progInfo.getIstiDialogUtil();
                            if(dialogUtilObj != null)
                            {
                                 final String errStr = "Unable to send email message:  " +
                                                alertEmailSenderObj.getJavaMailUtilObj().
                                                getErrorMessageString();
                                        logger.warn(errStr);
                                 dialogUtilObj.popupErrorMessage(
                                            errStr,false,true);
                            }
                     }
                }
                catch(final Exception ex)       //if error exception then
                {                               //show error dialog
                     final String errStr =
                                "Exception error sending test email:  " + ex;
                        logger.warn(errStr);
                        logger.warn(UtilFns.getStackTraceString(ex));
                     if(dialogObj != null)
                     {  //if popup is still active then
                            dialogObj.close();  //close dialog
                     }
                     final IstiDialogUtil dialogUtilObj =
                                                  progInfo.getIstiDialogUtil();
                     if(dialogUtilObj != null)
                     {
                            dialogUtilObj.popupErrorMessage(
                                                      errStr,false,true);
                     }
                }
        }
      }.start();
      // The guard is lowered as soon as the thread starts, so it covers only the prompts. A new
      // send can begin while an earlier one is still running.
      inSendTestEmailMessageFlag = false;
      return;
    }
    inSendTestEmailMessageFlag = false;
  } // end sendTestEmailMessage

  /**
   * Opens a small, non-modal, informational dialog window with the given
   * message and returns without blocking.
   * @param msgStr the message text.
   * @return the IstiDialogPopup object created for the dialog.
   */
  public IstiDialogPopup showWaitingDialog(final String msgStr)
  {
    final IstiDialogPopup dialogObj = new IstiDialogPopup(
                   progInfo.getProgramFrameObj(), msgStr, "", false,
                   -99);
    dialogObj.setDefaultCloseOperation(
                                   javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    // Made visible through invokeLater, so this can be called from worker threads. It returns
    // before the window appears.
    dialogObj.setVisibleViaInvokeLater(true);
    return dialogObj;
  }

  /**
   * Tests the SMTP mail server connection.
   * @param showSuccessFlag true to display message on successful
   * server connection.
   */
  public void testMailServerConnection(final boolean showSuccessFlag)
  {
    // Never blocks. A menu-driven test (showSuccessFlag true) also prompts for missing properties;
    // a background one does not.
    testMailServerConnection(showSuccessFlag,false,true,showSuccessFlag);
  }

  /**
   * Tests the SMTP mail server connection.
   * @param showSuccessFlag true to display message on successful
   * server connection.
   * @param waitFlag true to wait for test thread to complete before
   * returning.
   * @param showTestDlgFlag true to display
   * "Testing SMTP Server..." dialog during check.
   * @param checkPropsFlag true to check for email properties not set
   * (and allow user to set them).
   */
  public void testMailServerConnection(final boolean showSuccessFlag,
      final boolean waitFlag,final boolean showTestDlgFlag,final boolean checkPropsFlag)
  {
    testMailServerConnection(
      showSuccessFlag,waitFlag,showTestDlgFlag,checkPropsFlag,true);
  }

  /**
   * Tests the SMTP mail server connection.
   * @param showSuccessFlag true to display message on successful
   * server connection.
   * @param waitFlag true to wait for test thread to complete before
   * returning.
   * @param showTestDlgFlag true to display
   * "Testing SMTP Server..." dialog during check.
   * @param checkPropsFlag true to check for email properties not set
   * (and allow user to set them).
   * @param chkPropsModalFlag true to check for email properties not set
   * in a modal dialog (and allow user to set them).
   */
  public void testMailServerConnection(final boolean showSuccessFlag,
      final boolean waitFlag,final boolean showTestDlgFlag,final boolean checkPropsFlag,
      final boolean chkPropsModalFlag)
  {
    // Set before any early return, so a declined properties prompt or an empty address still
    // counts as the initial test.
    initialServerTestDoneFlag = true;    //set flag for initial test done
    if(checkPropsFlag)
    {
      // Repeats the prompt until the properties are ready. Declining ends the call with no test
      // run.
      while(!alertEmailSenderObj.areEmailPropsReady())
      {
        if(!settingsDialog.showEmailPropsNotReadyDialog(true,chkPropsModalFlag))
        {
          return;
        }
      }
    }
    if(alertEmailSenderObj.smtpServerAddressProp.stringValue().length() > 0)
    {  //"SMTP Server Address" field is not empty
      // waitFlag is also passed on as the modal flag. Blocking tests get modal result dialogs;
      // background tests get non-modal ones.
      if(!waitFlag)       //if wait flag is not set then
      {                   //create and run test thread in background
        new Thread("testMailServerConnection")
        {
          @Override
          public void run()
          {
            doTestMailServerConnection(showSuccessFlag,waitFlag,showTestDlgFlag);
          }
        }.start();
      }
      else      //wait flag is set; do server connection test now
      {
        doTestMailServerConnection(showSuccessFlag,waitFlag,showTestDlgFlag);
      }
    }
  } // end testMailServerConnection

  /**
   * Update the menu item shown.
   */
  protected void updateMenuItemShown()
  {
	  // Without a menu loader there are no items to update.
	  if(menuLoader == null)
	  {
		  return;
	  }

	  boolean showItemFlag =
	            alertEmailSenderObj.smtpServerAddressProp.stringValue().length() > 0;

	  for(int i=0;i<testNameStrArray.length;i++)
	  {
		  String nameStr = testNameStrArray[i];
		  menuLoader.updateMenuItemShown(nameStr, showItemFlag);
	  }
  }
}
