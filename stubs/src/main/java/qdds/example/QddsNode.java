/*
 * Example host for a qdds node (package qdds), standing in for the QDDS program that
 * would run one (none is in the project). "QddsNode SETTINGS [callback]": reads the node's
 * settings (qdds.Config), listens on 127.0.0.1 at the settings' UDP and TCP ports and hands each
 * message to a qdds.Handler as the network delivers it, starts the node's timer threads and, with
 * "callback", prints what reaches the external write-file callback instead of writing output
 * files. "QddsNode -send PORT PASSWORD TEXT": sends TEXT as a new message (type 1) over UDP to the
 * node at 127.0.0.1:PORT, as a leaf would.
 */
package qdds.example;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import qdds.AliveSignal;
import qdds.CheckHub;
import qdds.CheckTransient;
import qdds.Config;
import qdds.DeleteFiles;
import qdds.Handler;
import qdds.HostInfo;
import qdds.Message;
import qdds.MessageSender;

public class QddsNode {
  private final DatagramSocket udp;
  private final ServerSocket tcp;

  /** Listens at the ports of the node set up by Config.init. */
  public QddsNode() throws IOException {
    InetAddress local = InetAddress.getByName("127.0.0.1");
    udp = new DatagramSocket(Config.UDPlistenPort(), local);
    tcp = new ServerSocket(Config.TCPlistenPort(), 50, local);
    listen(() -> {
      DatagramPacket p = new DatagramPacket(new byte[65535], 65535);
      udp.receive(p);
      deliver(new String(p.getData(), 0, p.getLength()), p.getAddress());
    }, udp::isClosed);
    listen(() -> {
      try (Socket s = tcp.accept()) {
        deliver(new String(s.getInputStream().readAllBytes()), s.getInetAddress());
      }
    }, tcp::isClosed);
  }

  interface Receive {
    void next() throws IOException;
  }

  private static void listen(Receive r, java.util.function.BooleanSupplier closed) {
    Thread t = new Thread(() -> {
      while (!closed.getAsBoolean()) {
        try {
          r.next();
        } catch (IOException e) {
          if (!closed.getAsBoolean())
            System.err.println("qdds receive: " + e);
        }
      }
    }, "qdds-listen");
    t.setDaemon(true);
    t.start();
  }

  private static void deliver(String raw, InetAddress from) {
    new Handler(raw, from).processMessage();
  }

  public void close() {
    udp.close();
    try {
      tcp.close();
    } catch (IOException e) {
    }
  }

  public static void main(String[] args) throws Exception {
    if (args.length == 4 && args[0].equals("-send")) {
      new MessageSender().send(new Message(1, 0L, args[2], args[3]),
          new HostInfo("127.0.0.1", Integer.parseInt(args[1]), args[2], ""));
      System.out.println("sent to 127.0.0.1:" + args[1]);
      return;
    }
    Config.init(args);
    if (args.length > 1 && args[1].equals("callback"))
      Handler.setExtWriteFileCallbackObj((fileId, host, message, msgId) ->
          System.out.println("callback: file id " + fileId + ", msg id " + msgId + " from " + host + ": " + message));
    new QddsNode();
    new AliveSignal();
    new CheckHub();
    new CheckTransient();
    new DeleteFiles();
    System.out.println("qdds " + (Config.isHub() ? "hub" : "leaf") + " listening on 127.0.0.1 udp "
        + Config.UDPlistenPort() + " tcp " + Config.TCPlistenPort() + ", " + Config.getComms().numHosts() + " host(s)");
  }
}
