/*
 * Each test starts its own SoapServiceStandIn on a system-chosen port, given the accepted user
 * name and password (null for none) and a reply delay in milliseconds, and calls operations
 * through a new WebServiceSupport. Invocation methods return null on failure and leave the reason
 * in getErrorMessageString and in flags, which the tests read right after the call. The cases
 * covered are a stopped server, a wrong password, an unknown operation, a slow reply, a redirected
 * path, and an https host whose certificate is self-signed.
 */
package com.fendalia.quakewatch.qwwebsvcs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fendalia.quakewatch.qwwebsvcs.example.SoapServiceStandIn;

import standin.SignIn;

/** SOAP calls through WebServiceSupport to the stand-in endpoint. */
class WebServiceSupportTest {
  @Test
  void invokesStringAndBooleanOperationsThenReportsClosedPort() throws Exception {
    // Arguments: port 0, the accepted user name and password, and no reply delay.
    SoapServiceStandIn service = new SoapServiceStandIn(0, "u", "p", 0);
    WebServiceSupport ws = new WebServiceSupport();
    assertTrue(ws.connectService(service.url(SoapServiceStandIn.SERVICE_PATH), "u", "p"));
    assertEquals("M 4.5 NEAR COAST", ws.invokeStrRetMethod("toUpperCase", "M 4.5 near coast"));
    assertEquals(Boolean.TRUE, ws.invokeBoolRetMethod("isNumber", "4.5"));
    assertEquals(Boolean.FALSE, ws.invokeBoolRetMethod("isNumber", "coast"));
    assertFalse(ws.getErrorMessageFlag());
    // This test stops the service itself rather than in finally, because the next call needs a
    // closed port.
    service.stop();
    assertNull(ws.invokeStrRetMethod("toUpperCase", "x"));
    assertEquals("Error accessing web service:  Connection refused", ws.getErrorMessageString());
  }

  @Test
  void refusedLoginAndUnknownOperationGiveTheirErrorText() throws Exception {
    SoapServiceStandIn service = new SoapServiceStandIn(0, "u", "p", 0);
    try {
      WebServiceSupport ws = new WebServiceSupport();
      // The connect result is not checked; the rejected login shows up at the first invocation.
      ws.connectService(service.url(SoapServiceStandIn.SERVICE_PATH), "u", "wrong");
      assertNull(ws.invokeStrRetMethod("toUpperCase", "x"));
      assertTrue(ws.getErrorMessageString().startsWith("Login username/password not accepted"));
      assertTrue(ws.getConnInvalidLoginFlag());
      // Reconnecting with the right password is expected to clear the login failure, so the next
      // error concerns only the unknown operation.
      ws.connectService(service.url(SoapServiceStandIn.SERVICE_PATH), "u", "p");
      assertNull(ws.invokeBoolRetMethod("isFelt", "x"));
      assertTrue(ws.getErrorMessageString().startsWith("Unable to invoke web service method 'isFelt()'"));
    } finally {
      service.stop();
    }
  }

  @Test
  void slowServiceTimesOut() throws Exception {
    // Each reply is held for 12000 ms, longer than the call waits, so the call ends with the
    // timeout message instead of a result.
    SoapServiceStandIn service = new SoapServiceStandIn(0, null, null, 12000);
    try {
      WebServiceSupport ws = new WebServiceSupport();
      ws.connectService(service.url(SoapServiceStandIn.SERVICE_PATH));
      assertNull(ws.invokeStrRetMethod("toUpperCase", "x"));
      assertEquals("Timeout invoking web service method 'toUpperCase()'", ws.getErrorMessageString());
    } finally {
      service.stop();
    }
  }

  @Test
  void redirectedEndpointIsDetectedAndKept() throws Exception {
    SoapServiceStandIn service = new SoapServiceStandIn(0, null, null, 0);
    try {
      WebServiceSupport ws = new WebServiceSupport();
      // MOVED_PATH answers with a redirect to SERVICE_PATH; the client follows it and keeps the
      // new endpoint, so the later call goes there directly.
      ws.connectService(service.url(SoapServiceStandIn.MOVED_PATH));
      assertEquals("ABC", ws.invokeStrRetMethod("toUpperCase", "abc"));
      assertTrue(ws.getRedirectedEndpointFlag());
      assertEquals(service.url(SoapServiceStandIn.SERVICE_PATH), ws.getRedirectedEndpointUrlStr());
      assertEquals(service.url(SoapServiceStandIn.SERVICE_PATH), ws.getEndpointUrlObj().toString());
      assertEquals(Boolean.TRUE, ws.invokeBoolRetMethod("isNumber", "7"));
    } finally {
      service.stop();
    }
  }

  @Test
  void httpsHostWithASelfSignedCertificateIsNotTrusted(@TempDir Path dir) throws Exception {
    Path keys = dir.resolve("host.p12");
    Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
        "-genkeypair", "-keyalg", "RSA", "-alias", "host", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
        "-storetype", "PKCS12", "-keystore", keys.toString(), "-storepass", "changeit").inheritIO().start();
    // A non-zero exit means no key store, so the test stops here instead of failing later in
    // SignIn.
    assertEquals(0, keytool.waitFor());
    SignIn host = new SignIn(0, keys.toString(), "changeit", "u", "p");   // answers any path over https
    host.start();
    try {
      assertFalse(WebServiceSupport.checkHostPortAccess("127.0.0.1", host.getPort(), true));
    } finally {
      host.stop();
    }
  }
}
