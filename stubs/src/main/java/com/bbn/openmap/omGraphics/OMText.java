// Stand-in for the map toolkit's com.bbn.openmap.omGraphics.OMText, written from this project's calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Text drawn in its line paint, either at pixel offsets x,y from a located point or, for the
 * screen-placed form, at the window point x,y. y is the text baseline.
 */
public class OMText extends OMGraphic {
  public static final Font DEFAULT_FONT = new Font("SansSerif", Font.PLAIN, 12);
  public static final int JUSTIFY_LEFT = 0, JUSTIFY_CENTER = 1, JUSTIFY_RIGHT = 2;
  private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

  private final double lat, lon;
  private final boolean located;
  private int x, y, justify;
  private String data;
  private Font font;
  private boolean matted;
  private Point2D origin;

  public OMText(double lat, double lon, int offX, int offY, String text, Font font, int justify) {
    this.lat = lat;
    this.lon = lon;
    located = true;
    x = offX;
    y = offY;
    data = text;
    this.font = font;
    this.justify = justify;
  }

  /** Text at a fixed window position. */
  public OMText(int x, int y, String text, Font font, int justify) {
    lat = lon = 0;
    located = false;
    this.x = x;
    this.y = y;
    data = text;
    this.font = font;
    this.justify = justify;
  }

  @Override
  public boolean generate(Projection proj) {
    if (located && proj == null) return false;
    origin = located ? proj.forward(lat, lon) : new Point2D.Double();
    Rectangle2D b = font.getStringBounds(data == null ? "" : data, FRC);
    double left = origin.getX() + x - (justify == JUSTIFY_CENTER ? b.getWidth() / 2 : justify == JUSTIFY_RIGHT ? b.getWidth() : 0);
    shape = new Rectangle2D.Double(left, origin.getY() + y + b.getY(), b.getWidth(), b.getHeight());
    return true;
  }

  /** Draws the text (on a box of the fill paint, or white, when matted). */
  @Override
  public void render(Graphics g) {
    if (!located) generate(null);
    if (!visible || data == null || shape == null) return;
    Rectangle2D b = shape.getBounds2D();
    Graphics2D g2 = (Graphics2D) g;
    if (matted) {
      g2.setPaint(CLEAR.equals(fillPaint) ? Color.white : fillPaint);
      g2.fill(b);
    }
    g2.setFont(font);
    g2.setPaint(linePaint);
    g2.drawString(data, (float) b.getX(), (float) (origin.getY() + y));
  }

  public void setData(String text) { data = text; }

  public String getData() { return data; }

  public Font getFont() { return font; }

  public void setFont(Font f) { font = f; }

  public void setMatted(boolean m) { matted = m; }

  public int getX() { return x; }

  public int getY() { return y; }

  public void setX(int x) { this.x = x; }

  public void setY(int y) { this.y = y; }

  public void setJustify(int j) { justify = j; }
}
