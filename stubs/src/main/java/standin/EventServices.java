/*
 * Stand-in for the event web service and the SignalR event hub that the client talks to
 * (neither can be had here). It serves a folder of files over HTTP (the client's defaults file,
 * the GeoJSON event feed, event details, product files) and is a SignalR hub at /hub for the
 * Java client over long polling: each JSON file dropped into the folder's push/ subfolder is
 * sent to the connected clients as a "newMessage" invocation whose argument is that file's JSON
 * (e.g. {"data":[Feature...]}); the file is then renamed to *.sent. The bearer token a client
 * sends is printed and kept for checking. So that sample data stays within the client's 7-day
 * window and names the right port, served or pushed .json/.props files have ${base} replaced by
 * http://127.0.0.1:PORT/, and ${now} or ${start} by the epoch milliseconds of the request or of
 * the stand-in's start (both may be followed by -N with N ending in m, h or d).
 * Usage: standin.EventServices PORT FOLDER
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EventServices {
  private static final String RS = "\u001e";
  private static final Pattern NOW = Pattern.compile("\\$\\{(now|start)(?:-(\\d+)([mhd]))?}");
  private final HttpServer server;
  private final Path folder;
  private final long startTime = System.currentTimeMillis();
  private final Map<String, Connection> connections = new ConcurrentHashMap<>();
  /** The bearer tokens that clients sent, in the order they came. */
  public final List<String> tokens = new CopyOnWriteArrayList<>();

  private static class Connection {
    final BlockingQueue<String> out = new LinkedBlockingQueue<>();
    volatile boolean polled, handshaken, closed;
  }

  public EventServices(int port, Path folder) throws IOException {
    this.folder = folder;
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.setExecutor(Executors.newCachedThreadPool());
    server.createContext("/", this::serveFile);
    server.createContext("/hub", this::serveHub);
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  public void start() {
    server.start();
  }

  public void stop() {
    connections.values().forEach(c -> c.closed = true);
    server.stop(0);
  }

  /** Sends a JSON value to every connected client as the argument of "newMessage". */
  public void push(String json) {
    String msg = "{\"type\":1,\"target\":\"newMessage\",\"arguments\":[" + json + "]}" + RS;
    connections.values().stream().filter(c -> c.handshaken).forEach(c -> c.out.add(msg));
  }

  /** Closes every hub connection, as a restarting hub does; clients then connect again. */
  public void disconnect() {
    connections.values().forEach(c -> {
      c.closed = true;
      c.out.add("");
    });
    connections.clear();
  }

  /** Pushes and renames the files in the push/ subfolder. */
  public void pushDroppedFiles() throws IOException {
    Path dir = folder.resolve("push");
    if (!Files.isDirectory(dir)) {
      return;
    }
    try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.json")) {
      for (Path f : files) {
        push(fillIn(Files.readString(f)));
        Files.move(f, f.resolveSibling(f.getFileName() + ".sent"));
        System.out.println("hub: pushed " + f.getFileName() + " to " + connections.size() + " connection(s)");
      }
    }
  }

  private void serveFile(HttpExchange ex) throws IOException {
    Path f = folder.resolve(ex.getRequestURI().getPath().substring(1)).normalize();
    if (!f.startsWith(folder) || !Files.isRegularFile(f)) {
      send(ex, 404, "not found");
      return;
    }
    String name = f.getFileName().toString();
    byte[] data = name.endsWith(".json") || name.endsWith(".props")
        ? fillIn(Files.readString(f)).getBytes(StandardCharsets.UTF_8) : Files.readAllBytes(f);
    ex.sendResponseHeaders(200, data.length);
    try (OutputStream os = ex.getResponseBody()) {
      os.write(data);
    }
  }

  /** Replaces ${base} and ${now|start[-N(m|h|d)]} in a text. */
  String fillIn(String text) {
    Matcher m = NOW.matcher(text.replace("${base}", "http://127.0.0.1:" + getPort() + "/"));
    StringBuilder sb = new StringBuilder();
    while (m.find()) {
      long ago = m.group(2) == null ? 0 : Long.parseLong(m.group(2))
          * (m.group(3).equals("m") ? 60_000L : m.group(3).equals("h") ? 3_600_000L : 86_400_000L);
      long time = m.group(1).equals("now") ? System.currentTimeMillis() : startTime;
      m.appendReplacement(sb, Long.toString(time - ago));
    }
    return m.appendTail(sb).toString();
  }

  private void serveHub(HttpExchange ex) throws IOException {
    String auth = ex.getRequestHeaders().getFirst("Authorization");
    if (ex.getRequestURI().getPath().endsWith("/negotiate")) {
      String id = UUID.randomUUID().toString();
      connections.put(id, new Connection());
      if (auth != null && auth.startsWith("Bearer ")) {
        tokens.add(auth.substring(7));
        System.out.println("hub: connection " + id + " token " + auth.substring(7));
      }
      send(ex, 200, "{\"connectionId\":\"" + id + "\",\"connectionToken\":\"" + id
          + "\",\"negotiateVersion\":1,\"availableTransports\":[{\"transport\":\"LongPolling\","
          + "\"transferFormats\":[\"Text\"]}]}");
      return;
    }
    String query = String.valueOf(ex.getRequestURI().getQuery());
    int i = query.indexOf("id=");
    Connection c = i < 0 ? null : connections.get(query.substring(i + 3).split("&")[0]);
    if (c == null) {
      send(ex, 404, "no such connection");
    } else if ("GET".equals(ex.getRequestMethod())) {
      poll(ex, c);
    } else if ("DELETE".equals(ex.getRequestMethod())) {
      c.closed = true;
      c.out.add("");
      send(ex, 202, "");
    } else {
      for (String msg : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split(RS)) {
        if (!c.handshaken) {
          c.handshaken = true;
          c.out.add("{}" + RS);
        } else if (msg.contains("\"type\":7")) {
          c.closed = true;
          c.out.add("");
        }
      }
      send(ex, 200, "");
    }
  }

  private void poll(HttpExchange ex, Connection c) throws IOException {
    StringBuilder body = new StringBuilder();
    try {
      String first = !c.polled ? "" : c.out.poll(10, TimeUnit.SECONDS);
      c.polled = true;
      body.append(first == null ? "{\"type\":6}" + RS : first);
      for (String more; (more = c.out.poll()) != null; ) {
        body.append(more);
      }
    } catch (InterruptedException ie) {
      c.closed = true;
    }
    send(ex, c.closed ? 204 : 200, c.closed ? null : body.toString());
  }

  private static void send(HttpExchange ex, int code, String text) throws IOException {
    byte[] data = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    ex.sendResponseHeaders(code, text == null ? -1 : data.length);
    try (OutputStream os = ex.getResponseBody()) {
      os.write(data);
    }
  }

  public static void main(String[] args) throws Exception {
    EventServices services = new EventServices(Integer.parseInt(args[0]), Paths.get(args[1]).toAbsolutePath());
    services.start();
    System.out.println("Event services stand-in on http://127.0.0.1:" + services.getPort()
        + "/ serving " + args[1] + ", hub at /hub");
    while (true) {
      services.pushDroppedFiles();
      Thread.sleep(500);
    }
  }
}
