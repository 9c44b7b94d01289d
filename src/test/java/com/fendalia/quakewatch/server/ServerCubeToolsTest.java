/*
 * runTool loads a tool class by name from the server.test package, swaps System.in, out and err
 * for byte buffers, calls its static main by reflection, and restores the streams in finally. Each
 * tool gets EQ as an argument or on standard input, and the trimmed outputs are checked. With
 * CubeToAnssEQXML, a blank line produces nothing and a malformed line is reported on standard
 * error.
 */
package com.fendalia.quakewatch.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The CubeTo* tools turn CUBE lines from arguments or standard input into XML on
 * standard output.
 */
class ServerCubeToolsTest
{
  static final String EQ = ServerCorbaFeederTest.CUBE_EQ;

  /** Runs a tool's main; returns {stdout, stderr}. */
  static String[] runTool(String name, String stdinStr, String... args) throws Exception
  {
    final Class<?> cls = Class.forName("com.fendalia.quakewatch.server.test." + name);
    final InputStream in = System.in;
    final PrintStream out = System.out, err = System.err;
    final ByteArrayOutputStream outBuf = new ByteArrayOutputStream(), errBuf = new ByteArrayOutputStream();
    try
    {
      System.setIn(new ByteArrayInputStream(stdinStr.getBytes(StandardCharsets.UTF_8)));
      System.setOut(new PrintStream(outBuf, true, StandardCharsets.UTF_8));
      System.setErr(new PrintStream(errBuf, true, StandardCharsets.UTF_8));
      // The cast to Object passes the array as main's single argument instead of spreading it as
      // the varargs of invoke.
      cls.getMethod("main", String[].class).invoke(null, (Object)args);
    }
    finally
    {
      System.setIn(in);
      System.setOut(out);
      System.setErr(err);
    }
    // Trimming drops the trailing newline, so the line count and the exact error text can be
    // compared directly.
    return new String[] {outBuf.toString(StandardCharsets.UTF_8).trim(), errBuf.toString(StandardCharsets.UTF_8).trim()};
  }

  @Test
  void cubeLinesToXml() throws Exception
  {
    // The trailing spaces must not stop the tool from parsing the line.
    String[] res = runTool("CubeToQWXML", "", EQ + "     ");
    assertTrue(res[0].startsWith("<DataMessage Action=\"Update\"><EQMessage xmlns=\"http://www.usgs.gov/ansseqmsg\">"), res[0]);
    assertTrue(res[0].contains("<Magnitude><TypeKey>ML</TypeKey><Value>4.5</Value>"), res[0]);

    // Four input lines are expected to give two XML lines: the blank line adds nothing, the double
    // space in "Felt  widely" comes out as one, and "E 1234" goes to standard error.
    res = runTool("CubeToAnssEQXML", EQ + "\n\nTX12345678CI01 Felt  widely\nE 1234\n");
    final String[] lines = res[0].split("\\R");
    assertEquals(2, lines.length, res[0]);
    assertTrue(lines[0].startsWith("<EQMessage xmlns=\"http://www.usgs.gov/ansseqmsg\">"), lines[0]);
    assertTrue(lines[1].contains("<Comment><TypeKey>TextComment</TypeKey><Version>01</Version>"
                                 + "<Text>Felt widely</Text><Action>Update</Action></Comment>"), lines[1]);
    assertEquals("Error processing message:  Not enough characters in message", res[1]);

    res = runTool("CubeToQuakeML", "", EQ);
    assertTrue(res[0].startsWith("<quakeMessage xmlns=\"http://quakeml.org/xmlns/quakeml/1.1\""), res[0]);
    // The magnitude's publicID is expected to combine the event ID, network and magnitude type.
    assertTrue(res[0].contains("<magnitude publicID=\"smi:local/12345678#mag_CI_ML\">"), res[0]);
  }
}
