/*
 * Stand-in for the SOAP web service server that WebServiceSupport calls (the real server cannot be
 * had): a SOAP 1.1 RPC/encoded endpoint on the JDK HttpServer. Operations, each with one string
 * argument "op1": "toUpperCase" returns the string in upper case, "isNumber" whether it is a
 * number; others give the fault "No such operation". Optional Basic user/password, an optional
 * delay before each answer, and a path that redirects (307) to the service path.
 */
package com.fendalia.quakewatch.qwwebsvcs.example;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SoapServiceStandIn {
  public static final String SERVICE_PATH = "/services/QWServices";
  public static final String MOVED_PATH = "/services/moved";
  static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

  private final HttpServer server;
  private final long delayMs;
  private final String auth;

  /** Serves on 127.0.0.1 at the given port (0 = a free one); user null for no login. */
  public SoapServiceStandIn(int port, String user, String password, long delayMs) throws IOException {
    this.delayMs = delayMs;
    auth = user == null ? null : "Basic " + Base64.getEncoder()
        .encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext(SERVICE_PATH, this::serve);
    server.createContext(MOVED_PATH, ex -> {
      ex.getResponseHeaders().set("Location", url(SERVICE_PATH));
      ex.sendResponseHeaders(307, -1);
      ex.close();
    });
    server.setExecutor(Executors.newCachedThreadPool(r -> {
      Thread t = new Thread(r, "SoapServiceStandIn");
      t.setDaemon(true);
      return t;
    }));
    server.start();
  }

  public String url(String path) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  public void stop() {
    server.stop(0);
  }

  private void serve(HttpExchange ex) throws IOException {
    try (ex) {
      byte[] req = ex.getRequestBody().readAllBytes();
      if (auth != null && !auth.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
        ex.sendResponseHeaders(401, -1);
        return;
      }
      Thread.sleep(delayMs);
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(true);
      Element body = (Element) f.newDocumentBuilder().parse(new ByteArrayInputStream(req))
          .getElementsByTagNameNS(ENV, "Body").item(0);
      Element op = firstElement(body);
      Element arg = firstElement(op);
      String name = op.getLocalName(), value = arg == null ? null : arg.getTextContent();
      String type, result;
      if (name.equals("toUpperCase") && value != null) {
        type = "string";
        result = value.toUpperCase();
      } else if (name.equals("isNumber") && value != null) {
        type = "boolean";
        result = String.valueOf(value.trim().matches("[-+]?\\d+(\\.\\d*)?([eE][-+]?\\d+)?"));
      } else {
        send(ex, 500, "<soapenv:Fault><faultcode>soapenv:Server.userException</faultcode><faultstring>"
            + "No such operation '" + esc(name) + "'</faultstring></soapenv:Fault>");
        return;
      }
      send(ex, 200, "<ns1:" + name + "Response soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\""
          + " xmlns:ns1=\"" + op.getNamespaceURI() + "\"><" + name + "Return xsi:type=\"xsd:" + type + "\">"
          + esc(result) + "</" + name + "Return></ns1:" + name + "Response>");
    } catch (Exception e) {
      send(ex, 500, "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>" + esc(e.toString())
          + "</faultstring></soapenv:Fault>");
    }
  }

  private static void send(HttpExchange ex, int status, String bodyXml) throws IOException {
    byte[] out = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"" + ENV
        + "\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
        + "<soapenv:Body>" + bodyXml + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
    ex.sendResponseHeaders(status, out.length);
    try (OutputStream os = ex.getResponseBody()) {
      os.write(out);
    }
  }

  private static Element firstElement(Node n) {
    for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
      if (c instanceof Element)
        return (Element) c;
    return null;
  }

  private static String esc(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}
