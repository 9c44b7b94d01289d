/*
 * Stand-in for the QuakeWatch server (not part of this project) using
 * 'ScpFileSender' to send a file to a directory on an SSH host, logging in
 * with the given key.  Usage:
 *   ScpSendExample file host port user keyFile targetDir [knownHostsFile]
 * (with no known-hosts file the host key is not checked).
 */
package com.fendalia.quakewatch.server.examples;

import com.fendalia.quakewatch.server.scp.ScpFileSender;
import com.fendalia.util.LogFile;

public class ScpSendExample
{
  public static void main(String[] args) throws InterruptedException
  {
    final boolean checkHostFlag = (args.length > 6);
    ScpFileSender.send(args[0],args[5],new ScpFileSender.ScpHostInfo(args[1],
                  Integer.parseInt(args[2]),args[3],null,checkHostFlag,args[4],
                                              checkHostFlag ? args[6] : null),
                          new LogFile(null,LogFile.NO_MSGS,LogFile.DEBUG3));
    while(ScpFileSender.isThreadAlive())         //wait for the send to end
      Thread.sleep(100);
    System.out.println("send finished, fatal error:  " +
                                    ScpFileSender.getThreadFatalErrorFlag());
  }
}
