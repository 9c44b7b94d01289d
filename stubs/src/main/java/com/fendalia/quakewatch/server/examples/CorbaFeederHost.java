/*
 * Stand-in for the QuakeWatch server (not part of this project) loading the
 * 'QWCorbaFeeder' plug-in: hands it a printing server callback and its settings
 * and starts it.  Usage:  CorbaFeederHost [portNum [parserClass [domain type]]]
 */
package com.fendalia.quakewatch.server.examples;

import com.fendalia.quakewatch.server.QWCorbaFeeder;

public class CorbaFeederHost
{
  public static void main(String[] args) throws Exception
  {
    final StringBuilder settingsBuff = new StringBuilder("feederPortNumber=" +
                               ((args.length > 0) ? args[0] : QWCorbaFeeder.DEF_PORT_NUM));
    if(args.length > 1)
      settingsBuff.append("\nfeederParserClass=").append(args[1]);
    final QWCorbaFeeder feederObj = new QWCorbaFeeder();
    feederObj.setupLogFile("stdout",0,1,true,1,0);     //log to console
    feederObj.setCallbackObj(new PrintingServerCallback());
    if(args.length > 3)
      feederObj.setFeederDomainTypeNames(args[2],args[3]);
    feederObj.processFeederSettings(settingsBuff.toString());
    feederObj.startFeeder();
    System.out.println(feederObj.getRevisionString() + " started:  " +
                                                     settingsBuff.toString().replace('\n',' '));
  }
}
