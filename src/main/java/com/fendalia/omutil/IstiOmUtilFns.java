package com.fendalia.omutil;

import com.bbn.openmap.Layer;
import com.bbn.openmap.event.MapMouseMode;
import com.bbn.openmap.event.NavMouseMode;
import com.bbn.openmap.event.SelectMouseMode;
import com.fendalia.util.UtilFns;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

public class IstiOmUtilFns {

  protected IstiOmUtilFns() { }
  
  public static String appendText(String add, String s)
  {
    // The match uses word boundaries with add quoted, so regex characters in add are taken
    // literally. For example, "b" added to "a b c" leaves it unchanged, but added to "a bc" gives
    // "a bc b". A null or empty add returns s unchanged, even if s is null.
    if(add == null || add.isEmpty()) {
      // Nothing to add.
    } else if(s == null || s.isEmpty()) {
      // Nothing to append to.
      s = add;
    } else if(! s.matches(".*\\b"+Pattern.quote(add)+"\\b.*")) {
      // Append only if the text is not already present as a whole word.
      s = s + " " + add;
    }
    return s;
  }
  
  /**
   * Empty until set; the setter adds a trailing separator to values of two or more characters.
   */
  private static volatile String baseWriteDirStr = "";
  /** 
   * Gets the default base output directory for various file-writing
   * functions
   * @return the default base output directory for various file-writing
   * functions
   */
  public static String getBaseWriteDirStr()
  {
    return baseWriteDirStr;
  }


  public static Date getDateCreated(String prefix, Properties properties) {
    Date dateCreated = null;
    String dateCreatedProperty = properties.getProperty(prefix + "dateCreated");
    if (dateCreatedProperty != null) {
      dateCreated = parseDateCreateProperty(dateCreatedProperty);
    }
    return dateCreated;
  }

  public static String getDateCreatedProperty(Date dateCreated) {
    //ToDo: This value should be formated to equal a date string format
    return UtilFns.timeMillisToString(dateCreated.getTime());
  }

  private static volatile String[] defaultModeIDs;
  
  /**
   * Built once and then returned as the same array on every call, so callers share and can change
   * it.
   */
  public synchronized static String[] getDefaultMapMouseModeIds() {
    if (defaultModeIDs == null){
      defaultModeIDs = new String[]{ "Navigation", "Gestures" };
    }
    return defaultModeIDs;
  }

  private static volatile MapMouseMode[] defaultModes;

  public synchronized static MapMouseMode[] getDefaultMapMouseModes() {
    if (defaultModes == null){
      defaultModes = new MapMouseMode[] {
        new NavMouseMode(),
        new SelectMouseMode()
      };
    }
    return defaultModes;
  }

  public static boolean isSeparatorChar(char c) {
    // Not using constants to make it simpler to work with file path types.
    return c == '/' || c == '\\';
  }
  
  public static Date parseDateCreateProperty(String dateCreatedProperty) {
    return UtilFns.parseStringToDate(dateCreatedProperty);
  }
  
  /**
   * Sets the default base output directory for various file-writing
   * functions.
   * @param baseWriteDirStr the default base output directory for
   * various file-writing functions.
   */
  public static void setBaseWriteDirStr(String baseWriteDirStr)
  {
    // A null argument throws here.
    if(baseWriteDirStr.equals(IstiOmUtilFns.baseWriteDirStr))
      return;
                             //check if last character is not a separator:
    final int lenm1 = baseWriteDirStr.length() - 1;
    final char ch;
    // Only strings of two or more characters get a separator, so "out" becomes "out" plus
    // File.separatorChar, while "out/", "x" and "" are stored as given.
    if(lenm1 > 0 && !isSeparatorChar(ch=baseWriteDirStr.charAt(lenm1)))
    {      //last character is not a separator
                             //append and store separator character:
      IstiOmUtilFns.baseWriteDirStr = baseWriteDirStr + File.separatorChar;
    }
    else
    {
        IstiOmUtilFns.baseWriteDirStr = baseWriteDirStr;
    }
  }
  
  public static void setDateCreatedProperty(
                            String prefix, Properties properties, Date dateCreated) {
    if (dateCreated != null) {
      properties.setProperty(prefix+"dateCreated",IstiOmUtilFns.getDateCreatedProperty(dateCreated));
    }
  }

  public static void setDateCreatedPropertyInfo(Properties list) {
    if (list == null){
      list = new Properties();
    }
    list.setProperty("dateCreated", "The date this layer was created.");
  }
  
  /**
   * The IDs are read from each mode's getID() now and are not refreshed later.
   */
  public synchronized static void setDefaultMapMouseModes(Collection<MapMouseMode> modes) {
    int i = 0;
    int length = modes.size();
    defaultModes = new MapMouseMode[length];
    defaultModeIDs = new String[length];
    for (MapMouseMode mode : modes) {
      defaultModes[i] = mode;
      defaultModeIDs[i] = mode.getID();
      ++i;
    }
  }
  
  public synchronized static void setDefaultMapMouseModes(MapMouseMode... modes) {
    // Arrays.equals compares elements with equals, so passing the same modes in the same order
    // changes nothing.
    if (Arrays.equals(modes, defaultModes)){
      return;
    }
    int length = modes.length;
    defaultModes = new MapMouseMode[length];
    defaultModeIDs = new String[length];
    for (int i = 0; i < length; i++) {
      defaultModes[i] = modes[i];
      defaultModeIDs[i] = defaultModes[i].getID();
    }
  }
  
  /**
   * Off the event thread the change is queued, so this returns before the layer's visibility
   * changes.
   */
  public static void setVisible(final Layer layer, final boolean show) {
    if (!SwingUtilities.isEventDispatchThread()) {
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          layer.setVisible(show);
        }
      });
    } else {
      layer.setVisible(show);
    }
  }

}
