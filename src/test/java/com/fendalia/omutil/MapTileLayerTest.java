/*
 * Checks that IstiMapTileLayer chooses its tile factory from rootDir: a directory gets
 * StandardMapTileFactory, an http URL gets IstiServerMapTileFactory, which also keeps the fetched
 * tile in a cache under the base write directory. Each source holds one single-colour zoom-0 tile;
 * centerOf prepares and renders the layer at WORLD, checks that a row near the top stays empty,
 * and returns the middle pixel.
 */
package com.fendalia.omutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bbn.openmap.dataAccess.mapTile.StandardMapTileFactory;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Projection;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A tile layer draws the world tile from a directory, or from a server through its cache. */
class MapTileLayerTest
{
  @TempDir
  Path dir;

  /** 256 pixels for 360 degrees: the scale of zoom level 0. */
  static final Projection WORLD = new Projection(0, 0,
      (float)(Projection.PIXELS_PER_METER * Projection.METERS_PER_DEGREE * 360 / 256), 256, 256);

  @Test
  void worldTileIsDrawnFromDirectoryOrServer() throws Exception
  {
    final Path tiles = dir.resolve("tiles");
    // Tiles are laid out as zoom/x/y.png; zoom 0 has the single tile 0/0/0.
    Files.createDirectories(tiles.resolve("0/0"));
    ImageIO.write(tile(Color.red), "png", tiles.resolve("0/0/0.png").toFile());
    final Properties props = new Properties();
    props.setProperty("local.rootDir", tiles.toString());
    final IstiMapTileLayer local = new IstiMapTileLayer();
    local.setProperties("local", props);
    // setProperties writes the chosen factory class back into the shared properties.
    assertEquals(StandardMapTileFactory.class.getName(), props.getProperty("local.tileFactory"));
    assertEquals(0xffff0000, centerOf(local));

    final byte[] png = pngBytes(tile(Color.blue));
    // Port 0 lets the system pick a free loopback port, read back below.
    final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    // Only the one tile path answers; anything else gets the server's default not-found reply.
    server.createContext("/tiles/0/0/0.png", x -> {
      x.sendResponseHeaders(200, png.length);
      x.getResponseBody().write(png);
      x.close();
    });
    server.start();
    try
    {
      // Points the cache at the temporary directory, so the tile is expected under
      // maptiledata/<prefix>/0/0/0.png.
      IstiOmUtilFns.setBaseWriteDirStr(dir.toString());
      props.setProperty("remote.rootDir", "http://127.0.0.1:" + server.getAddress().getPort() + "/tiles");
      final IstiMapTileLayer remote = new IstiMapTileLayer();
      remote.setProperties("remote", props);
      assertEquals(IstiServerMapTileFactory.class.getName(), props.getProperty("remote.tileFactory"));
      assertEquals(0xff0000ff, centerOf(remote));
      assertTrue(new File(dir.toFile(), "maptiledata/remote/0/0/0.png").exists(), "tile kept in the cache");
    }
    finally
    {
      server.stop(0);
    }
  }

  private static int centerOf(IstiMapTileLayer layer)
  {
    layer.setProjection(WORLD);
    final OMGraphicList list = layer.prepare();
    final BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
    final Graphics2D g = img.createGraphics();
    list.render(g);
    g.dispose();
    // Row 20 lies north of the tile's coverage at this scale, so it stays fully transparent.
    assertEquals(0, img.getRGB(128, 20), "above the tile (north of 85 degrees)");
    return img.getRGB(128, 128);
  }

  private static BufferedImage tile(Color c)
  {
    // An opaque image type, so red reads back as 0xffff0000 with full alpha.
    final BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
    final Graphics2D g = img.createGraphics();
    g.setColor(c);
    g.fillRect(0, 0, 256, 256);
    g.dispose();
    return img;
  }

  private static byte[] pngBytes(BufferedImage img) throws Exception
  {
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(img, "png", out);
    return out.toByteArray();
  }
}
