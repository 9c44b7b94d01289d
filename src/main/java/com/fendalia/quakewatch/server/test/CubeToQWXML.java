package com.fendalia.quakewatch.server.test;

import com.fendalia.quakewatch.server.CubeFormatParser;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Class CubeToQWXML converts CUBE-format messages to QuakeWatch XML.
 */
public class CubeToQWXML extends CubeToXMLSupport
{
  /**
   * CubeToQWXML constructor.
   * @param args An array of strings from the command line.
   */
  public CubeToQWXML(String[] args)
  {
    // The constructor converts all input before returning. The subclass is passed so the support
    // class can reach parseCubeMsgStringData through CubeParserSupportPub.
    super(new CubeFormatParserPub(), args);
  }

  /**
   * The main method that is executed when the application starts.
   * @param args A String array of command-line parameters that were passed
   * to the application.
   */
  public static void main(String[] args)
  {
    new CubeToQWXML(args);
  }

  /**
   * Made public access method.
   */
  protected static class CubeFormatParserPub extends CubeFormatParser
                                      implements CubeParserSupportPub
  {
    /**
     * Overridden only to make the method public so it satisfies the interface; the result is the
     * parent's unchanged.
     */
    public Element parseCubeMsgStringData(String messageString,
                                  String timeReceivedStr, Attribute actionAttribObj)
    {
      return super.parseCubeMsgStringData(messageString,timeReceivedStr,actionAttribObj);
    }
  }
}
