/*
 * Stand-in for the QuakeWatch server (not part of this project) running its
 * message-push outputter: a 'SubscriberManager' creates a 'CorbaOutSubscriber'
 * for a client whose printing 'QWRecMsgCallBack' is connected to it, and each
 * standard-input line "domain type text" becomes a server message handed to
 * the subscribers.  Usage:  OutSubscriberHost trackingDir [domain channel]...
 */
package com.fendalia.quakewatch.server.examples;

import com.fendalia.openorbutil.OrbManager;
import com.fendalia.quakewatch.corbaclient.qw_client_rec.DomainChanBlk;
import com.fendalia.quakewatch.corbaclient.qw_client_rec.QWPushSubServicesHolder;
import com.fendalia.quakewatch.corbaclient.qw_client_rec.QWRecMsgCallBackPOA;
import com.fendalia.quakewatch.corbaclient.qw_client_rec.QWSubscriptionHelper;
import com.fendalia.quakewatch.server.QWServerMsgRecord;
import com.fendalia.quakewatch.server.outputter.SubscriberManager;
import com.fendalia.util.Archivable;
import com.fendalia.util.IstiXmlUtils;
import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.jdom.Element;

public class OutSubscriberHost
{
  public static void main(String[] args) throws Exception
  {
    final OrbManager orbManagerObj = new OrbManager(null,"127.0.0.1",0);
    orbManagerObj.initImplementation(true);
    final SubscriberManager managerObj =
                      new SubscriberManager(new LogFile(null,LogFile.NO_MSGS,LogFile.INFO));
    managerObj.processSettings("trackingFileDir=" + args[0].replace("\\","/"));
    orbManagerObj.registerCorbalocObject("QWSubscription",managerObj);
    final QWRecMsgCallBackPOA callBackObj = new QWRecMsgCallBackPOA()
        {      //client side: print each message pushed to it
          public boolean receiveMessage(String msgStr)
          {
            System.out.println("receiveMessage:  " + msgStr);
            return true;
          }
        };
    orbManagerObj.registerCorbalocObject("QWRecMsgCallBack",callBackObj);
    final DomainChanBlk[] blkArr = new DomainChanBlk[(args.length-1)/2];
    for(int i = 0;i < blkArr.length;++i)
      blkArr[i] = new DomainChanBlk(args[2*i+1],args[2*i+2]);
    final QWPushSubServicesHolder holderObj = new QWPushSubServicesHolder();
    System.out.println("connectPushSubscriberTo:  \"" +
                         QWSubscriptionHelper.narrow(managerObj._this_object()).
                     connectPushSubscriberTo("exampleClient",blkArr,holderObj) + "\"");
    holderObj.value.connectRecMsgCallBack(callBackObj._this(),true);
    final BufferedReader rdrObj = new BufferedReader(new InputStreamReader(System.in));
    String lineStr;
    long msgNum = 0;
    while((lineStr=rdrObj.readLine()) != null)
    {  //for each line "domain type text"; make server message
      final String[] strArr = lineStr.trim().split("\\s+",3);
      if(strArr.length < 3)
        continue;
      final Element qwMsgElem = new Element("QWmessage");
      qwMsgElem.setAttribute("MsgNumber",Long.toString(++msgNum));
      qwMsgElem.setAttribute("TimeGenerated",UtilFns.createDateFormatObj(
                  "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",TimeZone.getTimeZone("GMT"),
                                              Locale.US).format(new Date()));
      qwMsgElem.setAttribute("MsgEvtDomain",strArr[0]);
      qwMsgElem.setAttribute("MsgEvtType",strArr[1]);
      qwMsgElem.addContent(new Element("DataMessage").setAttribute(
                                   "Action","Update").setText(strArr[2]));
      managerObj.addServerMsg(new QWServerMsgRecord(IstiXmlUtils.elementToString(
                                           qwMsgElem),new Archivable.Marker()));
    }
    Thread.sleep(1000);              //let the last deliveries finish
    System.out.println("disconnectSubscriber:  " +
                                      holderObj.value.disconnectSubscriber());
    orbManagerObj.closeImplementation(false);
  }
}
