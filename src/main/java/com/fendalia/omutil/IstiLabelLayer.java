package com.fendalia.omutil;

import com.bbn.openmap.Layer;
import com.bbn.openmap.omGraphics.OMText;
import com.bbn.openmap.util.PropUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Properties;

/**
 * Class IstiLabelLayer is a map layer that shows a line of text at a
 * fixed place in the map window.  Properties (after the layer prefix):
 * "text" (the label), "fgColor" (hex ARGB) and "geometry", an X11-style
 * "+X+Y" position where a '-' sign measures that offset from the right
 * (or bottom) edge instead of the left (or top) one.
 */
public class IstiLabelLayer extends Layer
{
  private static final long serialVersionUID = 1L;
  /** The text graphic drawn by this layer. */
  protected final OMText text = new OMText(0,0,"",
                                    new Font("SansSerif",Font.BOLD,12),OMText.JUSTIFY_LEFT);
  /** The label text. */
  protected String labelText = "";
  /** The text color. */
  protected Color fgColor = Color.black;
  /** Gravity signs of the horizontal and vertical offsets ("+" or "-"). */
  protected String xgrav = "+", ygrav = "-";
  /** Horizontal and vertical offsets of the text, in pixels. */
  protected int xpos = 10, ypos = 10;

  /**
   * Creates a label layer.
   */
  public IstiLabelLayer()
  {
    text.setMatted(true);
  }

  /**
   * Puts the text at its place for the given window size.
   * @param w the width of the window.
   * @param h the height of the window.
   */
  protected synchronized void positionText(final int w, final int h)
  {
    text.setX(xgrav.equals("-") ? w - xpos : xpos);
    text.setY(ygrav.equals("-") ? h - ypos : ypos);
  }

  /**
   * Paints the label.
   * @param g the graphics context.
   */
  public void paint(Graphics g)
  {
    positionText(getWidth(),getHeight());
    text.setData(labelText);
    text.setLinePaint(fgColor);
    text.render(g);
  }

  public void setProperties(String prefix, Properties props)
  {
    super.setProperties(prefix,props);
    final String realPrefix = PropUtils.getScopedPropertyPrefix(prefix);
    labelText = props.getProperty(realPrefix + "text",labelText);
    fgColor = PropUtils.parseColorFromProperties(props,realPrefix + "fgColor",
                                     Integer.toHexString(fgColor.getRGB()));
    final String geomStr = props.getProperty(realPrefix + "geometry","").trim();
    if(geomStr.matches("[+-]\\d+[+-]\\d+"))
    {  //"+X+Y" form: split before the second sign
      final String[] parts = geomStr.split("(?=[+-])");
      xgrav = parts[0].substring(0,1);
      ygrav = parts[1].substring(0,1);
      xpos = Integer.parseInt(parts[0].substring(1));
      ypos = Integer.parseInt(parts[1].substring(1));
    }
  }

  public Properties getProperties(Properties props)
  {
    props = super.getProperties(props);
    final String prefix = PropUtils.getScopedPropertyPrefix(this);
    props.setProperty(prefix + "text",labelText);
    props.setProperty(prefix + "fgColor",Integer.toHexString(fgColor.getRGB()));
    props.setProperty(prefix + "geometry",xgrav + xpos + ygrav + ypos);
    return props;
  }

  public Properties getPropertyInfo(Properties props)
  {
    props = super.getPropertyInfo(props);
    props.setProperty("text","Text of the label.");
    props.setProperty("fgColor","Color of the text.");
    props.setProperty("fgColor.editor",
                     "com.bbn.openmap.util.propertyEditor.ColorPropertyEditor");
    props.setProperty("geometry","Position of the text (\"+X+Y\"; '-' measures " +
                                        "from the right or bottom edge).");
    return props;
  }
}
