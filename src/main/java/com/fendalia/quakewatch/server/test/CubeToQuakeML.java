package com.fendalia.quakewatch.server.test;

import com.fendalia.quakewatch.server.CubeQuakeMLParser;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Class CubeToQuakeML converts CUBE-format messages to QuakeML.
 */
public class CubeToQuakeML extends CubeToXMLSupport
{
  /**
   * CubeToQuakeML constructor.
   * @param args An array of strings from the command line.
   */
  public CubeToQuakeML(String[] args)
  {
    // The constructor converts all input before returning. The subclass is passed so the support
    // class can reach parseCubeMsgStringData through CubeParserSupportPub.
    super(new CubeQuakeMLParserPub(), args);
  }

  /**
   * The main method that is executed when the application starts.
   * @param args A String array of command-line parameters that were passed
   * to the application.
   */
  public static void main(String[] args)
  {
    new CubeToQuakeML(args);
  }

  /**
   * Made public access method.
   */
  protected static class CubeQuakeMLParserPub extends CubeQuakeMLParser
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
