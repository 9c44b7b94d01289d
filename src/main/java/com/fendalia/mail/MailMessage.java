package com.fendalia.mail;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Class MailMessage is a plain-text message of a {@link MailSession}.
 * Address strings may be comma-separated lists.
 */
public class MailMessage
{
  private final MailSession mailSessionObj;
  private final MimeMessage msgObj;

  /**
   * Creates a message.
   * @param mailSessionObj the session that sends the message.
   * @param msgObj the JavaMail message.
   */
  MailMessage(MailSession mailSessionObj, MimeMessage msgObj)
  {
    this.mailSessionObj = mailSessionObj;
    this.msgObj = msgObj;
  }

  /**
   * Sets the "to" addresses.
   * @param addrStr the addresses.
   * @throws MessagingException if an address is not valid.
   */
  public void setAddressesTo(String addrStr) throws MessagingException
  {
    msgObj.setRecipients(Message.RecipientType.TO, InternetAddress.parse(addrStr));
  }

  /**
   * Sets the "cc" addresses.
   * @param addrStr the addresses.
   * @throws MessagingException if an address is not valid.
   */
  public void setAddressesCc(String addrStr) throws MessagingException
  {
    msgObj.setRecipients(Message.RecipientType.CC, InternetAddress.parse(addrStr));
  }

  /**
   * Sets the "bcc" addresses.
   * @param addrStr the addresses.
   * @throws MessagingException if an address is not valid.
   */
  public void setAddressesBcc(String addrStr) throws MessagingException
  {
    msgObj.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(addrStr));
  }

  /**
   * Sets the "from" addresses (else "mail.from" of the session is used).
   * @param addrStr the addresses.
   * @throws MessagingException if an address is not valid.
   */
  public void setAddressesFrom(String addrStr) throws MessagingException
  {
    msgObj.addFrom(InternetAddress.parse(addrStr));
  }

  /**
   * Sets the subject.
   * @param subjectStr the subject.
   * @throws MessagingException if the subject cannot be set.
   */
  public void setSubject(String subjectStr) throws MessagingException
  {
    msgObj.setSubject(subjectStr);
  }

  /**
   * Sets the text.
   * @param textStr the text.
   * @throws MessagingException if the text cannot be set.
   */
  public void setText(String textStr) throws MessagingException
  {
    msgObj.setText(textStr);
  }

  /**
   * Sends this message.
   * @throws MessagingException if the message cannot be sent.
   */
  public void send() throws MessagingException
  {
    if(msgObj.getFrom() == null)
      msgObj.setFrom();
    msgObj.setSentDate(new java.util.Date());
    msgObj.saveChanges();
    mailSessionObj.send(msgObj);
  }
}
