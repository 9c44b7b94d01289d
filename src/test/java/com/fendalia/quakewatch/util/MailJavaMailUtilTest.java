package com.fendalia.quakewatch.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

/** JavaMailUtil takes the SMTP server as "host:port" and signs in with "user,password". */
class MailJavaMailUtilTest
{
  @Test
  void sendsWithAuthenticationAndReportsBadPasswordAndUnknownHost() throws Exception
  {
    final int port;
    try(ServerSocket s = new ServerSocket(0))
    {
      port = s.getLocalPort();
    }
    final GreenMail greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
    greenMail.setUser("bob@test.example", "bob", "secret");
    greenMail.start();
    try
    {
      final JavaMailUtil mailUtil = new JavaMailUtil();
      mailUtil.smtpServerAddressProp.setValue("127.0.0.1:" + port);
      mailUtil.smtpServerAuthProp.setValue("bob,secret");
      assertTrue(mailUtil.testServerConnection(), mailUtil.getErrorMessageString());
      assertTrue(mailUtil.sendEmailMessage("alerts@test.example", "QuakeWatch", "ops@test.example",
                     "M4.5 Quake Report", "Magnitude 4.5"), mailUtil.getErrorMessageString());
      greenMail.waitForIncomingEmail(5000, 1);
      final MimeMessage msg = greenMail.getReceivedMessages()[0];
      assertEquals("M4.5 Quake Report", msg.getSubject());
      assertEquals("QuakeWatch <alerts@test.example>", msg.getFrom()[0].toString());

      mailUtil.smtpServerAuthProp.setValue("bob,wrong");
      assertFalse(mailUtil.testServerConnection());
      assertTrue(mailUtil.getErrorMessageString().startsWith("Unable to connect to SMTP email server (\"127.0.0.1:"),
                 mailUtil.getErrorMessageString());

      mailUtil.smtpServerAddressProp.setValue("no-such-host.invalid");
      assertFalse(mailUtil.sendEmailMessage("alerts@test.example", "ops@test.example", "s", "t"));
      assertEquals("Unable to connect to SMTP email server:  Unknown host \"no-such-host.invalid\"",
                   mailUtil.getErrorMessageString());
    }
    finally
    {
      greenMail.stop();
    }
  }
}
