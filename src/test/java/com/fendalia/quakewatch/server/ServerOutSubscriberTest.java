/*
 * Starts a server ORB on a free loopback port with a SubscriberManager registered under the
 * corbaloc name "QWSubscription", and a client ORB that resolves that name and subscribes. Each
 * test connects subscriber "client1" with a call-back that appends every delivered string to
 * received, feeds messages through addServerMsg, then waits for a count. The first test checks
 * filtering, order and the tracking file. The second disconnects, queues more messages and
 * reconnects, expecting only the matching messages added after the tracked one.
 */
package com.fendalia.quakewatch.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendalia.openorbutil.OrbManager;
import com.fendalia.quakewatch.corbaclient.qw_client_rec.DomainChanBlk;
import com.fendalia.quakewatch.corbaclient.qw_client_rec.QWPushSubServicesHolder;
import com.fendalia.quakewatch.corbaclient.qw_client_rec.QWRecMsgCallBackPOA;
import com.fendalia.quakewatch.corbaclient.qw_client_rec.QWSubscription;
import com.fendalia.quakewatch.corbaclient.qw_client_rec.QWSubscriptionHelper;
import com.fendalia.quakewatch.server.outputter.SubscriberManager;
import com.fendalia.util.Archivable;
import com.fendalia.util.LogFile;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A client connects through SubscriberManager (corbaloc on a loopback port) and its
 * QWRecMsgCallBack servant receives the queued server messages, in order and filtered.
 */
class ServerOutSubscriberTest
{
  @TempDir
  Path trackDir;
  OrbManager server, client;
  SubscriberManager manager;
  QWSubscription subscription;
  final List<String> received = new CopyOnWriteArrayList<>();

  @BeforeEach
  void start() throws Exception
  {
    // Binding port 0 and closing the socket yields a free port number, so the server ORB can
    // listen on a port the client then addresses by corbaloc.
    final int port;
    try(ServerSocket s = new ServerSocket(0))
    {
      port = s.getLocalPort();
    }
    server = new OrbManager(null, "127.0.0.1", port);
    assertTrue(server.initImplementation(true), server.getErrorMessage());
    manager = new SubscriberManager(LogFile.getNullLogObj());
    // Tracking files land in the per-test temp folder, with the path written using forward
    // slashes. The short retry delay keeps failed deliveries from stalling the test.
    manager.processSettings("trackingFileDir=" + trackDir.toString().replace('\\', '/')
                            + "\nretryAfterFailDelayMS=200");
    assertTrue(server.registerCorbalocObject("QWSubscription", manager), server.getErrorMessage());
    // Port 0 lets the client ORB take any free port; it still needs a running ORB to host the
    // call-back servant.
    client = new OrbManager(null, "127.0.0.1", 0);
    assertTrue(client.initImplementation(true), client.getErrorMessage());
    subscription = QWSubscriptionHelper.narrow(
                        client.resolveCorbalocObject("127.0.0.1", port, "QWSubscription"));
  }

  @AfterEach
  void stop()
  {
    client.closeImplementation(false);
    server.closeImplementation(false);
  }

  /** Connects subscriber "client1" (QW/EQ and any domain's "Text") with a recording call-back. */
  QWPushSubServicesHolder connect()
  {
    final QWPushSubServicesHolder holder = new QWPushSubServicesHolder();
    // An empty reply means the connect succeeded. The "*" domain with type "Text" lets a Text
    // message from any domain through, which is why m4 from domain "Any" arrives.
    assertEquals("", subscription.connectPushSubscriberTo("client1", new DomainChanBlk[] {
        new DomainChanBlk("QW", "EQ"), new DomainChanBlk("*", "Text")}, holder));
    final QWRecMsgCallBackPOA callBack = new QWRecMsgCallBackPOA()
    {
      public boolean receiveMessage(String msgStr)
      {
        // The result of add, always true for this list, is what the servant reports back for each
        // message.
        return received.add(msgStr);
      }
    };
    // The servant must be registered on the client ORB before _this() hands its reference to the
    // server.
    assertTrue(client.registerCorbalocObject("cb", callBack));
    holder.value.connectRecMsgCallBack(callBack._this(), true);
    return holder;
  }

  static QWServerMsgRecord msg(int num, String domain, String type) throws Exception
  {
    // The seconds digit of TimeGenerated is num itself, e.g. msg(5, ...) gets
    // "2030-01-01T00:00:05.000Z". So the time depends only on num, and the pattern holds only for
    // one-digit numbers.
    return new QWServerMsgRecord("<QWmessage MsgNumber=\"" + num + "\" TimeGenerated=\"2030-01-01T00:00:0"
        + num + ".000Z\" MsgEvtDomain=\"" + domain + "\" MsgEvtType=\"" + type + "\"><DataMessage>m"
        + num + "</DataMessage></QWmessage>", new Archivable.Marker());
  }

  void waitForCount(int count) throws InterruptedException
  {
    // Polls up to 100 times at 100 ms, about 10 s. The extra 300 ms lets unwanted late messages
    // arrive so the exact list checks catch them.
    for(int i = 0; i < 100 && received.size() < count; ++i)
      Thread.sleep(100);
    Thread.sleep(300);        //nothing more should arrive
  }

  List<String> receivedNumbers()
  {
    final List<String> list = new ArrayList<>();
    for(String str : received)
      list.add(str.replaceAll(".*<DataMessage>(m\\d)</DataMessage>.*", "$1"));
    return list;
  }

  @Test
  void queuedMessagesDeliveredInOrderFilteredAndTracked() throws Exception
  {
    connect();
    manager.addServerMsg(msg(1, "QW", "EQ"));
    manager.addServerMsg(msg(2, "Other", "EQ"));
    manager.addServerMsg(msg(3, "QW", "EQ"));
    manager.addServerMsg(msg(4, "Any", "Text"));
    manager.addServerMsg(msg(5, "QW", "Other"));
    waitForCount(3);
    // m2 is dropped by its domain and m5 by its type; the other three keep their queue order.
    assertEquals(List.of("m1", "m3", "m4"), receivedNumbers());
    assertTrue(received.get(0).startsWith("<QWmessage MsgNumber=\"1\""), received.get(0));
    // The tracking file names message 5 even though it was filtered out, as "number time".
    assertEquals("5 " + msg(5, "QW", "EQ").getTimeGenerated(),
                 Files.readString(trackDir.resolve("client1.trk")).trim());
  }

  @Test
  void reconnectPreloadsMessagesAfterTrackedOne() throws Exception
  {
    final QWPushSubServicesHolder holder = connect();
    manager.addServerMsg(msg(1, "QW", "EQ"));
    waitForCount(1);
    assertEquals("ok", holder.value.disconnectSubscriber());
    // Queued while no call-back is connected; m3 also fails the domain filter.
    manager.addServerMsg(msg(2, "QW", "EQ"));       //sent while disconnected
    manager.addServerMsg(msg(3, "Other", "EQ"));
    received.clear();
    connect();
    waitForCount(1);
    // After the reconnect only m2 arrives: m1 is not sent again and m3 is filtered.
    assertEquals(List.of("m2"), receivedNumbers());
  }
}
