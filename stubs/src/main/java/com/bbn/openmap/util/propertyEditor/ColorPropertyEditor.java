// Stand-in for the map toolkit's com.bbn.openmap.util.propertyEditor.ColorPropertyEditor (named by
// this project's layer property info), written from this project's calls.
package com.bbn.openmap.util.propertyEditor;

import com.bbn.openmap.util.ColorFactory;

import java.awt.Color;

/** The project's color editor, with the map's text form of colors: AARRGGBB hex. */
public class ColorPropertyEditor extends com.fendalia.util.propertyeditor.ColorPropertyEditor {
  @Override
  public String getAsText() { return Integer.toHexString(((Color) getValue()).getRGB()); }

  @Override
  public void setAsText(String text) { setValue(ColorFactory.parseColor(text)); }
}
