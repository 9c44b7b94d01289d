package com.fendalia.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Class FileUtils contains static file utility methods.  The "multi-open"
 * methods find a name as a local file, else as a resource on the class
 * path, else as a URL.
 */
public class FileUtils
{
  private FileUtils()
  {
  }

  /**
   * Returns a URL for a name:  a local file if it exists, else a class-path
   * resource, else the name as a URL.
   * @param nameStr the file name, resource name or URL string.
   * @return The URL, or null if none was found.
   */
  public static URL fileMultiOpenInputURL(String nameStr)
  {
    if(nameStr == null)
      return null;
    try
    {
      final File fileObj = new File(nameStr);
      if(fileObj.isFile())
        return fileObj.toURI().toURL();
      final URL urlObj = FileUtils.class.getClassLoader().getResource(
                        nameStr.startsWith("/") ? nameStr.substring(1) : nameStr);
      if(urlObj != null)
        return urlObj;
      return UtilFns.isURLAddress(nameStr) ? new URL(nameStr.trim()) : null;
    }
    catch(Exception ex)
    {
      return null;
    }
  }

  /**
   * Returns a URL for a name (see 'fileMultiOpenInputURL()').
   * @param nameStr the file name, resource name or URL string.
   * @return The URL, or null if none was found.
   */
  public static URL getURL(String nameStr)
  {
    return fileMultiOpenInputURL(nameStr);
  }

  /**
   * Tests if a name can be found (see 'fileMultiOpenInputURL()').
   * @param nameStr the file name, resource name or URL string.
   * @return true if found.
   */
  public static boolean existsMultiOpen(String nameStr)
  {
    return fileMultiOpenInputURL(nameStr) != null;
  }

  /**
   * Opens an input stream for a name (see 'fileMultiOpenInputURL()').
   * @param nameStr the file name, resource name or URL string.
   * @return The stream, or null if it could not be opened.
   */
  public static BufferedInputStream fileMultiOpenStream(String nameStr)
  {
    final URL urlObj = fileMultiOpenInputURL(nameStr);
    try
    {
      return (urlObj != null) ? new BufferedInputStream(urlObj.openStream()) : null;
    }
    catch(IOException ex)
    {
      return null;
    }
  }

  /**
   * Opens a text reader for a program file or resource
   * (see 'fileMultiOpenInputURL()').
   * @param nameStr the file name, resource name or URL string.
   * @return The reader, or null if it could not be opened.
   */
  public static BufferedReader appResourceOpen(String nameStr)
  {
    final InputStream stmObj = fileMultiOpenStream(nameStr);
    return (stmObj != null) ? new BufferedReader(new InputStreamReader(stmObj)) : null;
  }

  /**
   * Returns the last-modified time of a name (see 'fileMultiOpenInputURL()').
   * @param nameStr the file name, resource name or URL string.
   * @return The time in milliseconds since 1/1/1970, or 0 if not known.
   * @throws IOException if the name's URL cannot be opened.
   */
  public static long getLastModifiedTime(String nameStr) throws IOException
  {
    final URL urlObj = fileMultiOpenInputURL(nameStr);
    if(urlObj == null)
      return 0;
    final URLConnection connObj = urlObj.openConnection();
    try
    {
      return connObj.getLastModified();
    }
    finally
    {
      try
      {
        connObj.getInputStream().close();
      }
      catch(IOException ex)
      {  //no stream was opened or it could not be closed; nothing more to do
      }
    }
  }

  /**
   * Creates the parent directories of a file, if needed.
   * @param fileNameStr the file name.
   */
  public static void createParentDirs(String fileNameStr)
  {
    final File parentObj = new File(fileNameStr).getAbsoluteFile().getParentFile();
    if(parentObj != null)
      parentObj.mkdirs();
  }

  /**
   * Copies all data from the input to the output stream (the streams are
   * not closed).
   * @param inStm the input stream.
   * @param outStm the output stream.
   * @throws IOException if an I/O error occurs.
   */
  public static void transferStream(InputStream inStm, OutputStream outStm)
                                                          throws IOException
  {
    inStm.transferTo(outStm);
    outStm.flush();
  }

  /**
   * Returns a file in the given directory whose name is not yet used:  the
   * given name, or the name with a number added ("sm.tmp", "sm1.tmp", ...).
   * @param nameStr the name to start from, or null for "temp.tmp".
   * @param dirObj the directory, or null for the working directory.
   * @param createFlag true to create the (empty) file, so that the name
   * stays reserved.
   * @param beforeExtFlag true to put the number before the extension,
   * false to put it at the end of the name.
   * @return The file object.
   * @throws IOException if the file cannot be created.
   */
  public static File createUnusedFileNameObj(String nameStr, File dirObj,
                     boolean createFlag, boolean beforeExtFlag) throws IOException
  {
    if(nameStr == null)
      nameStr = "temp.tmp";
    final int dotPos = nameStr.lastIndexOf('.');
    final String baseStr = (beforeExtFlag && dotPos > 0) ?
                                         nameStr.substring(0, dotPos) : nameStr;
    final String extStr = nameStr.substring(baseStr.length());
    File fileObj = new File(dirObj, nameStr);
    for(int num = 1; createFlag ? !fileObj.createNewFile() : fileObj.exists(); ++num)
      fileObj = new File(dirObj, baseStr + num + extStr);
    return fileObj;
  }

  /**
   * Returns a file in the given directory whose name is not yet used,
   * with any number put before the extension.
   * @param nameStr the name to start from, or null for "temp.tmp".
   * @param dirObj the directory, or null for the working directory.
   * @param createFlag true to create the (empty) file.
   * @return The file object.
   * @throws IOException if the file cannot be created.
   */
  public static File createUnusedFileNameObj(String nameStr, File dirObj,
                                       boolean createFlag) throws IOException
  {
    return createUnusedFileNameObj(nameStr, dirObj, createFlag, true);
  }

  /**
   * Returns a file in the given directory whose name is not yet used,
   * with any number put before the extension.
   * @param nameStr the name to start from, or null for "temp.tmp".
   * @param dirStr the directory name, or null for the working directory.
   * @param createFlag true to create the (empty) file.
   * @return The file object.
   * @throws IOException if the file cannot be created.
   */
  public static File createUnusedFileNameObj(String nameStr, String dirStr,
                                       boolean createFlag) throws IOException
  {
    return createUnusedFileNameObj(nameStr,
                       (dirStr != null) ? new File(dirStr) : null, createFlag, true);
  }

  /**
   * Returns the extension of a file name, with its dot.
   * @param nameStr the file name.
   * @return The extension (e.g. ".shp"), or an empty string if none.
   */
  public static String getFileExtension(String nameStr)
  {
    final int pos = nameStr.lastIndexOf('.');
    return (pos > Math.max(nameStr.lastIndexOf('/'), nameStr.lastIndexOf('\\'))) ?
                                                     nameStr.substring(pos) : "";
  }

  /**
   * Returns a file name without its extension.
   * @param nameStr the file name.
   * @return The name without the extension.
   */
  public static String getFileNameWithoutExtension(String nameStr)
  {
    return nameStr.substring(0, nameStr.length() - getFileExtension(nameStr).length());
  }

  /**
   * Removes a leading "./" or ".\" from a path.
   * @param pathStr the path.
   * @return The path without the leading current-directory part.
   */
  public static String removeLeadingDotDir(String pathStr)
  {
    return (pathStr.startsWith("./") || pathStr.startsWith(".\\")) ?
                                                  pathStr.substring(2) : pathStr;
  }

  /**
   * Deletes a directory with all its contents.
   * @param dirObj the directory.
   * @return true if the directory no longer exists.
   */
  public static boolean deleteDirectory(File dirObj)
  {
    final File[] filesArr = dirObj.listFiles();
    if(filesArr != null)
    {
      for(File fileObj : filesArr)
      {
        if(fileObj.isDirectory())
          deleteDirectory(fileObj);
        else
          fileObj.delete();
      }
    }
    dirObj.delete();
    return !dirObj.exists();
  }

  /**
   * Deletes the files in a directory (not its subdirectories) whose names
   * match the filter and that were last modified more than the given
   * number of days ago.
   * @param dirObj the directory.
   * @param maxAgeDays the maximum age in days.
   * @param filterStr the file-name filter ("*" and "?" wildcards).
   */
  public static void deleteOldFiles(File dirObj, int maxAgeDays, String filterStr)
  {
    final PathMatcher matcherObj =
                      FileSystems.getDefault().getPathMatcher("glob:" + filterStr);
    final long minTimeVal = System.currentTimeMillis() - maxAgeDays * 86400000L;
    final File[] filesArr = dirObj.listFiles();
    if(filesArr == null)
      return;
    for(File fileObj : filesArr)
    {
      if(fileObj.isFile() && fileObj.lastModified() < minTimeVal &&
                            matcherObj.matches(Paths.get(fileObj.getName())))
      {
        fileObj.delete();
      }
    }
  }

  /**
   * Moves a file, replacing any existing destination file.
   * @param srcObj the file to move.
   * @param destObj the destination.
   * @throws IOException if the file cannot be moved.
   */
  public static void moveFile(File srcObj, File destObj) throws IOException
  {
    Files.move(srcObj.toPath(), destObj.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  /**
   * Opens a connection to a URL.
   * @param urlObj the URL.
   * @return The connection.
   * @throws IOException if an I/O error occurs.
   */
  public static URLConnection openConnection(URL urlObj) throws IOException
  {
    return urlObj.openConnection();
  }

  /**
   * Reads a whole file into a string.
   * @param fileNameStr the file name.
   * @return The file contents.
   * @throws IOException if the file cannot be read.
   */
  public static String readFileToString(String fileNameStr) throws IOException
  {
    return new String(Files.readAllBytes(Paths.get(fileNameStr)));
  }

  /**
   * Writes a string to a file, replacing its contents.
   * @param fileNameStr the file name.
   * @param str the string to write.
   * @throws IOException if the file cannot be written.
   */
  public static void writeStringToFile(String fileNameStr, String str)
                                                          throws IOException
  {
    Files.write(Paths.get(fileNameStr), str.getBytes());
  }
}
