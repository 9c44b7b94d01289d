// Stand-in for the map toolkit's color parser (com.bbn.openmap.util.ColorFactory), written from this project's calls.
package com.bbn.openmap.util;

import java.awt.Color;

public final class ColorFactory {
  private ColorFactory() { }

  /**
   * Parses a hex color: six digits are an opaque RGB ("FF0000" is red), any other length is
   * AARRGGBB ("ff008c54"; "0" is fully transparent). A leading '#' is ignored.
   * @throws NumberFormatException if the text is not hex.
   */
  public static Color parseColor(String s) {
    s = s.trim();
    if (s.startsWith("#")) s = s.substring(1);
    int v = (int) Long.parseLong(s, 16);
    return s.length() == 6 ? new Color(v) : new Color(v, true);
  }
}
