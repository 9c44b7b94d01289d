package com.fendalia.mail;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;

/**
 * Class JavaMailTransport sends messages over the SMTP transport of a
 * JavaMail session, connecting for each send.
 */
public class JavaMailTransport
{
  /**
   * Creates a transport object.
   */
  public JavaMailTransport()
  {
  }

  /**
   * Sends a message to all of its recipients.
   * @param msgObj the message.
   * @param sessionObj the session whose properties name the server.
   * @throws MessagingException if the message cannot be sent.
   */
  public void sendMessage(Message msgObj, Session sessionObj) throws MessagingException
  {
    msgObj.saveChanges();
    try(Transport transportObj = sessionObj.getTransport("smtp"))
    {
      transportObj.connect();
      transportObj.sendMessage(msgObj, msgObj.getAllRecipients());
    }
  }

  /**
   * Connects to the server of a session and disconnects again.
   * @param sessionObj the session whose properties name the server.
   * @throws MessagingException if the connection fails.
   */
  public void testServerConnection(Session sessionObj) throws MessagingException
  {
    try(Transport transportObj = sessionObj.getTransport("smtp"))
    {
      transportObj.connect();
    }
  }
}
