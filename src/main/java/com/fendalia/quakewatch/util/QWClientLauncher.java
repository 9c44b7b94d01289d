package com.fendalia.quakewatch.util;

import java.io.File;

/**
 * Class QWClientLauncher gives the directories of the client program:
 * the directory it is run from (where its files are installed) and the
 * base directory it writes to (the working directory it was started in).
 */
public class QWClientLauncher
{
  /**
   * Returns the base directory the program writes to (configuration, logs,
   * downloaded data), which is the working directory.
   * @return the directory path, ending with a separator.
   */
  public static String getBaseWriteDirStr()
  {
    return new File(System.getProperty("user.dir")).getAbsolutePath() + File.separator;
  }

  /**
   * Returns the directory the program is run from, which is the location
   * of its classes (the class directory, or the directory holding the jar).
   * @return the directory path, or null if it cannot be found.
   */
  public static String getProgramRunDirStr()
  {
    try
    {
      File fileObj = new File(QWClientLauncher.class.getProtectionDomain().
                                           getCodeSource().getLocation().toURI());
      if(fileObj.isFile())
        fileObj = fileObj.getParentFile();
      return fileObj.getPath() + File.separator;
    }
    catch(Exception ex)
    {
      return null;
    }
  }
}
