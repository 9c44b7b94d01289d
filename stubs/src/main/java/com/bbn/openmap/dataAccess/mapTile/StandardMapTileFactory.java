// Stand-in for the map toolkit's com.bbn.openmap.dataAccess.mapTile.StandardMapTileFactory, written from this project's calls.
package com.bbn.openmap.dataAccess.mapTile;

import com.bbn.openmap.PropertyConsumer;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.PropUtils;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;

/**
 * Tiles in the common zoom/x/y.png layout (Web-Mercator tiles, 256 pixels, x eastward from
 * 180W, y southward from 85N) below the directory of property rootDir. Each tile is drawn over
 * its lat/lon box of the map, at the zoom level whose tiles come closest to the map's scale.
 */
public class StandardMapTileFactory implements MapTileFactory, PropertyConsumer {
  private static final int MAX_TILES = 64;
  /** Scoped property prefix ("x." or ""). */
  protected String prefix = "";
  protected String rootDir;
  /**
   * The cache holds at most 2 * MAX_TILES = 128 tiles and drops the least recently used one first,
   * since the map is in access order. This size is fixed in this stub, whereas the public factory
   * sets it from its cacheSize property.
   */
  private final Map<String, Image> cache = new LinkedHashMap<String, Image>(64, 0.75f, true) {
    private static final long serialVersionUID = 1L;

    @Override
    protected boolean removeEldestEntry(Map.Entry<String, Image> e) { return size() > 2 * MAX_TILES; }
  };

  @Override
  public void setProperties(String pfx, Properties props) {
    setPropertyPrefix(pfx);
    rootDir = props.getProperty(prefix + "rootDir");
  }

  @Override
  public Properties getProperties(Properties props) {
    if (props == null) props = new Properties();
    if (rootDir != null) props.setProperty(prefix + "rootDir", rootDir);
    return props;
  }

  @Override
  public Properties getPropertyInfo(Properties list) {
    if (list == null) list = new Properties();
    list.setProperty("rootDir", "Directory or URL holding the zoom/x/y.png tiles.");
    return list;
  }

  @Override public void setPropertyPrefix(String pfx) { prefix = PropUtils.getScopedPropertyPrefix(pfx); }

  @Override public String getPropertyPrefix() { return prefix.isEmpty() ? null : prefix.substring(0, prefix.length() - 1); }

  /** The tile image, or null if there is none. */
  protected Image loadTile(int zoom, int x, int y) throws IOException {
    // The .png extension is fixed in this stub, whereas the public factory takes it from its
    // fileExt property, which defaults to .png.
    File f = new File(rootDir, zoom + "/" + x + "/" + y + ".png");
    return f.exists() ? ImageIO.read(f) : null;
  }

  @Override
  public OMGraphicList getTiles(Projection proj) {
    OMGraphicList list = new OMGraphicList();
    if (rootDir == null) return list;
    int z = (int) Math.max(0, Math.min(19, Math.round(Math.log(360 * proj.getPixelsPerDegree() / 256) / Math.log(2))));
    int n = 1 << z;
    Point2D ul = proj.getUpperLeft(), lr = proj.getLowerRight();
    int x0 = (int) Math.floor((ul.getX() + 180) / 360 * n), x1 = (int) Math.floor((lr.getX() + 180) / 360 * n);
    int y0 = Math.max(0, tileY(ul.getY(), n)), y1 = Math.min(n - 1, tileY(lr.getY(), n));
    if (x1 - x0 >= n) { x0 = 0; x1 = n - 1; }
    for (int x = x0; x <= x1; x++) {
      for (int y = y0; y <= y1 && list.size() < MAX_TILES; y++) {
        Image img = tile(z, Math.floorMod(x, n), y);
        if (img != null) list.add(new Tile(img, tileLat(y, n), x * 360.0 / n - 180, tileLat(y + 1, n), (x + 1) * 360.0 / n - 180));
      }
    }
    return list;
  }

  private synchronized Image tile(int z, int x, int y) {
    String key = z + "/" + x + "/" + y;
    if (cache.containsKey(key)) return cache.get(key);
    Image img = null;
    try {
      img = loadTile(z, x, y);
    } catch (IOException e) {
      System.err.println("Map tile " + key + ": " + e);
    }
    cache.put(key, img);
    return img;
  }

  private static int tileY(double lat, int n) {
    double r = Math.toRadians(Math.max(-85.0511, Math.min(85.0511, lat)));
    return (int) Math.floor((1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * n);
  }

  private static double tileLat(int y, int n) { return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2.0 * y / n)))); }

  /** A tile image stretched over its lat/lon box (west longitude kept unwrapped). */
  private static final class Tile extends OMGraphic {
    private final Image img;
    private final double n, w, s, e;

    Tile(Image img, double n, double w, double s, double e) {
      this.img = img;
      this.n = n;
      this.w = w;
      this.s = s;
      this.e = e;
    }

    @Override
    public boolean generate(Projection proj) {
      double c = proj.getCenter().getX(), west = c + Projection.wrap(w - c);
      Point2D a = proj.forward(n, west, true), b = proj.forward(s, west + (e - w), true);
      shape = new Rectangle2D.Double(a.getX(), a.getY(), b.getX() - a.getX(), b.getY() - a.getY());
      return true;
    }

    @Override
    public void render(Graphics g) {
      if (shape == null || !visible) return;
      Rectangle2D r = shape.getBounds2D();
      g.drawImage(img, (int) Math.floor(r.getX()), (int) Math.floor(r.getY()), (int) Math.ceil(r.getWidth()) + 1, (int) Math.ceil(r.getHeight()) + 1, null);
    }
  }
}
