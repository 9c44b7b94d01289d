/*
 * Stand-in for the USGS PDL utility library (gov.usgs.util, not served by
 * any registry here): stream helpers.
 */
package gov.usgs.util;

import java.io.IOException;
import java.io.InputStream;

public class StreamUtils
{
  /**
   * Reads a stream to its end and closes it.
   * @param in the stream.
   * @return the bytes read.
   * @throws IOException if reading fails.
   */
  public static byte[] readStream(InputStream in) throws IOException
  {
    try
    {
      return in.readAllBytes();
    }
    finally
    {
      in.close();
    }
  }
}
