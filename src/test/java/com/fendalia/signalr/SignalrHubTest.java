package com.fendalia.signalr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.EventServices;

/** A SignalrListener receives what the hub pushes. */
class SignalrHubTest {
  @Test
  void listenerReceivesPushedMessage(@TempDir Path dir) throws Exception {
    EventServices hub = new EventServices(0, dir);
    hub.start();
    BlockingQueue<Object> got = new LinkedBlockingQueue<>();
    SignalrListener listener = SignalrListener.getInstance(
        "http://127.0.0.1:" + hub.getPort() + "/hub", got::add, SignalrListener.DEFAULT_TARGET);
    try {
      listener.connect();
      assertTrue(listener.isConnected());
      hub.push("{\"data\":[{\"type\":\"Feature\",\"id\":\"ev1\"}]}");
      assertEquals("{data=[{type=Feature, id=ev1}]}", String.valueOf(got.poll(10, TimeUnit.SECONDS)));
    } finally {
      listener.stop();
      hub.stop();
    }
  }
}
