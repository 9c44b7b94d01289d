package com.fendalia.mail;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;

/**
 * Class MailUtilFns holds static helpers that set the JavaMail SMTP
 * properties and create sessions.
 */
public class MailUtilFns
{
  /** Property holding the SMTP password (read by the session's authenticator). */
  public static final String PASSWORD_PROP = "mail.smtp.password";

  /**
   * Creates a session for the given properties; if a user is set, the
   * session answers password requests with the user and password set.
   * @param props the properties.
   * @param transportObj the transport that sends over the session.
   * @return a new session.
   */
  public static Session createSession(final Properties props,
                                              JavaMailTransport transportObj)
  {
    return Session.getInstance(props, new Authenticator()
    {
      protected PasswordAuthentication getPasswordAuthentication()
      {
        final String userStr = props.getProperty("mail.smtp.user");
        return (userStr != null) ? new PasswordAuthentication(userStr,
                                 props.getProperty(PASSWORD_PROP, "")) : null;
      }
    });
  }

  /**
   * Sets the SMTP server.
   * @param props the properties.
   * @param hostStr the server, as "host" or "host:port".
   */
  public static void setHost(Properties props, String hostStr)
  {
    final int p;
    if((p=hostStr.lastIndexOf(':')) > 0 && hostStr.indexOf(':') == p)
    {  //port number given
      props.setProperty("mail.smtp.port", hostStr.substring(p + 1).trim());
      hostStr = hostStr.substring(0, p);
    }
    props.setProperty("mail.smtp.host", hostStr.trim());
  }

  /**
   * Sets the SMTP user name.
   * @param props the properties.
   * @param userStr the user name.
   */
  public static void setUser(Properties props, String userStr)
  {
    props.setProperty("mail.smtp.user", userStr);
  }

  /**
   * Sets the SMTP password.
   * @param props the properties.
   * @param passwordStr the password.
   */
  public static void setPassword(Properties props, String passwordStr)
  {
    props.setProperty(PASSWORD_PROP, passwordStr);
  }

  /**
   * Sets whether the SMTP server requires authentication.
   * @param props the properties.
   * @param flag true for authentication.
   */
  public static void setAuthentication(Properties props, boolean flag)
  {
    props.setProperty("mail.smtp.auth", Boolean.toString(flag));
  }

  /**
   * Sets whether STARTTLS is used.
   * @param props the properties.
   * @param flag true to use STARTTLS.
   */
  public static void setStarttls(Properties props, boolean flag)
  {
    props.setProperty("mail.smtp.starttls.enable", Boolean.toString(flag));
  }

  /**
   * Sets whether the connection uses SSL.
   * @param props the properties.
   * @param flag true to use SSL.
   */
  public static void setSsl(Properties props, boolean flag)
  {
    props.setProperty("mail.smtp.ssl.enable", Boolean.toString(flag));
  }

  /**
   * Sets whether a message is sent to the valid addresses when some are not.
   * @param props the properties.
   * @param flag true to send to the valid addresses.
   */
  public static void setSendpartial(Properties props, boolean flag)
  {
    props.setProperty("mail.smtp.sendpartial", Boolean.toString(flag));
  }

  /**
   * Sets the connect, read and write timeouts.
   * @param props the properties.
   * @param timeoutMs the timeout in milliseconds.
   */
  public static void setTimeout(Properties props, int timeoutMs)
  {
    final String str = Integer.toString(timeoutMs);
    props.setProperty("mail.smtp.connectiontimeout", str);
    props.setProperty("mail.smtp.timeout", str);
    props.setProperty("mail.smtp.writetimeout", str);
  }

  /**
   * Returns the innermost exception in the chain of causes (for a
   * MessagingException, its next exceptions).
   * @param ex the exception.
   * @return the innermost exception.
   */
  public static Exception getLastMessagingException(Exception ex)
  {
    Throwable causeObj;
    while((causeObj=ex.getCause()) instanceof Exception && causeObj != ex)
      ex = (Exception)causeObj;
    return ex;
  }
}
