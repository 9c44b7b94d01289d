/*
 * Stand-in for the QuakeWatch server (not part of this project): the callback
 * object the server hands to its feeder plug-ins.  It prints each message it
 * receives and accepts it.
 */
package com.fendalia.quakewatch.server.examples;

import com.fendalia.quakewatch.server.QWServerCallback;
import com.fendalia.util.IstiXmlUtils;

import java.util.Date;

import org.jdom.Element;

public class PrintingServerCallback implements QWServerCallback
{
  private long lastTimeGeneratedVal = 0;

  public String getServerHostAddress()
  {
    return "127.0.0.1";
  }

  public String dataEvent(String domainStr,String typeStr,String nameStr,
                  Element dataMsgElement,Date timeGeneratedObj,boolean checkDupFlag,
                         String feederSourceHostStr,long feederSrcHostMsgIdNum)
  {
    return printEvent(domainStr,typeStr,nameStr,IstiXmlUtils.elementToString(
                dataMsgElement),timeGeneratedObj,feederSourceHostStr,feederSrcHostMsgIdNum);
  }

  public String dataEvent(String domainStr,String typeStr,String nameStr,
                                    String messageStr,boolean checkDupFlag,
                         String feederSourceHostStr,long feederSrcHostMsgIdNum)
  {
    return printEvent(domainStr,typeStr,nameStr,messageStr,null,
                                   feederSourceHostStr,feederSrcHostMsgIdNum);
  }

  public String dataEvent(String domainStr,String typeStr,String nameStr,
                             Element dataMsgElement,Date timeGeneratedObj,
                         String feederSourceHostStr,long feederSrcHostMsgIdNum)
  {
    return dataEvent(domainStr,typeStr,nameStr,dataMsgElement,timeGeneratedObj,
                        false,feederSourceHostStr,feederSrcHostMsgIdNum);
  }

  public synchronized long getLastTimeGeneratedVal()
  {
    return lastTimeGeneratedVal;
  }

  private synchronized String printEvent(String domainStr,String typeStr,
                            String nameStr,String msgStr,Date timeGeneratedObj,
                            String feederSourceHostStr,long feederSrcHostMsgIdNum)
  {
    lastTimeGeneratedVal = (timeGeneratedObj != null) ?
                    timeGeneratedObj.getTime() : System.currentTimeMillis();
    System.out.println("dataEvent(domain=" + domainStr + ", type=" + typeStr +
                  ", name=" + nameStr + ", source=" + feederSourceHostStr +
                  "/" + feederSrcHostMsgIdNum + "):  " + msgStr.trim());
    return "ok";
  }
}
