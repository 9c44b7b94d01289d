/*
 * Starts a local sign-in server with a newly generated key pair, plus an event hub serving a copy
 * of the stub event data whose defaults file is rewritten to require sign-in through that server.
 * It then runs the client twice through EventsProbe sessions, once with the right stored login and
 * once with a wrong one. The first run must show "Logged in" in the connection status popup and
 * deliver a token to the hub. The second must report the failure without adding a token.
 */
package com.fendalia.quakewatch.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendalia.util.propertyeditor.EncryptedLoginInformation;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.EventServices;
import standin.SignIn;

/**
 * With the sign-in stand-in named in the defaults file (loginProps, signinRequired), the login
 * in the client settings signs the client in ("Logged in" in the connection status popup) and
 * the token goes to the hub; a wrong password is reported.
 */
class LoginClientTest
{
  @TempDir Path dir;

  @Test
  void loginSendsTokenToHubAndWrongPasswordIsReported() throws Exception
  {
    final String keyStore = dir.resolve("signin.p12").toString();
    assertEquals(0, new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
        "-genkeypair", "-alias", "signin", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "san=dns:localhost",
        "-keystore", keyStore, "-storetype", "PKCS12", "-storepass", "changeit").inheritIO().start().waitFor());
    // Port 0 lets the server take a free port, which getPort() supplies for the authority URL.
    final SignIn signIn = new SignIn(0, keyStore, "changeit", "alice", "s3cret");
    signIn.start();
    // Files.walk visits the source folder first, so copying it creates data before any file inside
    // it is copied.
    final Path data = dir.resolve("data"), src = Paths.get("stubs/event-data");
    try(Stream<Path> files = Files.walk(src))
    {
      for(Path f : (Iterable<Path>)files::iterator)
        Files.copy(f, data.resolve(src.relativize(f).toString()));
    }
    final Path props = data.resolve("QWClientDefaultsConfig.props");
    // The replace puts signinRequired in front of the existing "loginProps =" key and gives that
    // key a value naming the local authority; a defaults file without that key would be left
    // unchanged.
    Files.writeString(props, Files.readString(props).replace("loginProps =", "signinRequired = true\n" +
        "loginProps = APP_ID=app1 AUTHORITY=https://localhost:" + signIn.getPort() + "/tfp/standin/B2C_1_ropc/ SCOPES=openid"));
    final EventServices hub = new EventServices(0, data);
    hub.start();
    // The client JVM is pointed at the generated keystore, because its self-signed certificate is
    // otherwise not trusted.
    final List<String> trust = List.of("-Djavax.net.ssl.trustStore=" + keyStore, "-Djavax.net.ssl.trustStorePassword=changeit");
    try
    {
      try(EventsProbe.Session c = new EventsProbe.Session(dir.resolve("good"), "http://127.0.0.1:" + hub.getPort() + "/",
          trust, "serverLogin = " + new EncryptedLoginInformation("alice", "s3cret")))
      {
        c.send("wait status Connected");
        c.send("click-status");
        final String popup = c.send("wait dialogs Logged in");
        assertTrue(popup.matches("dialogs Connection Status: .* Logged in\\s*"), popup);
        // The token reaches the hub some time after login, so this polls for up to 30 s (300 × 100
        // ms).
        for(int i=0; i<300 && hub.tokens.isEmpty(); ++i)
          Thread.sleep(100);
        assertTrue(!hub.tokens.isEmpty() && hub.tokens.get(0).startsWith("eyJ"), hub.tokens.toString());
      }
      try(EventsProbe.Session c = new EventsProbe.Session(dir.resolve("wrong"), "http://127.0.0.1:" + hub.getPort() + "/",
          trust, "serverLogin = " + new EncryptedLoginInformation("alice", "wrong")))
      {
        final String warning = c.send("wait dialogs Login failed");
        assertTrue(warning.contains("Server Login Failure: Login failed, the username or password is invalid"), warning);
        // The hub still holds just the first run's token, which shows the failed login sent none.
        assertEquals(1, hub.tokens.size());
      }
    }
    finally
    {
      // Runs even when an assertion fails, so both servers and their ports are released.
      hub.stop();
      signIn.stop();
    }
  }
}
