/*
 * Stand-in for the sign-in service (a B2C authority; sign-in services are not rebuilt here):
 * an HTTPS token endpoint on 127.0.0.1 that the msal4j client accepts as the authority
 * https://localhost:PORT/tfp/TENANT/POLICY. It answers the username/password token request for
 * the one user and password it was started with with unsigned tokens, and refuses any other
 * with an "invalid_grant" error whose text says the username or password is invalid.
 * Usage: standin.SignIn PORT KEYSTORE STOREPASS USER PASSWORD
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SignIn {
  private final HttpsServer server;
  private final String user, password;

  public SignIn(int port, String keyStore, String storePass, String user, String password) throws Exception {
    this.user = user;
    this.password = password;
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(keyStore)) {
      ks.load(in, storePass.toCharArray());
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, storePass.toCharArray());
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(kmf.getKeyManagers(), null, null);
    server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(ssl));
    server.createContext("/", this::token);
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  public void start() {
    server.start();
  }

  public void stop() {
    server.stop(0);
  }

  private void token(HttpExchange ex) throws IOException {
    Map<String, String> form = new HashMap<>();
    for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
      String[] kv = pair.split("=", 2);
      form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
          kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
    }
    String body;
    int code = 200;
    boolean known = user.equals(form.get("username")) && password.equals(form.get("password"));
    if ("password".equals(form.get("grant_type")) && !known) {
      code = 400;
      body = "{\"error\":\"invalid_grant\",\"error_description\":\"The username or password is invalid\"}";
    } else if (!"password".equals(form.get("grant_type")) && !"refresh_token".equals(form.get("grant_type"))) {
      code = 400;
      body = "{\"error\":\"unsupported_grant_type\",\"error_description\":\"grant type not supported\"}";
    } else {
      long now = System.currentTimeMillis() / 1000;
      String uid = UUID.nameUUIDFromBytes(user.getBytes(StandardCharsets.UTF_8)).toString();
      String claims = "{\"iss\":\"https://localhost:" + getPort() + "/\",\"sub\":\"" + uid + "\",\"oid\":\"" + uid
          + "\",\"aud\":\"" + form.get("client_id") + "\",\"iat\":" + now + ",\"exp\":" + (now + 3600)
          + ",\"name\":\"" + user + "\",\"preferred_username\":\"" + user + "\",\"tid\":\"standin\"}";
      body = "{\"token_type\":\"Bearer\",\"expires_in\":3600,\"scope\":\"" + form.get("scope")
          + "\",\"access_token\":\"" + jwt(claims) + "\",\"id_token\":\"" + jwt(claims)
          + "\",\"refresh_token\":\"" + UUID.randomUUID() + "\",\"client_info\":\""
          + b64("{\"uid\":\"" + uid + "\",\"utid\":\"standin\"}") + "\"}";
    }
    System.out.println("sign-in: " + form.get("grant_type") + " for " + form.get("username") + " -> " + code);
    byte[] data = body.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().add("Content-Type", "application/json");
    ex.sendResponseHeaders(code, data.length);
    try (OutputStream os = ex.getResponseBody()) {
      os.write(data);
    }
  }

  private static String b64(String s) {
    return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * These tokens have alg "none" and an empty signature part, unlike the tokens Azure AD B2C
   * issues, which it signs with its own key.
   */
  private static String jwt(String claims) {
    return b64("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + b64(claims) + ".";
  }

  public static void main(String[] args) throws Exception {
    SignIn signIn = new SignIn(Integer.parseInt(args[0]), args[1], args[2], args[3], args[4]);
    signIn.start();
    System.out.println("Sign-in stand-in: AUTHORITY=https://localhost:" + signIn.getPort() + "/tfp/standin/B2C_1_ropc");
  }
}
