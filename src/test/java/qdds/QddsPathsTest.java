/*
 * Starts a real node on loopback ports and checks two paths through it. In each test, Config.init
 * must run before the node is created, and Config.shutdown runs after node.close in the finally
 * block. In the first test, a type-12 message makes the node connect to the peer's second port and
 * send a type-13 message that joins its stored event files. Handling that message writes the files
 * out again. In the second test, a gap in type-2 ids makes the node send a type-4 request to the
 * peer's first port by UDP, and the late message is still stored.
 */
package qdds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import qdds.example.QddsNode;

/** Stored files merged into one message, and a missed message asked for again. */
class QddsPathsTest {
  static final InetAddress LOCAL = InetAddress.getLoopbackAddress();

  static void send(int type, long id, String text, int[] to) throws Exception {
    new MessageSender().send(new Message(type, id, QddsNodeTest.PASS, text), new HostInfo("127.0.0.1", to[0], to[1], QddsNodeTest.PASS, "E"));
  }

  @Test
  @Timeout(30)
  void storedFilesAreMergedAndSplitAgainWithTheirIds(@TempDir Path dir) throws Exception {
    // n holds the node's port pair and p the peer's port pair.
    int[] n = QddsNodeTest.ports(), p = QddsNodeTest.ports();
    String cfg = QddsNodeTest.node(dir, "n", "hub", n, p);
    Files.createDirectories(dir.resolve("n/storage"));
    // The suffix after "event." becomes the record's id in the merged text.
    Files.writeString(dir.resolve("n/storage/event.5"), "alpha");
    Files.writeString(dir.resolve("n/storage/event.7"), "beta");
    Config.init(new String[] {cfg});
    QddsNode node = new QddsNode();
    // The fake peer must be listening before the trigger is sent, or the node's connection has
    // nowhere to go.
    try (ServerSocket peer = new ServerSocket(p[1], 5, LOCAL)) {
      send(12, 0L, "", n);
      String merged;
      try (Socket s = peer.accept()) {
        // readAllBytes returns only when the node closes the connection.
        merged = new String(s.getInputStream().readAllBytes());
      }
      Message m = new Message(merged);
      assertEquals(13, m.type());
      // Records are framed by U+001C, and each id is split from its content by U+001F, in id
      // order: 5 before 7.
      assertEquals("\u001c5\u001falpha\u001c7\u001fbeta\u001c", m.text());
      // The records are written to out.1 and out.2 in record order, and max_received for host 0
      // becomes 7, the highest id.
      new Handler(merged, LOCAL).processMessage();
      assertEquals("alpha", Files.readString(dir.resolve("n/output/out.1")));
      assertEquals("beta", Files.readString(dir.resolve("n/output/out.2")));
      assertEquals(7, Config.getComms().getHost(0).max_received);
    } finally {
      node.close();
      Config.shutdown();
    }
  }

  @Test
  @Timeout(30)
  void missedMessageIsAskedForAgainAndStoredWhenResent(@TempDir Path dir) throws Exception {
    int[] n = QddsNodeTest.ports(), p = QddsNodeTest.ports();
    Config.init(new String[] {QddsNodeTest.node(dir, "n", "leaf", n, p)});
    QddsNode node = new QddsNode();
    try (DatagramSocket hub = new DatagramSocket(p[0], LOCAL)) {
      send(2, 1L, "first", n);
      assertEquals("first", QddsNodeTest.waitForFile(dir.resolve("n/output/out.1")));
      // Jumping from id 1 to id 3 leaves id 2 missing, which should trigger the request.
      send(2, 3L, "third", n);   // the send of message 2 failed
      DatagramPacket req = new DatagramPacket(new byte[1000], 1000);
      hub.receive(req);
      Message ask = new Message(new String(req.getData(), 0, req.getLength()));
      assertEquals(4, ask.type());
      assertEquals(2, ask.id());
      send(2, 2L, "second", n);
      // Output files are numbered by arrival, not by id, so "third" lands in out.2 and "second" in
      // out.3.
      assertEquals("third", QddsNodeTest.waitForFile(dir.resolve("n/output/out.2")));
      assertEquals("second", QddsNodeTest.waitForFile(dir.resolve("n/output/out.3")));
      HostInfo h = Config.getComms().getHost(0);
      // The late id 2 leaves the maximum at 3 and empties the missing set.
      assertEquals(3, h.max_received);
      assertTrue(h.missing.isEmpty());
    } finally {
      node.close();
      Config.shutdown();
    }
  }
}
