package com.fendalia.util;

import java.io.File;
import javax.swing.filechooser.FileFilter;

/**
 * Class IstiFileFilter is a file-chooser filter that accepts directories
 * and files with any of the given extensions (case ignored).  The
 * description shows the extensions, e.g. "Shape (*.shp)".
 */
public class IstiFileFilter extends FileFilter
{
  private final String[] extArr;
  private final String descriptionStr;

  /**
   * Creates a filter.
   * @param extArr the extensions ("*.shp", ".shp" or "shp"); null entries
   * are ignored.
   * @param descStr the description.
   */
  public IstiFileFilter(String[] extArr, String descStr)
  {
    this.extArr = new String[extArr.length];
    final StringBuilder sb = new StringBuilder();
    for(int i = 0; i < extArr.length; ++i)
    {
      if(extArr[i] == null)
        continue;
      String str = extArr[i].startsWith("*") ? extArr[i].substring(1) : extArr[i];
      if(!str.startsWith("."))
        str = "." + str;
      this.extArr[i] = str.toLowerCase();
      sb.append((sb.length() > 0) ? ", *" : "*").append(str);
    }
    descriptionStr = descStr + " (" + sb + ")";
  }

  /**
   * Creates a filter.
   * @param extStr the extension ("*.shp", ".shp" or "shp").
   * @param descStr the description.
   */
  public IstiFileFilter(String extStr, String descStr)
  {
    this(new String[] {extStr}, descStr);
  }

  public boolean accept(File fileObj)
  {
    if(fileObj.isDirectory())
      return true;
    final String nameStr = fileObj.getName().toLowerCase();
    for(String extStr : extArr)
    {
      if(extStr != null && nameStr.endsWith(extStr))
        return true;
    }
    return false;
  }

  public String getDescription()
  {
    return descriptionStr;
  }
}
