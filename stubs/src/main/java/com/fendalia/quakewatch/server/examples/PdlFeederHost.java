/*
 * Stand-in for the QuakeWatch server (not part of this project) loading the
 * 'QWPdlFeeder' plug-in: hands it a printing server callback and its
 * settings (defaults below for a PDL hub stand-in on this machine, then each
 * "name=value" argument) and starts it.
 * Usage:  PdlFeederHost [name=value ...]
 */
package com.fendalia.quakewatch.server.examples;

import com.fendalia.quakewatch.server.QWPdlFeeder;

public class PdlFeederHost
{
  /** Default settings: the hub stand-in's port on this machine, no alternate hubs. */
  public static final String DEF_SETTINGS = "pdlServerHost=localhost\npdlServerPort=39977\n" +
                                      "pdlAlternateServers=\npdlRetryDelay=2000\n";

  public static void main(String[] args) throws Exception
  {
    final StringBuilder settingsBuff = new StringBuilder(DEF_SETTINGS);
    for(String str : args)
      settingsBuff.append(str).append('\n');
    final QWPdlFeeder feederObj = new QWPdlFeeder();
    feederObj.setupLogFile("stdout",0,1,true,1,0);     //log to console
    feederObj.setCallbackObj(new PrintingServerCallback());
    feederObj.processFeederSettings(settingsBuff.toString());
    feederObj.startFeeder();
    System.out.println(feederObj.getRevisionString() + " started:  " +
                                                  settingsBuff.toString().replace('\n',' '));
    Runtime.getRuntime().addShutdownHook(new Thread(feederObj::stopFeeder));
  }
}
