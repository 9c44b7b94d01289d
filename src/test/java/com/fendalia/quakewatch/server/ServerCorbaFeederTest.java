/*
 * Starts two QWCorbaFeeder instances once for the class on free ports, one with CubeFormatParser
 * and one with no parser. Each test runs CorbaSenderTest in this JVM and feeds its console through
 * the shared ConsoleIn installed as System.in. The feeders' callback appends one line per
 * delivered message to events, as domain|type|name|host|number|message. Tests clear events first
 * and check them as soon as the sender's constructor returns.
 */
package com.fendalia.quakewatch.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendalia.openorbutil.OrbManager;
import com.fendalia.quakewatch.server.test.CorbaSenderTest;
import com.fendalia.util.IstiXmlUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jdom.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * CorbaSenderTest sends typed lines and files of messages over CORBA to a
 * QWCorbaFeeder, whose server callback receives them parsed by the configured parser.
 */
class ServerCorbaFeederTest
{
  /**
   * A CUBE earthquake line shared with the parser and tool tests; the values it should parse to
   * appear in the assertions that use it.
   */
  static final String CUBE_EQ =
      "E 12345678CI2200601020304567 341234-1181234012345045067001200450012003450L1203h/";
  /** Console input of CorbaSenderTest; 'UtilFns' keeps one reader of 'System.in'. */
  static final ConsoleIn consoleIn = new ConsoleIn();
  /**
   * The callback may run on ORB threads while the test thread reads, so the list must tolerate
   * concurrent use.
   */
  static final List<String> events = new CopyOnWriteArrayList<>();
  static QWCorbaFeeder cubeFeeder, rawFeeder;
  static int cubePort, rawPort;

  @BeforeAll
  static void startFeeders() throws Exception
  {
    // System.in is replaced once before any sender runs, and later runs only swap ConsoleIn's
    // content.
    System.setIn(consoleIn);
    cubePort = freePort();
    cubeFeeder = startFeeder("feederPortNumber=" + cubePort +
                             "\nfeederParserClass=" + CubeFormatParser.class.getName());
    rawPort = freePort();
    rawFeeder = startFeeder("feederPortNumber=" + rawPort);
  }

  @AfterAll
  static void stopFeeders()
  {
    cubeFeeder.stopFeeder();
    rawFeeder.stopFeeder();
  }

  @Test
  void typedLinesParsedAndRejectedMessageNotDelivered()
  {
    events.clear();
    // With typed lines and no options, domain, type and name arrive as null and the host as
    // "SenderTest".
    runSender("hello\n" + CUBE_EQ + "\nQ\n", "127.0.0.1", Integer.toString(cubePort));
    assertEquals(1, events.size(), events.toString());
    final String ev = events.get(0);
    assertTrue(ev.startsWith("null|null|null|SenderTest"), ev);
    // "hello" (message 1) was rejected by the parser and not delivered
    assertTrue(ev.contains("|2|<DataMessage Action=\"Update\"><EQMessage xmlns=\"http://www.usgs.gov/ansseqmsg\">"), ev);
    assertTrue(ev.contains("<EventID>12345678</EventID>"), ev);
    assertTrue(ev.contains("<Latitude>34.1234</Latitude><Longitude>-118.1234</Longitude>"), ev);
    assertTrue(ev.contains("<TypeKey>ML</TypeKey><Value>4.5</Value>"), ev);
  }

  @Test
  void fileWithDomainTypeNames(@TempDir Path dir) throws IOException
  {
    events.clear();
    final Path file = dir.resolve("msgs.txt");
    // The blank line between the two messages is expected to be skipped, so exactly two messages
    // arrive.
    Files.writeString(file, CUBE_EQ + "\n\nDE12345678CI2 removed\n");
    // With these options the source host is expected to be "unitSender", the messages numbered 1
    // and 2, and domain, type and name filled in, unlike the typed-line case where all three are
    // null.
    runSender("0\n", "-n", "-i", "unitSender", "-f", file.toString(),
                                           "127.0.0.1", Integer.toString(cubePort));
    assertEquals(2, events.size(), events.toString());
    assertTrue(events.get(0).startsWith("CorbaSenderTest|first|event1|unitSender|1|"
                                           + "<DataMessage Action=\"Update\">"), events.get(0));
    assertTrue(events.get(1).startsWith("CorbaSenderTest|second|event2|unitSender|2|"
                                           + "<DataMessage Action=\"Delete\">"), events.get(1));
    assertTrue(events.get(1).contains("<Text>removed</Text>"), events.get(1));
  }

  @Test
  void serverXmlFileWithoutParserPassedAsText(@TempDir Path dir) throws IOException
  {
    events.clear();
    final Path file = dir.resolve("qwmsgs.xml");
    Files.writeString(file, "<QWmessage MsgNumber=\"7\"><DataMessage Action=\"Update\">\n<a>1</a>"
        + "</DataMessage></QWmessage>\n<QWmessage MsgNumber=\"8\"><DataMessage Action=\"Delete\">"
        + "<b/></DataMessage></QWmessage>\n");
    // The raw feeder has no parser, so each message's XML text passes through with number 0; the
    // newline inside the first message is expected back as a single space.
    runSender("0\n", "-i", "", "-f", file.toString(), "127.0.0.1", Integer.toString(rawPort));
    assertEquals(List.of("null|null|null|null|0|<DataMessage Action=\"Update\"> <a>1</a></DataMessage>\n",
                         "null|null|null|null|0|<DataMessage Action=\"Delete\"><b/></DataMessage>\n"),
                 events);
  }

  static void runSender(String input, String... args)
  {
    // The input is set before the sender starts because the sender reads it on the timeout's own
    // thread.
    consoleIn.set(input);
    // assertTimeoutPreemptively runs the constructor on another thread and abandons it after 60 s,
    // so a sender waiting for more input cannot hang the build.
    assertTimeoutPreemptively(Duration.ofSeconds(60), () -> { new CorbaSenderTest(args); });
  }

  static QWCorbaFeeder startFeeder(String settingsStr) throws Exception
  {
    final QWCorbaFeeder feeder = new QWCorbaFeeder();
    // Every delivery path records a line; the overload without checkDupFlag forwards to the one
    // with it, passing false.
    feeder.setCallbackObj(new QWServerCallback()
    {
      public String getServerHostAddress()
      {
        return "127.0.0.1";
      }
      public String dataEvent(String d, String t, String n, Element elem, Date time,
                              boolean checkDupFlag, String host, long num)
      {
        events.add(d + "|" + t + "|" + n + "|" + host + "|" + num + "|" + IstiXmlUtils.elementToString(elem));
        return "ok";
      }
      public String dataEvent(String d, String t, String n, String msg, boolean checkDupFlag,
                              String host, long num)
      {
        events.add(d + "|" + t + "|" + n + "|" + host + "|" + num + "|" + msg);
        return "ok";
      }
      public String dataEvent(String d, String t, String n, Element elem, Date time,
                              String host, long num)
      {
        return dataEvent(d, t, n, elem, time, false, host, num);
      }
      public long getLastTimeGeneratedVal()
      {
        return 0;
      }
    });
    feeder.processFeederSettings(settingsStr);
    feeder.startFeeder();
    // substring(17) skips the 17 characters of "feederPortNumber=", and the split drops any parser
    // setting on the following line.
    final int port = Integer.parseInt(settingsStr.substring(17).split("\n")[0]);
    final OrbManager probe = new OrbManager(null);
    probe.initImplementation();
    // startFeeder may return before the object is served, so the probe resolves "QWFeeder" by
    // corbaloc up to 100 times, 100 ms apart (about 10 s).
    for(int i = 0; i < 100 && probe.resolveCorbalocObject("127.0.0.1", port, "QWFeeder") == null; ++i)
      Thread.sleep(100);          //wait until the feeder serves
    // The probe's ORB is closed once the feeder answers, leaving only the feeder's.
    probe.closeImplementation(false);
    return feeder;
  }

  /**
   * The port is free only when the socket closes, and another process could take it before the
   * feeder binds it.
   */
  static int freePort() throws IOException
  {
    try(ServerSocket s = new ServerSocket(0))
    {
      return s.getLocalPort();
    }
  }

  /** Input stream whose content is replaced for each sender run. */
  static class ConsoleIn extends InputStream
  {
    /**
     * The field is volatile because set runs on the test thread while reads happen on the timeout
     * thread; it starts empty, so an early read sees end of stream.
     */
    private volatile InputStream in = new ByteArrayInputStream(new byte[0]);
    void set(String str)
    {
      in = new ByteArrayInputStream(str.getBytes(StandardCharsets.UTF_8));
    }
    public int read() throws IOException
    {
      return in.read();
    }
    public int read(byte[] b, int off, int len) throws IOException
    {
      return in.read(b, off, len);
    }
    public int available() throws IOException
    {
      return in.available();
    }
  }
}
