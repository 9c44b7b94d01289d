/*
 * Stand-in for the USGS PDL product library (gov.usgs.earthquake.product,
 * not served by any registry here): content kept in a file.
 */
package gov.usgs.earthquake.product;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileContent implements Content
{
  private final File file;

  public FileContent(File file)
  {
    this.file = file;
  }

  public File getFile()
  {
    return file;
  }

  public InputStream getInputStream() throws IOException
  {
    return new FileInputStream(file);
  }
}
