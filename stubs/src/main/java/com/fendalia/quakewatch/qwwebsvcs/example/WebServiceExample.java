/*
 * Example caller of the SOAP client helper WebServiceSupport, which nothing in the
 * project calls: starts the SOAP stand-in on 127.0.0.1 (port = first argument, default a free one),
 * connects with a user and password, invokes a string and a boolean operation and prints the
 * answers; then stops the stand-in and shows the error text for the closed port.
 */
package com.fendalia.quakewatch.qwwebsvcs.example;

import com.fendalia.quakewatch.qwwebsvcs.WebServiceSupport;

public class WebServiceExample {
  public static void main(String[] args) throws Exception {
    String text = args.length > 1 ? args[1] : "quakewatch";
    SoapServiceStandIn service =
        new SoapServiceStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0, "qwuser", "qwpass", 0);
    WebServiceSupport ws = new WebServiceSupport();
    ws.connectService(service.url(SoapServiceStandIn.SERVICE_PATH), "qwuser", "qwpass");
    System.out.println("toUpperCase(\"" + text + "\") = " + ws.invokeStrRetMethod("toUpperCase", text));
    System.out.println("isNumber(\"" + text + "\") = " + ws.invokeBoolRetMethod("isNumber", text));
    System.out.println("isNumber(\"6.5\") = " + ws.invokeBoolRetMethod("isNumber", "6.5"));
    service.stop();
    System.out.println("after the service stopped: " + ws.invokeStrRetMethod("toUpperCase", text)
        + ", error: " + ws.getErrorMessageString());
  }
}
