/*
 * Starts a GreenMail SMTP server on a free port, writes client settings that point at it into a
 * temporary folder, and runs MailClientProbe as a child process with the "testmail" command and a
 * recipient. The test waits for the message to arrive, then writes a newline to the child's
 * standard input and closes it before waiting for the child to end. It then checks the child's
 * out.txt for the connection result and checks the received message's recipient, sender, subject
 * and body text.
 */
package com.fendalia.quakewatch.guiutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendalia.quakewatch.alertemail.MailClientProbe;
import com.icegreen.greenmail.util.GreenMail;

import jakarta.mail.internet.MimeMessage;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The client's Alarms menu tests the connection to the SMTP server named in its settings
 * and sends a test message to the address entered.
 */
class MailServerMenuTest
{
  @Test
  void menuTestsTheServerAndSendsATestMessage(@TempDir Path dir) throws Exception
  {
    final int port = MailClientProbe.freePort();
    final GreenMail mail = MailClientProbe.startMail(port);
    try
    {
      MailClientProbe.writeConfig(dir, port, "");
      final Process proc = MailClientProbe.start(dir, MailClientProbe.class.getName(),
                                                 "testmail", "ops@localhost");
      // The test waits up to 40 s for one message; the result is asserted only after the output is
      // read, so a failure shows what the child printed.
      final boolean received = mail.waitForIncomingEmail(40000, 1);
      proc.getOutputStream().write('\n');
      proc.getOutputStream().close();
      // waitEnd is given the folder as well as the process, and out.txt is read from that folder
      // only after it returns.
      MailClientProbe.waitEnd(proc, dir);
      final String out = Files.readString(dir.resolve("out.txt"));
      assertTrue(out.contains("Success: Successfully tested connection to SMTP email server"), out);
      assertTrue(received, out);
      final MimeMessage m = mail.getReceivedMessages()[0];
      assertEquals("ops@localhost", m.getAllRecipients()[0].toString());
      assertEquals("CISN Display <cisn@localhost>", m.getFrom()[0].toString());
      assertEquals("Test Message from CISN Display", m.getSubject());
      assertTrue(MailClientProbe.body(m).startsWith(
            "This is a test email message from the CISN Display program (Version "),
            MailClientProbe.body(m));
    }
    finally
    {
      // The server is stopped in finally, so its port is released even when an assertion fails.
      mail.stop();
    }
  }
}
