package com.fendalia.mail;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

/**
 * Class MailSession is a JavaMail session whose SMTP connection stays
 * open for the messages sent through it until the session is closed.
 * Its settings are JavaMail properties ("mail.smtp.host", "mail.from",
 * ...; the password in "mail.smtp.password").
 */
public class MailSession implements AutoCloseable
{
  private final Session sessionObj;
  private Transport transportObj = null;

  /**
   * Creates a session.
   * @param propsFile a properties file whose entries are added to the
   * properties (not read if it does not exist).
   * @param props the properties.
   * @throws IOException if the properties file cannot be read.
   */
  public MailSession(File propsFile, Properties props) throws IOException
  {
    if(propsFile.exists())
    {
      try(InputStream stmObj = new FileInputStream(propsFile))
      {
        props.load(stmObj);
      }
    }
    sessionObj = MailUtilFns.createSession(props, null);
  }

  /**
   * Turns the JavaMail debug output on or off.
   * @param flag true for debug output.
   */
  public void setDebug(boolean flag)
  {
    sessionObj.setDebug(flag);
  }

  /**
   * Creates a message to send through this session.
   * @return a new message.
   */
  public MailMessage createMailMessage()
  {
    return new MailMessage(this, new MimeMessage(sessionObj));
  }

  /**
   * Sends a message, connecting to the server first if not connected.
   * @param msgObj the message.
   * @throws MessagingException if the message cannot be sent.
   */
  synchronized void send(MimeMessage msgObj) throws MessagingException
  {
    if(transportObj == null || !transportObj.isConnected())
    {
      transportObj = sessionObj.getTransport("smtp");
      transportObj.connect();
    }
    transportObj.sendMessage(msgObj, msgObj.getAllRecipients());
  }

  /**
   * Closes the connection to the server.
   * @throws MessagingException if an error occurs closing the connection.
   */
  public synchronized void close() throws MessagingException
  {
    if(transportObj != null)
    {
      transportObj.close();
      transportObj = null;
    }
  }
}
