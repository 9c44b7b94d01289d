/*
 * Starts a local SMTP server, points the mail sender at it through a properties file, runs its
 * main and checks the delivered message's headers and body.
 */
package com.fendalia.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fendalia.mail.test.MailSendTest;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** MailSendTest sends a message, with the server named in its properties file, to an SMTP server. */
class MailSendJobTest
{
  @Test
  void mailSendTestDeliversMessage(@TempDir Path dir) throws Exception
  {
    final int port;
    // Binding port 0 lets the OS pick a free port, which is released at once so the mail server
    // can bind it.
    try(ServerSocket s = new ServerSocket(0))
    {
      port = s.getLocalPort();
    }
    final GreenMail greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
    greenMail.start();
    try
    {
      final File propsFile = dir.resolve("mail.props").toFile();
      Files.writeString(propsFile.toPath(), "mail.smtp.host=127.0.0.1\nmail.smtp.port=" + port + "\n");
      MailSendTest.main(new String[] {"-fsc", "sender@test.example", "Quake report",
               "cc@test.example", "-p", propsFile.getPath(), "to@test.example", "line one", "line two"});
      // Waits up to 5 seconds for two messages, since the to and cc addresses each get a copy.
      greenMail.waitForIncomingEmail(5000, 2);
      final MimeMessage[] msgs = greenMail.getReceivedMessages();
      assertEquals(2, msgs.length);         //one copy for each recipient
      final MimeMessage msg = msgs[0];
      assertEquals("Quake report", msg.getSubject());
      assertEquals("sender@test.example", msg.getFrom()[0].toString());
      assertEquals("to@test.example", msg.getRecipients(Message.RecipientType.TO)[0].toString());
      assertEquals("cc@test.example", msg.getRecipients(Message.RecipientType.CC)[0].toString());
      // The two body arguments arrive as separate lines joined by CRLF; trim removes any trailing
      // line end.
      assertEquals("line one\r\nline two", ((String)msg.getContent()).trim());
    }
    finally
    {
      // Stopped in finally so a failed assertion does not leave the server running.
      greenMail.stop();
    }
  }
}
