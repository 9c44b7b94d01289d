// Stand-in for the map toolkit's com.bbn.openmap.dataAccess.mapTile.ServerMapTileFactory, written from this project's calls.
package com.bbn.openmap.dataAccess.mapTile;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import javax.imageio.ImageIO;

/**
 * Tiles fetched from the server URL of property rootDir, kept in the directory of property
 * localCacheRootDir (when set) and read from there afterwards.
 */
public class ServerMapTileFactory extends StandardMapTileFactory {
  /** The cache directory, or null for no cache. */
  protected String localCacheDir;

  @Override
  public void setProperties(String pfx, Properties props) {
    super.setProperties(pfx, props);
    localCacheDir = props.getProperty(prefix + "localCacheRootDir");
  }

  @Override
  public Properties getProperties(Properties props) {
    props = super.getProperties(props);
    if (localCacheDir != null) props.setProperty(prefix + "localCacheRootDir", localCacheDir);
    return props;
  }

  @Override
  public Properties getPropertyInfo(Properties list) {
    list = super.getPropertyInfo(list);
    list.setProperty("localCacheRootDir", "Directory for keeping downloaded tiles.");
    return list;
  }

  @Override
  protected Image loadTile(int zoom, int x, int y) throws IOException {
    String path = zoom + "/" + x + "/" + y + ".png";
    URL url = new URL(rootDir.endsWith("/") ? rootDir : rootDir + "/");
    if (localCacheDir == null) return ImageIO.read(new URL(url, path));
    File f = new File(localCacheDir, path);
    if (!f.exists()) {
      f.getParentFile().mkdirs();
      try (InputStream in = new URL(url, path).openStream()) {
        Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
      }
    }
    return ImageIO.read(f);
  }
}
