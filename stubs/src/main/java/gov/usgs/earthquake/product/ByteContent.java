/*
 * Stand-in for the USGS PDL product library (gov.usgs.earthquake.product,
 * not served by any registry here): content held in memory.
 */
package gov.usgs.earthquake.product;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ByteContent implements Content
{
  private final byte[] content;

  public ByteContent(byte[] content)
  {
    this.content = content;
  }

  public byte[] getByteArray()
  {
    return content;
  }

  public InputStream getInputStream()
  {
    return new ByteArrayInputStream(content);
  }
}
