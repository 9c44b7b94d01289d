package com.fendalia.openorbutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendalia.quakewatch.corbaclient.qw_client_rec.QWRecMsgCallBack;
import com.fendalia.quakewatch.corbaclient.qw_client_rec.QWRecMsgCallBackHelper;
import com.fendalia.quakewatch.corbaclient.qw_client_rec.QWRecMsgCallBackPOA;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/** A servant registered under a corbaloc name is called from a second ORB. */
class OrbManagerTest
{
  @Test
  void corbalocRoundTripAndShutdown() throws Exception
  {
    final int port;
    try(ServerSocket s = new ServerSocket(0))
    {
      port = s.getLocalPort();
    }
    final List<String> received = new CopyOnWriteArrayList<>();
    final OrbManager server = new OrbManager(null, "127.0.0.1", port);
    assertTrue(server.initImplementation(true), server.getErrorMessage());
    assertTrue(server.registerCorbalocObject("QWRecMsgCallBack", new QWRecMsgCallBackPOA()
    {
      public boolean receiveMessage(String msgStr)
      {
        return received.add(msgStr);
      }
    }), server.getErrorMessage());
    final Thread runThread = new Thread(server::runImplementation);
    runThread.start();

    final OrbManager client = new OrbManager(new String[] {"127.0.0.1"});
    assertTrue(client.initImplementation());
    final org.omg.CORBA.Object obj = client.resolveCorbalocObject("127.0.0.1", port, "QWRecMsgCallBack");
    assertNotNull(obj, client.getErrorMessage());
    final QWRecMsgCallBack callBack = QWRecMsgCallBackHelper.narrow(obj);
    assertTrue(callBack.receiveMessage("<QWmessage/>"));
    assertEquals(List.of("<QWmessage/>"), received);

    // an unregistered name resolves to null with an error message
    assertNull(client.resolveCorbalocObject("127.0.0.1", port, "QWFeeder"));
    assertNotNull(client.getErrorMessage());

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
