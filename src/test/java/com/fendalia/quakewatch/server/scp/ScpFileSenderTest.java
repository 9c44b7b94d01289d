package com.fendalia.quakewatch.server.scp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendalia.util.LogFile;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Random;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.scp.server.ScpCommandFactory;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.command.CommandFactory;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ScpFileSender against an in-process SSH server that accepts one key. */
class ScpFileSenderTest
{
  @TempDir Path dir;
  private SshServer sshd;
  private KeyPair userKey;

  private String startServer(CommandFactory factory) throws Exception
  {
    final KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
    gen.initialize(2048);
    userKey = gen.generateKeyPair();
    sshd = SshServer.setUpDefaultServer();
    sshd.setHost("127.0.0.1");
    sshd.setPort(0);
    sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
    sshd.setPublickeyAuthenticator((user, key, session) ->
                            "quake".equals(user) && KeyUtils.compareKeys(key, userKey.getPublic()));
    sshd.setCommandFactory(factory);
    sshd.start();
    return writeKey("user_key", userKey);
  }

  private String writeKey(String name, KeyPair kp) throws Exception
  {
    final Path keyFile = dir.resolve(name);
    Files.writeString(keyFile, "-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder()
            .encodeToString(kp.getPrivate().getEncoded()) + "\n-----END PRIVATE KEY-----\n");
    return keyFile.toString();
  }

  @AfterEach
  void stopServer() throws Exception
  {
    ScpFileSender.terminateThread();
    if(sshd != null)
      sshd.stop(true);
  }

  private String send(Path file, String target, String keyFile, String knownHosts) throws Exception
  {
    return send(file, null, target, keyFile, knownHosts);
  }

  /**
   * Sends 'file', or 'in' holding its bytes, the way the server does and returns the log's
   * warnings and the fatal flag.
   */
  private String send(Path file, InputStream in, String target, String keyFile, String knownHosts)
                                                                              throws Exception
  {
    final Path logPath = dir.resolve("send.log");
    Files.deleteIfExists(logPath);
    final LogFile log = new LogFile(logPath.toString(), LogFile.WARNING, LogFile.NO_MSGS);
    ScpFileSender.send(file.toString(), in, (in != null) ? Files.size(file) : 0, target,
          new ScpFileSender.ScpHostInfo("127.0.0.1",
          sshd.getPort(), "quake", null, knownHosts != null, keyFile, knownHosts), log);
    for(int i = 0; i < 300 && ScpFileSender.isThreadAlive(); i++)
      Thread.sleep(100);
    assertFalse(ScpFileSender.isThreadAlive());
    log.close();
    return Files.readString(logPath) + "fatal=" + ScpFileSender.getThreadFatalErrorFlag();
  }

  private Path sourceFile(int len) throws Exception
  {
    final byte[] data = new byte[len];
    new Random(7).nextBytes(data);
    return Files.write(dir.resolve("events.bin"), data);
  }

  @Test
  void fileArrivesWholeInTargetDirectory() throws Exception
  {
    final String key = startServer(new ScpCommandFactory());
    final Path src = sourceFile(300 * 1024 + 77), target = Files.createDirectory(dir.resolve("in"));
    assertEquals("fatal=false", send(src, target.toString(), key, null));
    assertArrayEquals(Files.readAllBytes(src), Files.readAllBytes(target.resolve("events.bin")));
  }

  @Test
  void streamWithShortReadsArrivesWhole() throws Exception
  {
    final String key = startServer(new ScpCommandFactory());
    final Path src = sourceFile(5000), target = Files.createDirectory(dir.resolve("in"));
    final InputStream in = new FilterInputStream(Files.newInputStream(src)) {
        @Override
        public int read(byte[] b, int off, int len) throws IOException
        {  //at most 100 bytes a read, as a network stream may give
          return super.read(b, off, Math.min(len, 100));
        }
      };
    assertEquals("fatal=false", send(src, in, target.toString(), key, null));
    assertArrayEquals(Files.readAllBytes(src), Files.readAllBytes(target.resolve("events.bin")));
  }

  @Test
  void refusedLoginAndUnknownHostAreFatal() throws Exception
  {
    startServer(new ScpCommandFactory());
    final Path src = sourceFile(10), target = Files.createDirectory(dir.resolve("in"));
    final KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
    gen.initialize(2048);
    final String otherKey = writeKey("other_key", gen.generateKeyPair());
    String res = send(src, target.toString(), otherKey, null);
    assertTrue(res.contains("Authorization failed") && res.endsWith("fatal=true"), res);
    final String knownHosts = Files.createFile(dir.resolve("known_hosts")).toString();
    res = send(src, target.toString(), dir.resolve("user_key").toString(), knownHosts);
    assertTrue(res.contains("not found in 'known_hosts'") && res.endsWith("fatal=true"), res);
    assertFalse(Files.exists(target.resolve("events.bin")));
  }

  @Test
  void remoteScpFailuresAreReportedButNotFatal() throws Exception
  {
    String key = startServer(new ScpCommandFactory());
    final Path src = sourceFile(10);
    String res = send(src, dir.resolve("missing").resolve("x").toString(), key, null);
    assertTrue(res.contains("Error from remote host:") && res.endsWith("fatal=false"), res);
    sshd.stop(true);
    key = startServer((channel, cmd) -> new Command() {    //remote scp that ends at once
        private ExitCallback exit;
        public void setExitCallback(ExitCallback cb) { exit = cb; }
        public void setInputStream(InputStream in) {}
        public void setOutputStream(OutputStream out) {}
        public void setErrorStream(OutputStream err) {}
        public void start(ChannelSession ch, Environment env) { exit.onExit(127); }
        public void destroy(ChannelSession ch) {}
      });
    res = send(src, dir.toString(), key, null);
    assertTrue(res.contains("Unexpected return value (-1)") && res.endsWith("fatal=false"), res);
  }
}
