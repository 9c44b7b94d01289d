package com.fendalia.quakewatch.server.test;

import com.fendalia.quakewatch.server.MsgParserIntf;
import com.fendalia.quakewatch.util.QWUtils;
import com.fendalia.util.IstiXmlUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.Date;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Class CubeToXMLSupport converts CUBE-format messages from the command
 * line or standard input to XML using a message parser.
 */
public class CubeToXMLSupport
{
  /**
   * Declares the parse method so this class can call it on any of the parser subclasses.
   */
  interface CubeParserSupportPub extends MsgParserIntf
  {
    Element parseCubeMsgStringData(String messageString,
                    String timeReceivedStr, Attribute actionAttribObj);
  }

  protected final CubeParserSupportPub msgParserObj;
  protected final DateFormat xmlDateFormatterObj =
                                  QWUtils.getXmlDateFormatterObj();
  protected final String timeReceivedStr;
  /**
   * Placeholder attribute passed as actionAttribObj on every parse call.
   */
  protected final Attribute dummyAttribObj =
                                   new Attribute("dummy", "dmval");

  /**
   * CubeToXMLSupport constructor
   * @param msgParserObj The real msg parser object.
   * @param args An array of strings from the command line.
   */
  public CubeToXMLSupport(CubeParserSupportPub msgParserObj, String[] args)
  {
    this.msgParserObj = msgParserObj;
    // One received time, taken at startup, is used for every message in this run.
    timeReceivedStr = xmlDateFormatterObj.format(new Date());

    // Each command-line argument is one whole message; with no arguments, each line of standard
    // input is one, until end of input.
    if (args.length > 0)
    {
      for (int i=0; i<args.length; i++)
        processMessage(args[i]);
    }   //   if (args.length > 0)
    else
    {
      try
      {
        BufferedReader rdrObj =
                   new BufferedReader(new InputStreamReader(System.in));

        String str;

        while ((str=rdrObj.readLine()) != null)
          processMessage(str);
      }   //   try
      catch (Exception ex)
      {
        // A read error ends input; messages already handled have been printed.
        ex.printStackTrace();
      }
    }   //   if no command line arg
  }

  /**
   * Process a message.
   * @param msgStr The message string.
   */
  public void processMessage(String msgStr)
  {
    try
    {
      // Null or blank input is skipped silently.
      if (msgStr == null || msgStr.trim().length() <= 0)
        return;

      Element elemObj;

      // A line longer than 80 characters that is only blanks after column 80 is cut to 80, so 80
      // characters plus 5 spaces becomes 80; other long lines pass whole.
      if (msgStr.length() > 80 &&
                               msgStr.substring(80).trim().length() == 0)
        msgStr = msgStr.substring(0, 80);

      if ((elemObj = msgParserObj.parseCubeMsgStringData(msgStr,
                                 timeReceivedStr, dummyAttribObj))
                                                         != null)
        System.out.println(IstiXmlUtils.elementToString(elemObj));
      else
        System.err.println("Error processing message:  " +
                                      msgParserObj.getErrorMessage());
    }   //   try
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
}
