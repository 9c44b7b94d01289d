/*
 * Builds a FeederParserHandler by setting its parser class name property and calling
 * instantiateParserObj, then calls parseFeederMessageStr, which returns an Element or null with
 * the reason left in getErrorMessageString. The parameterized test runs the same malformed lines
 * through three parsers, each of which must first accept the valid EQ line. Other tests check the
 * output for a shortened earthquake line and the errors for a bad parser class name.
 */
package com.fendalia.quakewatch.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendalia.util.IstiXmlUtils;

import org.jdom.Element;
import org.jdom.filter.ElementFilter;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.junit.jupiter.api.Test;

/** The CUBE parsers, loaded by name as a feeder does, reject malformed messages. */
class ServerCubeParserTest
{
  static final String EQ = ServerCorbaFeederTest.CUBE_EQ;

  static FeederParserHandler handler(String className)
  {
    final FeederParserHandler handler = new FeederParserHandler();
    handler.getFeederParserClassProp().setValue(className);
    // If loading fails, the handler's error text becomes the assertion message.
    assertTrue(handler.instantiateParserObj(), handler.getErrorMessageString());
    return handler;
  }

  @ParameterizedTest
  @ValueSource(strings = {"com.fendalia.quakewatch.server.CubeFormatParser",
                          "com.fendalia.quakewatch.server.CubeAnssEQParser",
                          "com.fendalia.quakewatch.server.CubeQuakeMLParser"})
  void malformedMessagesRejected(String className)
  {
    final FeederParserHandler handler = handler(className);
    // The valid line is parsed first, so the failures below come from the edits and not from the
    // parser setup.
    assertNotNull(handler.parseFeederMessageStr(EQ, -1, null, 0), handler.getErrorMessageString());
    // Each pair gives an input and a fragment the error must contain; inputs built from EQ either
    // cut it short or overwrite one character, and the two check-character cases change either the
    // last character or an earlier digit so the stored and computed checks disagree.
    final String[][] cases = {
        {"E 1234", "Not enough characters in message"},
        {"XX12345678CI2", "Unexpected message type"},
        {EQ.substring(0, 42), "Not enough characters in Earthquake message"},
        {EQ.substring(0, 14) + "x" + EQ.substring(15), "Unable to parse date/time"},
        {EQ.substring(0, 30) + "x" + EQ.substring(31), "latitude"},
        {EQ.substring(0, 44) + "x" + EQ.substring(45), "depth"},
        {EQ.substring(0, 79) + "?", "Mismatch in check character"},
        {EQ.substring(0, 40) + "9" + EQ.substring(41), "Mismatch in check character"},
        {"TX12345678CI2", "Not enough characters in Text Comment message"},
        {"LI12345678CI01", "Not enough characters in Link to Addon message"}};
    for(String[] c : cases)
    {
      // One handler is reused across cases, and each failure replaces the previous error text.
      assertNull(handler.parseFeederMessageStr(c[0], -1, null, 0), c[0]);
      assertTrue(handler.getErrorMessageString().contains(c[1]),
                 c[0] + " -> " + handler.getErrorMessageString());
    }
  }

  @Test
  void shortEarthquakeMessageKeepsItsMagnitude()
  {
    // A 52-character prefix is longer than the 42 that fails, and it is expected to parse with
    // magnitude 4.5 of unknown type; the 7 appears in the output as RelayMsgNum.
    final Element elem = handler("com.fendalia.quakewatch.server.CubeAnssEQParser")
                                   .parseFeederMessageStr(EQ.substring(0, 52), 7, null, 0);
    final String str = IstiXmlUtils.elementToString(elem);
    assertTrue(str.startsWith("<DataMessage Action=\"Update\" RelayMsgNum=\"7\"><EQMessage"), str);
    assertTrue(str.contains("<Magnitude><TypeKey>Unknown</TypeKey><Value>4.5</Value>"
                            + "<PreferredFlag>true</PreferredFlag></Magnitude>"), str);
  }

  @Test
  void shortEarthquakeMessageQuakeMLMagnitudeHasIDs()
  {
    final Element elem = handler("com.fendalia.quakewatch.server.CubeQuakeMLParser")
                                   .parseFeederMessageStr(EQ.substring(0, 52), 7, null, 0);
    final String str = IstiXmlUtils.elementToString(elem);
    // The preferred magnitude ID must be non-empty and equal the magnitude's publicID, and the
    // magnitude must name its origin.
    final Element prefMagId =
        (Element)elem.getDescendants(new ElementFilter("preferredMagnitudeID")).next();
    final Element mag = (Element)elem.getDescendants(new ElementFilter("magnitude")).next();
    assertFalse(prefMagId.getTextTrim().isEmpty(), str);
    assertEquals(prefMagId.getTextTrim(), mag.getAttributeValue("publicID"), str);
    assertNotNull(mag.getChild("originID", mag.getNamespace()), str);
  }

  @Test
  void parserClassMustExistAndImplementInterface()
  {
    // A class that cannot be found fails, and the error names the class.
    final FeederParserHandler handler = new FeederParserHandler();
    handler.getFeederParserClassProp().setValue("com.fendalia.NoSuchParser");
    assertFalse(handler.instantiateParserObj());
    assertTrue(handler.getErrorMessageString().contains("NoSuchParser"));
    // A class that exists but does not implement MsgParserIntf also fails, and the error names the
    // interface.
    handler.getFeederParserClassProp().setValue("java.lang.StringBuilder");
    assertFalse(handler.instantiateParserObj());
    assertTrue(handler.getErrorMessageString().contains("MsgParserIntf"));
  }
}
