package com.fendalia.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Class ZipFileUtils contains static zip-file utility methods.
 */
public class ZipFileUtils
{
  private ZipFileUtils()
  {
  }

  /**
   * Tests if a file name has the ".zip" extension (case ignored).
   * @param nameStr the file name.
   * @return true if the name ends with ".zip".
   */
  public static boolean hasZipExtension(String nameStr)
  {
    return nameStr.toLowerCase().endsWith(".zip");
  }

  /**
   * Opens a zip file.
   * @param fileObj the file.
   * @return The zip-file object.
   * @throws IOException if the file cannot be opened as a zip file.
   */
  public static ZipFile openZipFile(File fileObj) throws IOException
  {
    return new ZipFile(fileObj);
  }

  /**
   * Returns the name of the directory holding all entries of the zip
   * file, if there is one such top-level directory.
   * @param zipFileObj the zip file.
   * @return The directory name, or null if the entries are not all in a
   * single top-level directory.
   */
  public static String getSingleDirInZip(ZipFile zipFileObj)
  {
    String dirStr = null;
    for(Enumeration<? extends ZipEntry> e = zipFileObj.entries(); e.hasMoreElements(); )
    {
      final String nameStr = e.nextElement().getName().replace('\\', '/');
      final int pos = nameStr.indexOf('/');
      if(pos <= 0 || (dirStr != null && !dirStr.equals(nameStr.substring(0, pos))))
        return null;
      dirStr = nameStr.substring(0, pos);
    }
    return dirStr;
  }

  /**
   * Extracts all entries of a zip file into a directory.
   * @param zipFileObj the zip file.
   * @param outDirObj the output directory.
   * @param overwriteFlag true to replace existing files, false to leave
   * them as they are.
   * @throws IOException if an I/O error occurs.
   */
  public static void unzipZipFile(ZipFile zipFileObj, File outDirObj,
                                      boolean overwriteFlag) throws IOException
  {
    unzipZipFile(zipFileObj, outDirObj, "", overwriteFlag);
  }

  /**
   * Extracts all entries of a zip file into a directory, adding a prefix
   * to each entry name and replacing existing files.
   * @param zipFileObj the zip file.
   * @param outDirObj the output directory.
   * @param prefixStr the prefix for each output file name.
   * @throws IOException if an I/O error occurs.
   */
  public static void unzipZipFile(ZipFile zipFileObj, File outDirObj,
                                         String prefixStr) throws IOException
  {
    unzipZipFile(zipFileObj, outDirObj, prefixStr, true);
  }

  private static void unzipZipFile(ZipFile zipFileObj, File outDirObj,
                  String prefixStr, boolean overwriteFlag) throws IOException
  {
    for(Enumeration<? extends ZipEntry> e = zipFileObj.entries(); e.hasMoreElements(); )
    {
      final ZipEntry entryObj = e.nextElement();
      final File fileObj = new File(outDirObj, prefixStr + entryObj.getName());
      if(!fileObj.getCanonicalFile().toPath().startsWith(outDirObj.getCanonicalFile().toPath()))
        throw new IOException("Zip entry outside of output directory: " + entryObj.getName());
      if(entryObj.isDirectory())
        fileObj.mkdirs();
      else if(overwriteFlag || !fileObj.exists())
      {
        fileObj.getParentFile().mkdirs();
        try (InputStream stmObj = zipFileObj.getInputStream(entryObj))
        {
          Files.copy(stmObj, fileObj.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
  }
}
