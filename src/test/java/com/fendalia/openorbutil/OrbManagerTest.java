package com.fendalia.openorbutil;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendalia.quakewatch.corbaclient.qw_client_rec.QWRecMsgCallBackPOA;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

/**
 * Error and shutdown paths of the feeder's ORB (the round trip itself runs in
 * ServerCorbaFeederTest): an unregistered name, and a closed ORB, resolve to null.
 */
class OrbManagerTest
{
  @Test
  void unknownNameAndClosedOrbResolveToNull() throws Exception
  {
    final int port;
    try(ServerSocket s = new ServerSocket(0))
    {
      port = s.getLocalPort();
    }
    final OrbManager server = new OrbManager(null, "127.0.0.1", port);
    assertTrue(server.initImplementation(true), server.getErrorMessage());
    assertTrue(server.registerCorbalocObject("QWRecMsgCallBack", new QWRecMsgCallBackPOA()
    {
      public boolean receiveMessage(String msgStr)
      {
        return true;
      }
    }), server.getErrorMessage());
    final Thread runThread = new Thread(server::runImplementation);
    runThread.start();

    final OrbManager client = new OrbManager(new String[] {"127.0.0.1"});
    assertTrue(client.initImplementation());
    assertNotNull(client.resolveCorbalocObject("127.0.0.1", port, "QWRecMsgCallBack"),
                                                             client.getErrorMessage());
    // an unregistered name resolves to null with an error message
    assertNull(client.resolveCorbalocObject("127.0.0.1", port, "QWFeeder"));
    assertTrue(client.getErrorMessage().contains("corbaloc::127.0.0.1:" + port + "/QWFeeder"));

    server.closeImplementation(false);
    assertTrue(server.waitForImplFinished(5000));
    runThread.join(5000);
    client.closeImplementation(true);
    // once closed, nothing answers at the port any more
    final OrbManager client2 = new OrbManager(null);
    assertTrue(client2.initImplementation());
    assertNull(client2.resolveCorbalocObject("127.0.0.1", port, "QWRecMsgCallBack"));
    client2.closeImplementation(true);
  }
}
