/*
 * Starts two message-relay nodes on loopback: leaf B in a child JVM and hub A in this JVM. Each is
 * configured through a generated node.cfg and a host list that names the other as its one peer. A
 * message sent to A must be stored in A's storage, passed once to the write-file callback and
 * forwarded to B, which writes it to its output directory, while A writes no output. The finally
 * block stops both nodes and clears the static Config and callback.
 */
package qdds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import qdds.example.QddsNode;

/** A message handed to hub A is stored, called back and forwarded; leaf B stores it too. */
class QddsNodeTest {
  /**
   * The same value goes into both host lists and onto the sent message.
   */
  static final String PASS = "pw";

  /** A free UDP+TCP port pair on the loopback address. */
  static int[] ports() throws IOException {
    // Port p is bound for TCP and UDP and p+1 for TCP, and any failed bind means another random
    // port is tried. The sockets close when the try ends, so the ports are only likely to be free
    // when the nodes bind them.
    while (true) {
      try (ServerSocket s = new ServerSocket(0); DatagramSocket d = new DatagramSocket(s.getLocalPort());
           ServerSocket t = new ServerSocket(s.getLocalPort() + 1)) {
        // Returned as {udp, tcp}, matching how node() writes udp_port and tcp_port.
        return new int[] {s.getLocalPort(), s.getLocalPort() + 1};
      } catch (IOException e) {
        // taken; try another
      }
    }
  }

  /** Writes the settings and host list of a node whose one peer listens at peer. */
  static String node(Path dir, String name, String role, int[] own, int[] peer) throws IOException {
    Path d = dir.resolve(name);
    Files.createDirectories(d);
    // One host line: address, password, UDP port and TCP port of the peer, then two more fields.
    Files.writeString(d.resolve("hosts.lst"), "127.0.0.1:" + PASS + ":" + peer[0] + ":" + peer[1] + ":peer@localhost:peer\n");
    // Every path lies under the node's own directory, so the two nodes share nothing on disk.
    Files.writeString(d.resolve("node.cfg"), "role=" + role + "\ncomm_list=" + d.resolve("hosts.lst")
        + "\ncomm_list_transient=" + d.resolve("transient.lst") + "\nudp_port=" + own[0] + "\ntcp_port=" + own[1]
        + "\nlog_dir=" + d.resolve("log") + "\nstorage_dir=" + d.resolve("storage") + "\ntemp_dir=" + d.resolve("temp")
        + "\noutput_dirs=" + d.resolve("output") + "\n");
    return d.resolve("node.cfg").toString();
  }

  static String waitForFile(Path f) throws Exception {
    // Polls up to 100 times at 100 ms, about 10 s; if the file never appears, readString throws
    // NoSuchFileException.
    for (int i = 0; i < 100 && !Files.exists(f); i++)
      Thread.sleep(100);
    return Files.readString(f);
  }

  @Test
  @Timeout(60)
  void messageIsStoredCalledBackForwardedAndStoredByPeer(@TempDir Path dir) throws Exception {
    int[] a = ports(), b = ports();
    // Each node's peer ports are the other's own ports, so A forwards to B and B knows A.
    String cfgA = node(dir, "a", "hub", a, b), cfgB = node(dir, "b", "leaf", b, a);
    // Uses the same java binary and classpath as this test, so the child runs the same QddsNode
    // class.
    Process peer = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
        "-cp", System.getProperty("java.class.path"), "qdds.example.QddsNode", cfgB).redirectErrorStream(true).start();
    QddsNode node = null;
    try {
      BufferedReader out = new BufferedReader(new InputStreamReader(peer.getInputStream()));
      // Blocks until the child prints a line containing listening; if the child exits first,
      // readLine gives null and the loop ends with a NullPointerException.
      for (String line = out.readLine(); !line.contains("listening"); line = out.readLine())
        ;
      // Config is set up from cfgA before the node is built; Config and the callback are both
      // static and are cleared in finally.
      Config.init(new String[] {cfgA});
      // CopyOnWriteArrayList, so additions from whatever thread runs the callback are visible to
      // the test thread.
      List<String> called = new CopyOnWriteArrayList<>();
      Handler.setExtWriteFileCallbackObj((fileId, host, message, msgId) -> called.add(message));
      node = new QddsNode();
      // Sent to A's own ports as an outside sender would; message id 1 matches the file names
      // out.1 and event.1 checked below.
      new MessageSender().send(new Message(1, 0L, PASS, "M 4.2 near coast"), new HostInfo("127.0.0.1", a[0], a[1], PASS, "E"));
      // B's copy arrives asynchronously, so it is polled for; A's storage file and callback list
      // are then checked directly.
      assertEquals("M 4.2 near coast", waitForFile(dir.resolve("b/output/out.1")));
      assertEquals("M 4.2 near coast", Files.readString(dir.resolve("a/storage/event.1")));
      assertEquals(List.of("M 4.2 near coast"), called);
      // Hub A stores and forwards the message but writes no output file of its own.
      assertTrue(Files.notExists(dir.resolve("a/output/out.1")));
    } finally {
      // The child is destroyed first, then this node is closed, then the static state is reset.
      peer.destroy();
      if (node != null)
        node.close();
      Config.shutdown();
      Handler.setExtWriteFileCallbackObj(null);
    }
  }
}
