/*
 * Runs the client in separate processes through MailClientProbe against a GreenMail SMTP server on
 * a free port. The first test uses the probe's "recipients" mode to edit the recipient list and
 * its saved config, then lets the client read events from events.json and collects the mails by
 * "recipient subject". The second starts the client before any server listens, waits for the log
 * to report the refused send, then starts the server and expects the mail to arrive on a later
 * try. event builds GeoJSON lines with one shared time; log joins all log files.
 */
package com.fendalia.quakewatch.alertemail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;

import jakarta.mail.internet.MimeMessage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Alert e-mails.  Recipients set up in the client's recipients list get, through SMTP, a
 * message for each new or updated event that meets their alarm settings (long or short format,
 * the network named from regions.txt) and a cancel when an alerted event is deleted; a refused
 * send is tried again until the server takes it.
 */
class MailAlertClientTest
{
  private static final String CLIENT = "com.fendalia.quakewatch.client.gui.QWClient";
  /**
   * Whole seconds so the formatted time in the body matches exactly; fixed once, ten minutes back,
   * so every event and expectation share it.
   */
  private static final long TIME = System.currentTimeMillis() / 1000 * 1000 - 600000;

  @Test
  void recipientsInTheListGetMailsForTheEventsTheyAlarmOn(@TempDir Path dir) throws Exception
  {
    final int port = MailClientProbe.freePort();
    final GreenMail mail = MailClientProbe.startMail(port);
    try
    {
      // The two recipient lines give name, address and options; the probe below adds "Pager" with
      // a region and removes "Old".
      MailClientProbe.writeConfig(dir, port, "", "Ops ops@localhost visualAlarmMinMag=3.0",
                                  "Old old@localhost");
      //Alarms/Email Alert Recipients:  Add "Pager" (short format), Regions for it, Remove "Old"
      Process proc = MailClientProbe.start(dir, MailClientProbe.class.getName(), "recipients");
      MailClientProbe.waitEnd(proc, dir);
      final String out = Files.readString(dir.resolve("out.txt"));
      // The probe writes its confirm prompts and the resulting list to out.txt.
      assertTrue(out.contains("confirm: Remove recipient \"Old\" <old@localhost> [0 alerts]?"), out);
      assertTrue(out.contains("recipients: [\"Ops\" <ops@localhost> [0 alerts], " +
                              "\"Pager\" <pager@localhost> [0 alerts] (1 region)]"), out);
      final String cfg = Files.readString(dir.resolve("conf/QWClientConfig.xml"));
      assertTrue(cfg.contains("pager@localhost") && !cfg.contains("old@"), cfg);

      //events:  new and updated in the region, new outside it, one from a network not listed,
      //then the first deleted
      Files.writeString(dir.resolve("events.json"),
          event("ci40000001", "ci", 4.6, "automatic", 34.213, -118.537) +
          event("ci40000001", "ci", 4.8, "reviewed", 34.213, -118.537) +
          event("ci40000002", "ci", 4.5, "automatic", 35.7, -117.6) +
          event("zz40000003", "zz", 5.0, "automatic", 34.2, -118.5) +
          "{\"type\":\"Feature\",\"id\":\"ci40000001\",\"properties\":{\"status\":\"deleted\"}}\n");
      proc = MailClientProbe.start(dir, "-DEVENT_INPUT=events.json", CLIENT);
      try
      {
        // Seven mails: Ops has no region and gets new, update and cancel for ci40000001 plus
        // ci40000002 (4); Pager gets only the in-region event's three; the unlisted "zz" network
        // gets none.
        assertTrue(mail.waitForIncomingEmail(40000, 7));
        // The extra wait would let any surplus mail arrive so the count check can catch it.
        Thread.sleep(2000);
      }
      finally
      {
        proc.destroy();
        proc.waitFor();
      }
      final Map<String,String> msgs = messages(mail);
      assertEquals(7, msgs.size(), msgs.keySet().toString());
      final String net = "Southern California Seismic Network";
      String body = msgs.get("ops@localhost M 4.6 " + net + " Earthquake Message");
      for(String s : new String[] {"== PRELIMINARY EARTHQUAKE REPORT ==",
              "not yet been reviewed", "Magnitude        :  4.6",
              "Coordinates      :  34.213 N, 118.537 W\n                    34 12.78 N, 118 32.22 W",
              "Depth            :  17.5 km (10.9 miles)", "Event ID                   :  ci40000001",
              net + "\n\nhttps://www.scsn.org/", "\"New-Event\" message via ",
              "configured to send mail from \"CISN Display\" <cisn@localhost>",
              DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss").withZone(
                               ZoneId.systemDefault()).format(Instant.ofEpochMilli(TIME))})
        assertTrue(body.contains(s), s + " in:\n" + body);
      // Distance and direction depend on computed values, so only their form is checked.
      assertTrue(body.matches("(?s).*\n\\d+ miles \\(\\d+ km\\) [NSEW]+ of Los Angeles, CA\n.*"), body);
      body = msgs.get("ops@localhost M 4.8 " + net + " Earthquake Message");
      assertTrue(body.contains("This event has been reviewed by a seismologist.") &&
                 body.contains("Magnitude        :  4.8") && body.contains("\"Update\" message"), body);
      body = msgs.get("ops@localhost M 4.5 " + net + " Earthquake Message");
      assertTrue(body.contains("Coordinates      :  35.700 N, 117.600 W"), body);
      // The short format uses "M4.6" without a space and a one-line body.
      body = msgs.get("pager@localhost M4.6 Quake Report");
      assertTrue(body.matches("From: " + net + "\nM4.6, \\d+ mi [NSEW]+ of Los Angeles, CA, .*"), body);
      assertTrue(msgs.get("pager@localhost M4.8 Quake Report").startsWith("From: " + net + "\nM4.8, "));
      // The cancel's subject carries the last magnitude seen for the event, 4.8 from the update.
      body = msgs.get("ops@localhost M 4.8 " + net + " Earthquake Deleted");
      assertTrue(body != null && body.contains("== EARTHQUAKE REPORT CANCELLATION ==\n") &&
                 body.contains("deleted event ci40000001.") && body.contains("\"Cancel\" message"),
                 msgs.keySet() + "\n" + body);
      assertEquals("From: " + net + "\nThe duty seismologist has deleted event ci40000001",
                   msgs.get("pager@localhost M4.8 Quake Deleted"));
    }
    finally
    {
      mail.stop();
    }
  }

  @Test
  void refusedAlertMailIsSentAgainWhenTheServerTakesIt(@TempDir Path dir) throws Exception
  {
    final int port = MailClientProbe.freePort();
    // The port is free but nothing listens on it until the server is started below.
    MailClientProbe.writeConfig(dir, port, "dontCheckSMTPFlag=true\n", "Ops ops@localhost");
    Files.writeString(dir.resolve("events.json"),
                      event("ci40000001", "ci", 4.6, "automatic", 34.213, -118.537));
    final Process proc = MailClientProbe.start(dir, "-DEVENT_INPUT=events.json", CLIENT);
    GreenMail mail = null;
    try
    {
      //nothing listens on the port yet:  the first send is refused
      for(int i=0; i<300 && !log(dir).contains("Unable to transmit msg for \"Ops\""); ++i)
        Thread.sleep(100);
      assertTrue(log(dir).contains("Unable to transmit msg for \"Ops\""), log(dir));
      mail = MailClientProbe.startMail(port);
      assertTrue(mail.waitForIncomingEmail(40000, 1));
      final Map<String,String> msgs = messages(mail);
      assertTrue(msgs.containsKey("ops@localhost M 4.6 Southern California Seismic Network " +
                                  "Earthquake Message"), msgs.keySet().toString());
    }
    finally
    {
      proc.destroy();
      proc.waitFor();
      // mail stays null if the wait above failed before the server was started.
      if(mail != null)
        mail.stop();
    }
  }

  /** Returns a GeoJSON event line, as the client's event log holds them. */
  private static String event(String id, String net, double mag, String status, double lat,
                                                                               double lon)
  {
    // Coordinates are lon, lat, depth; the depth 17.5 matches the "17.5 km" the long format
    // prints.
    return "{\"type\":\"Feature\",\"id\":\"" + id + "\",\"properties\":{\"mag\":" + mag +
           ",\"magType\":\"ml\",\"time\":" + TIME + ",\"net\":\"" + net + "\",\"status\":\"" +
           status + "\"},\"geometry\":{\"type\":\"Point\",\"coordinates\":[" + lon + "," + lat +
           ",17.5]}}\n";
  }

  /** Returns the received messages' texts by "TO SUBJECT". */
  private static Map<String,String> messages(GreenMail mail) throws Exception
  {
    // A TreeMap keeps keys sorted for readable failures; a repeated recipient and subject would
    // overwrite, so the size check also needs distinct pairs.
    final Map<String,String> map = new TreeMap<>();
    for(MimeMessage m : mail.getReceivedMessages())
    {
      // Every mail must come from the one configured sender.
      assertEquals("CISN Display <cisn@localhost>", m.getFrom()[0].toString());
      map.put(m.getAllRecipients()[0] + " " + m.getSubject(), MailClientProbe.body(m));
    }
    return map;
  }

  private static String log(Path dir) throws Exception
  {
    final StringBuilder b = new StringBuilder();
    // The log directory may not exist yet while the client starts, giving an empty string.
    if(Files.isDirectory(dir.resolve("log")))
    {
      try(var files = Files.list(dir.resolve("log")))
      {
        for(Path p : (Iterable<Path>)files::iterator)
          b.append(Files.readString(p));
      }
    }
    return b.toString();
  }
}
