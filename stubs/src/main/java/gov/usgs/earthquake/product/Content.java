/*
 * Stand-in for the USGS PDL product library (gov.usgs.earthquake.product,
 * not served by any registry here): one content (file or inline bytes) of a
 * product.
 */
package gov.usgs.earthquake.product;

import java.io.IOException;
import java.io.InputStream;

public interface Content
{
  /**
   * Opens a new stream over the content's bytes.
   * @return the stream; the caller closes it.
   * @throws IOException if the content cannot be read.
   */
  public InputStream getInputStream() throws IOException;
}
