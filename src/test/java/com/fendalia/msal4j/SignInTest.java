/*
 * Runs the login process against a local HTTPS sign-in server: one-time setup makes a self-signed
 * key for localhost and trusts it JVM-wide, then each test starts the server, logs in through
 * login and checks the result.
 */
package com.fendalia.msal4j;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.SignIn;

/** LoginProcessTest and the login paths: LoginProcess against the sign-in stand-in. */
class SignInTest {
  /**
   * Static so the BeforeAll method can use it; the key store stays for every test in the class.
   */
  @TempDir
  static Path dir;
  static String keyStore;

  @BeforeAll
  static void makeKeyAndTrust() throws Exception {
    keyStore = dir.resolve("signin.p12").toString();
    // Uses keytool from the running JDK; the localhost subject alternative name lets hostname
    // checks pass.
    Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
        "-genkeypair", "-alias", "signin", "-keyalg", "RSA", "-dname", "CN=localhost",
        "-ext", "san=dns:localhost", "-keystore", keyStore, "-storetype", "PKCS12", "-storepass", "changeit")
        .inheritIO().start();
    assertEquals(0, p.waitFor());
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (FileInputStream in = new FileInputStream(keyStore)) {
      ks.load(in, "changeit".toCharArray());
    }
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    tmf.init(ks);
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(null, tmf.getTrustManagers(), null);
    // Replaces the default for every HttpsURLConnection in this JVM, so such connections trust the
    // generated certificate.
    HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
  }

  static LoginResult login(int port, String password) throws Exception {
    LoginProcess login = LoginProcessTest.createLoginProcess(LoginProcessTest.class, new String[] {"alice", password,
        "APP_ID=app1 AUTHORITY=https://localhost:" + port + "/tfp/standin/B2C_1_ropc/ SCOPES=openid"});
    // A new executor thread runs the login; get waits at most 30 seconds for its result.
    Executors.newSingleThreadExecutor().execute(login);
    return login.get(30, TimeUnit.SECONDS);
  }

  @Test
  void loginGetsTokenAndWrongPasswordIsInvalid() throws Exception {
    // Port 0 is passed, and getPort gives the port actually used.
    SignIn signIn = new SignIn(0, keyStore, "changeit", "alice", "s3cret");
    signIn.start();
    try {
      LoginResult ok = login(signIn.getPort(), "s3cret");
      assertTrue(ok.isLoggedIn());
      assertTrue(ok.getToken().startsWith("eyJ"));
      LoginResult bad = login(signIn.getPort(), "wrong");
      assertFalse(bad.isLoggedIn());
      // The warning text is also the assertion message, so a failure shows it.
      assertTrue(LoginUtils.isLoginInvalid(bad.getWarning()), bad.getWarning());
    } finally {
      signIn.stop();
    }
  }

  @Test
  void loginRetriesUntilTheServiceAnswers() throws Exception {
    int port;
    try (ServerSocket s = new ServerSocket(0)) {
      port = s.getLocalPort();
    }
    SignIn signIn = new SignIn(port, keyStore, "changeit", "alice", "s3cret");
    // The server starts two seconds later on a port reserved and released above, so login succeeds
    // only if it keeps trying until the server answers.
    Executors.newSingleThreadScheduledExecutor().schedule(signIn::start, 2, TimeUnit.SECONDS);
    try {
      assertTrue(login(port, "s3cret").isLoggedIn());
    } finally {
      signIn.stop();
    }
  }
}
