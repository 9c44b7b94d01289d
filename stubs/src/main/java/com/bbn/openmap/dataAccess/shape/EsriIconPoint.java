// Stand-in for the map toolkit's com.bbn.openmap.dataAccess.shape.EsriIconPoint, written from this project's calls.
package com.bbn.openmap.dataAccess.shape;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.proj.Projection;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.ImageIcon;

/** An icon centered on a located point. */
public class EsriIconPoint extends OMGraphic {
  private final double lat, lon;
  private final ImageIcon icon;

  public EsriIconPoint(double lat, double lon, ImageIcon icon) {
    this.lat = lat;
    this.lon = lon;
    this.icon = icon;
  }

  public Image getImage() { return icon.getImage(); }

  @Override
  public boolean generate(Projection proj) {
    if (proj == null) return false;
    Point2D p = proj.forward(lat, lon);
    int w = icon.getIconWidth(), h = icon.getIconHeight();
    shape = new Rectangle2D.Double(p.getX() - w / 2.0, p.getY() - h / 2.0, w, h);
    return true;
  }

  @Override
  public void render(Graphics g) {
    if (!isVisible() || shape == null) return;
    Rectangle2D r = shape.getBounds2D();
    g.drawImage(icon.getImage(), (int) Math.round(r.getX()), (int) Math.round(r.getY()), null);
  }
}
