package com.fendalia.quakewatch.util;

import com.fendalia.mail.JavaMailTransport;
import com.fendalia.mail.MailUtilFns;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgProperties;
import com.fendalia.util.DataChangedListener;
import com.fendalia.util.ErrorMessageMgr;
import com.fendalia.util.StringConstants;
import com.fendalia.util.UtilFns;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Class JavaMailUtil: Contains utility methods for creating JavaMail SMTP
 * session objects and sending email messages via a specified SMTP server.
 */
public class JavaMailUtil extends ErrorMessageMgr implements StringConstants
{
  /**
   * An auth string that starts with this character is split with quote handling, so a quoted value
   * may contain commas.
   */
  private static final char QUOTE_CHAR = '\'';

  /**
   * Either the caller's properties, with the local items merged in, or the local properties when
   * none were given.
   */
  public final CfgProperties configPropsObj;
  public final CfgProperties localPropsObj;
  public final CfgPropItem smtpServerAddressProp;
  public final CfgPropItem smtpServerAuthProp;
  public final CfgPropItem initSMTPTimeoutSecProp;
  public final CfgPropItem sendSMTPTimeoutSecProp;
  public final CfgPropItem dontSendPartialFlagProp;
  public final CfgPropItem mailDebugFlagProp;

  /**
   * Starts true so the first send builds a session. Listeners set it for the server address, send
   * timeout, send-partial and debug items. Changes to the auth or init-timeout items do not by
   * themselves rebuild the cached session.
   */
  protected boolean sessionPropsChangedFlag = true;
  protected Session smtpMailSessionObj = null;
  /**
   * One transport instance is shared by every session built here, including test sessions.
   */
  private final JavaMailTransport transportObj = new JavaMailTransport();
  protected String xMailerHeaderString = null;


  /**
   * Creates a new instance of this object.
   */
  public JavaMailUtil() {
    // Creates its own server-address and auth items, and uses the local properties as the config.
    this(null, null, null, null);
  }

  /**
   * Creates a new instance of this object.
   * @param propsObj the Properties object to add client-configurable
   * properties to.
   * @param smtpServerAddressProp the item to use for the SMTP server
   * address, or null if one should be created.
   * @param smtpServerAuthProp the item to use for the SMTP server
   * authentication, or null if one should be created.
   * @param groupSelObj the "group select" object to associate with the
   * properties (used to display headers in the GUI) or null.
   */
  public JavaMailUtil(CfgProperties propsObj, CfgPropItem smtpServerAddressProp,
      CfgPropItem smtpServerAuthProp, Object groupSelObj) {
    localPropsObj = QWUtils.createCfgProperties();
    // Any change to a listened item marks the cached session stale, so the next send rebuilds it.
    final DataChangedListener propsChangedListenerObj = new DataChangedListener()
    {
      @Override
      public void dataChanged(Object sourceObj) {
        sessionPropsChangedFlag = true;
      }
    };

          // if(any) props not passed to us then create
    if(smtpServerAddressProp == null) {
      smtpServerAddressProp = localPropsObj.add("smtpServerAddress", "",
          null, "Address of SMTP server for sending mail").setGroupSelObj(
              groupSelObj);
    }
    this.smtpServerAddressProp = smtpServerAddressProp;
    if(smtpServerAuthProp == null) {
      smtpServerAuthProp = localPropsObj.add("smtpServerAuth", "",
          null, "SMTP server authentication").setGroupSelObj(groupSelObj);
    }
    this.smtpServerAuthProp = smtpServerAuthProp;

          // add listener to server-address property:
    this.smtpServerAddressProp.addDataChangedListener(propsChangedListenerObj);

    initSMTPTimeoutSecProp = localPropsObj.add("initSMTPTimeoutSec",
        Integer.valueOf(10), null,
            "Timeout for SMTP server init (seconds)").setGroupSelObj(groupSelObj);
    sendSMTPTimeoutSecProp = localPropsObj.add("sendSMTPTimeoutSec",
        Integer.valueOf(120), null,
            "Timeout for sends to SMTP server (seconds)").setGroupSelObj(
                groupSelObj).addDataChangedListener(propsChangedListenerObj);
    dontSendPartialFlagProp = localPropsObj.add("dontSendPartialFlag",
        Boolean.valueOf(false), null,
            "Don't send to rest if some recipients bad").setGroupSelObj(
                groupSelObj).addDataChangedListener(propsChangedListenerObj);
    mailDebugFlagProp = localPropsObj.add("mailDebugFlag",
        Boolean.valueOf(false), null,
            "Enable JavaMail session debug messages").setGroupSelObj(
                groupSelObj).addDataChangedListener(propsChangedListenerObj);

          // use provided properties object if given:
    if(propsObj != null)
    {  // Properties object has been provided
      // Runs after all items exist, so the caller's object also receives any server-address and
      // auth items created above.
      propsObj.putAll(localPropsObj);    // add local properties to props object
      configPropsObj = propsObj;         // save config props object reference
    }
    else
    {  // props object has not been provided; use local
      configPropsObj = localPropsObj;    // save config props object reference
    }
  }

  /**
   * Creates a JavaMail session object for the current properties.
   * @param initialFlag true to get the initial connection timeout properties,
   * false to get the send timeout properties.
   * @return A new session object or null if an error occurred.
   */
  protected Session createMailSession(boolean initialFlag) {
    // Builds a new session on every call. Timeout items are in seconds and converted to
    // milliseconds: the defaults give 10 -> 10000 for init and 120 -> 120000 for send.
    final Properties propsObj = new Properties();  // Java "Properties" obj
            // set server address:
    String s = smtpServerAddressProp.stringValue();
    MailUtilFns.setHost(propsObj, s);

          //set timeouts in properties object
    final int timeout = (initialFlag ? initSMTPTimeoutSecProp.intValue() :
      sendSMTPTimeoutSecProp.intValue()) * 1000;

          //set timeout in properties
    MailUtilFns.setTimeout(propsObj, timeout);
          // configure to perform full send if some addr bad:
    MailUtilFns.setSendpartial(propsObj, !dontSendPartialFlagProp.booleanValue());

            // get authentication string property value:
    String authText = smtpServerAuthProp.stringValue();
    // Format is "user[,password][,flags]", e.g. "bob,secret,STARTTLS". An empty string leaves
    // authentication off. STARTTLS and SSL are matched as exact entries anywhere in the list.
    if(!authText.isEmpty())
    {  // authentication string is not empty
      ArrayList authList;
            // get first authentication configuration at current position:
      if(authText.charAt(0) == QUOTE_CHAR)
      {//if first character is a quote then parse substrings with quotes
        authList = UtilFns.parseSeparatedSubstrsToList(authText,
                                                   ",", QUOTE_CHAR, false, true);
      }
      else
      {  //not a quote character;  just parse substrings
        authList = UtilFns.parseSeparatedSubstrsToList(authText, ",");
      }
            // enable authentication in properties object:
      MailUtilFns.setAuthentication(propsObj, true);
            // add authentication user to properties object:
      s = authList.get(0).toString();
      // The first entry is always taken as the user, even when it is a flag word.
      MailUtilFns.setUser(propsObj, s);
      // With a single entry, no password is set.
      if(authList.size() > 1)
      {  // authentication password available
            // add authentication password to properties object:
        s = authList.get(1).toString();
        MailUtilFns.setPassword(propsObj, s);
      }
            // set "use STARTTLS" flag in properties:
      MailUtilFns.setStarttls(propsObj, authList.contains("STARTTLS"));
            // set "use SSL" flag in properties:
      MailUtilFns.setSsl(propsObj, authList.contains("SSL"));
    }

    final Session sessionObj;
    try
    {
      // A failure here is recorded as the error message, and null is returned, which callers treat
      // as failure.
      sessionObj = MailUtilFns.createSession(propsObj, transportObj);
    }
    catch(Exception ex)
    {  // create-SMTP-session error
      setErrorMessageString("Error setting up email session object:  " + ex);
      return null;
    }
            // enable/disable session debug setting:
    sessionObj.setDebug(mailDebugFlagProp.booleanValue());

    return sessionObj;
  }

  /**
   * Returns the configuration properties in use for this object.
   * @return The configuration properties in use for this object.
   */
  public CfgProperties getConfigProps() {
    return configPropsObj;
  }

  /**
   * Returns the local configuration properties.
   * @return The local configuration properties.
   */
  public CfgProperties getLocalProps() {
    return localPropsObj;
  }

  /**
   * Returns the value to be used for the "X-Mailer:" header when
   * sending email.
   * @return The string to be used for the "X-Mailer:" header when
   * sending email.
   */
  public String getXMailerHeaderString() {
    return xMailerHeaderString;
  }

  /**
   * Sends a mail message via the configured SMTP server.  The
   * "to:" and "from:" addresses may be comma-separated lists.  If an email
   * "personal-name" is desired for the "from:" address then it can be included
   * within the email-address string (e.g. "\"Joe User\" &lt;user@mail.example&gt;").
   * @param fromAddrStr the "from:" address string.
   * @param recipientsStr the "to:" address string.
   * @param subjectStr the message subject.
   * @param bodyTextStr the message text.
   * @return true if successful; false if an error was encountered (with the
   * error message available via the 'getErrorMessageString()' method).
   */
  public boolean sendEmailMessage(String fromAddrStr, String recipientsStr,
                          String subjectStr, String bodyTextStr)
  {
    // Uses the current time as the sent date and includes the X-Mailer header.
    return sendEmailMessage(fromAddrStr, null, recipientsStr, subjectStr,
                                   bodyTextStr, new Date(), true);
  }

  /**
   * Sends a mail message via the configured SMTP server.  The
   * "to:" and "from:" addresses may be comma-separated lists.  If an email
   * "personal-name" is desired for the "from:" address then it can be included
   * within the email-address string (e.g. "\"Joe User\" &lt;user@mail.example&gt;").
   * @param fromAddrStr the "from:" address string.
   * @param recipientsStr the "to:" address string.
   * @param subjectStr the message subject.
   * @param bodyTextStr the message text.
   * @param sentDateObj the date to be associated with the email message.
   * @return true if successful; false if an error was encountered (with the
   * error message available via the 'getErrorMessageString()' method).
   */
  public boolean sendEmailMessage(String fromAddrStr, String recipientsStr,
                         String subjectStr, String bodyTextStr, Date sentDateObj)
  {
    // Includes the X-Mailer header. Any personal name must be embedded in fromAddrStr.
    return sendEmailMessage(fromAddrStr, null, recipientsStr, subjectStr,
                               bodyTextStr, sentDateObj, true);
  }

  /**
   * Sends a mail message via the configured SMTP server.  The
   * "to:" and "from:" addresses may be comma-separated lists.  If an email
   * "personal-name" is desired for the "from:" address then it can be included
   * within the email-address string (e.g. "\"Joe User\" &lt;user@mail.example&gt;").
   * @param fromAddrStr the "from:" address string.
   * @param recipientsStr the "to:" address string.
   * @param subjectStr the message subject.
   * @param bodyTextStr the message text.
   * @param sentDateObj the date to be associated with the email message.
   * @param xMailerHdrFlag true to use the "X-Mailer" header field, false not to.
   * @return true if successful; false if an error was encountered (with the
   * error message available via the 'getErrorMessageString()' method).
   */
  public boolean sendEmailMessage(String fromAddrStr, String recipientsStr,
         String subjectStr, String bodyTextStr, Date sentDateObj, boolean xMailerHdrFlag)
  {
    // No separate personal name; any name must be part of fromAddrStr.
    return sendEmailMessage(fromAddrStr, null, recipientsStr, subjectStr,
                               bodyTextStr, sentDateObj, xMailerHdrFlag);
  }

  /**
   * Sends a mail message via the configured SMTP server.  The
   * "to:" addresses may be comma-separated lists.
   * @param fromAddrStr the "from:" address string (without personal-name).
   * @param fromNameStr the "from:" personal-name string (may be "" or null).
   * @param recipientsStr the "to:" address string.
   * @param subjectStr the message subject.
   * @param bodyTextStr the message text.
   * @return true if successful; false if an error was encountered (with the
   * error message available via the 'getErrorMessageString()' method).
   */
  public boolean sendEmailMessage(String fromAddrStr, String fromNameStr,
                    String recipientsStr, String subjectStr, String bodyTextStr)
  {
    // Uses the current time as the sent date and includes the X-Mailer header.
    return sendEmailMessage(fromAddrStr, fromNameStr, recipientsStr, subjectStr,
                                   bodyTextStr, new Date(), true);
  }

  /**
   * Sends a mail message via the configured SMTP server.  The
   * "to:" addresses may be comma-separated lists.
   * @param fromAddrStr the "from:" address string (without personal-name).
   * @param fromNameStr the "from:" personal-name string (may be "" or null).
   * @param recipientsStr the "to:" address string.
   * @param subjectStr the message subject.
   * @param bodyTextStr the message text.
   * @param sentDateObj the date to be associated with the email message.
   * @return true if successful; false if an error was encountered (with the
   * error message available via the 'getErrorMessageString()' method).
   */
  public boolean sendEmailMessage(String fromAddrStr, String fromNameStr,
           String recipientsStr, String subjectStr, String bodyTextStr, Date sentDateObj)
  {
    return sendEmailMessage(fromAddrStr, fromNameStr, recipientsStr, subjectStr,
                                   bodyTextStr, sentDateObj, true);
  }

  /**
   * Sends a mail message via the configured SMTP server.  The
   * "to:" addresses may be comma-separated lists.
   * @param fromAddrStr the "from:" address string (without personal-name).
   * @param fromNameStr the "from:" personal-name string (may be "" or null).
   * @param recipientsStr the "to:" address string.
   * @param subjectStr the message subject.
   * @param bodyTextStr the message text.
   * @param sentDateObj the date to be associated with the email message.
   * @param xMailerHdrFlag true to use the "X-Mailer" header field, false not to.
   * @return true if successful; false if an error was encountered (with the
   * error message available via the 'getErrorMessageString()' method).
   */
  public boolean sendEmailMessage(String fromAddrStr, String fromNameStr,
                    String recipientsStr, String subjectStr, String bodyTextStr,
                                           Date sentDateObj, boolean xMailerHdrFlag)
  {
    // Checks run in order: from address, personal name, recipients, then session. The first
    // failure sets the error message and returns false without sending.
    if(fromAddrStr != null && fromAddrStr.length() > 0)
    {
      final InternetAddress fromAddrObj;
      try
      {
        fromAddrObj = new InternetAddress(fromAddrStr);
      }
      catch(Exception ex)
      {
        setErrorMessageString("Error parsing 'from' address:  " + ex);
        return false;
      }
      if(fromNameStr != null && fromNameStr.length() > 0)
      {  // 'from' personal-name string was given; attempt to set
        try
        {
          fromAddrObj.setPersonal(fromNameStr);
        }
        catch(Exception ex)
        {
          setErrorMessageString("Error adding 'from' personal-name:  " + ex);
          return false;
        }
      }

      final InternetAddress [] recipsAddrArr;
      try
      {
        recipsAddrArr = InternetAddress.parse(recipientsStr);
      }
      catch(Exception ex)
      {
        setErrorMessageString("Error parsing recipient addresses:  " + ex);
        return false;
      }

      // Reuses the cached session unless an item changed. The flag is cleared only after a
      // successful build, so a failed build is retried on the next send.
      Session sessionObj = smtpMailSessionObj;
      if(sessionPropsChangedFlag || sessionObj == null)
      {  // properties have changed or session hasn't been created
        if((sessionObj=createMailSession(false))==null)
          return false;       // if error then return 'false'
        smtpMailSessionObj = sessionObj;
        sessionPropsChangedFlag = false;  // clear properties-changed flag
      }

      // Sends that share the same session object run one at a time.
      synchronized(sessionObj)
      {
        try
        {
          final Message msgObj = new MimeMessage(sessionObj);
          msgObj.setFrom(fromAddrObj);
          msgObj.setRecipients(Message.RecipientType.TO, recipsAddrArr);
          // A null subject or date is left unset instead of causing an error.
          if(subjectStr != null)
            msgObj.setSubject(subjectStr);
          if(sentDateObj != null)
            msgObj.setSentDate(sentDateObj);
          // The header is added only when requested and a non-empty string has been configured.
          if(xMailerHdrFlag && xMailerHeaderString != null && xMailerHeaderString.length()>0)
            msgObj.setHeader("X-Mailer", xMailerHeaderString);
          msgObj.setText(bodyTextStr);
          transportObj.sendMessage(msgObj, sessionObj);
          return true;
        }
        catch(NoSuchProviderException ex)
        {
          setErrorMessageString(
                    "JavaMail transport provider config error (check " +
                          "\"javamail.providers\" file):  " + ex);
          return false;
        }
        catch(Exception ex)
        {
          // For an unknown host, the configured server address is reported instead of the
          // exception text.
          if(MailUtilFns.getLastMessagingException(ex) instanceof UnknownHostException)
          {
            setErrorMessageString("Unable to connect to SMTP email server:  Unknown host " +
                                            '\"' + smtpServerAddressProp.stringValue() + '\"');
          }
          else
          {
            setErrorMessageString("Error sending email:  " + ex);
          }
          // Dropping the session forces a fresh one on the next send.
          smtpMailSessionObj = null;
          return false;
        }
      }
    }
    else    // null or zero-length 'from' string; indicate error
    {
      setErrorMessageString("Empty 'from' address");
      return false;
    }
  }

  /**
   * Configures the value to be used for the "X-Mailer:" header when
   * sending email.
   * @param headerStr the string to be used for the "X-Mailer:" header.
   */
  public void setXMailerHeaderString(String headerStr) {
    xMailerHeaderString = headerStr;
  }

  /**
   * Performs a test of the server connection.
   * @return true if the connection was successful, false if not.
   */
  public boolean testServerConnection()
  {
    // Uses the init timeout and a separate session, leaving the cached send session and its flag
    // untouched.
    final Session sessionObj;
    if((sessionObj=createMailSession(true)) == null)
      return false;
    try
    {
      transportObj.testServerConnection(sessionObj);
      return true;
    }
    catch(NoSuchProviderException ex)
    {  // no transport-provider implementation found for "smtp" in JavaMail
      setErrorMessageString(
              "JavaMail transport provider config error (check " +
                    "\"javamail.providers\" file):  " + ex);
    }
    catch(Exception ex)
    {  // host not found or other connection error
      if(MailUtilFns.getLastMessagingException(ex) instanceof UnknownHostException)
      {
        setErrorMessageString("Unable to connect to SMTP email server:  Unknown host " +
              '\"' + smtpServerAddressProp.stringValue() + '\"');
      }
      else
      {
        setErrorMessageString("Unable to connect to SMTP email server (" + '\"' +
                      smtpServerAddressProp.stringValue() + "\"):  " + ex);
      }
    }
    return false;
  }

  /**
   * Performs a validation of the 'from' email-address string.
   * @param fromAddrStr the 'from:' address string (without personal-name).
   * @return true if valid, false if not.
   */
  public boolean validateFromAddress(String fromAddrStr)
  {
    return validateFromAddress(fromAddrStr,null);
  }

  /**
   * Performs a validation of the 'from' email-address string.
   * @param fromAddrStr the "from:" address string (without personal-name).
   * @param fromNameStr the "from:" personal-name string (may be "" or null).
   * @return true if valid, false if not.
   */
  public boolean validateFromAddress(String fromAddrStr, String fromNameStr)
  {
    // Applies the same address and personal-name checks as sending, without contacting the server.
    if(fromAddrStr != null && fromAddrStr.length() > 0)
    {
      final InternetAddress fromAddrObj;
      try
      {
        fromAddrObj = new InternetAddress(fromAddrStr);
      }
      catch(Exception ex)
      {
        setErrorMessageString("Invalid 'from' address:  " + ex);
        return false;
      }
      if(fromNameStr != null && fromNameStr.length() > 0)
      {  // 'from' personal-name string was given; attempt to set
        try
        {
          fromAddrObj.setPersonal(fromNameStr);
        }
        catch(Exception ex)
        {
          setErrorMessageString("Invalid 'from' personal-name:  " + ex);
          return false;
        }
      }
      return true;
    }
    else    // null or zero-length 'from' string; indicate error
    {
      setErrorMessageString("Empty 'from' address");
      return false;
    }
  }
}
