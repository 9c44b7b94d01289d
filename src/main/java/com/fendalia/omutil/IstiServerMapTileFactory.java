package com.fendalia.omutil;

import com.bbn.openmap.dataAccess.mapTile.ServerMapTileFactory;
import com.bbn.openmap.util.PropUtils;

import java.io.File;
import java.util.Properties;

/**
 * A server map tile factory that adds an option to disable the local cache.
 */
public class IstiServerMapTileFactory extends ServerMapTileFactory
{
  /** In a <code>properties</code> file, this stores whether to enable local
   * cache of map tiles. */
  public static final String ENABLE_LOCAL_CACHE_PROPERTY         = "enableLocalCache";

  /**
   * Caching stays on unless the enableLocalCache property is set to false.
   */
  private static final boolean enableLocalCacheDefault = true;

  /** True to use the local cache of map tiles (default is true). */
  private boolean enableLocalCache    = enableLocalCacheDefault;

  /** The default directory for the local cache. */
  private String localCacheDirDefault = null;

  @Override
  public Properties getProperties(Properties getList)
  {
    getList = super.getProperties(getList);

    getList.setProperty(
        prefix + IstiServerMapTileFactory.ENABLE_LOCAL_CACHE_PROPERTY,
        String.valueOf(this.enableLocalCache));

    // The cache root is left out of saved properties when caching is off or the directory is still
    // the derived default, so a saved file only records a directory that was configured.
    if (!this.enableLocalCache || this.islocalCacheDirDefault())
    { getList.remove(prefix + "localCacheRootDir"); }

    return getList;
  }

  @Override
  public Properties getPropertyInfo(Properties list)
  {
    list = super.getPropertyInfo(list);

    list.setProperty(
        IstiServerMapTileFactory.ENABLE_LOCAL_CACHE_PROPERTY,
        "Enable local cache");

    return list;
  }

  /**
   * True when no directory is set or it matches the one derived here; a configured directory gives
   * false.
   */
  private boolean islocalCacheDirDefault()
  {
    return this.localCacheDir == null
        || this.localCacheDir.equals(this.localCacheDirDefault);
  }

  /**
   * Receives the properties for any initialization necessary.
   * <P>
   * Overrides
   * {@link com.bbn.openmap.dataAccess.mapTile.ServerMapTileFactory#setProperties(String, Properties)}.
   *
   * @param prefix the controlling prefix for the properties.
   * @param setList the <code>Properties</code> object list.
   */
  @Override
  public void setProperties(String prefix, final Properties setList)
  {
    super.setProperties(prefix, setList);

    final String keyPrefix = PropUtils.getScopedPropertyPrefix(prefix);

    this.enableLocalCache =
        PropUtils.booleanFromProperties(setList,
            keyPrefix + IstiServerMapTileFactory.ENABLE_LOCAL_CACHE_PROPERTY,
            IstiServerMapTileFactory.enableLocalCacheDefault);

    // Turning caching off clears both the directory and the recorded default, leaving no cache
    // directory set.
    if (!this.enableLocalCache)
    {
      this.localCacheDir = null;
      this.localCacheDirDefault = null;
    }
    else
    {
      // A directory is derived only when none is configured or the current one is the earlier
      // default; otherwise the default is forgotten so the configured directory is kept.
      if (this.islocalCacheDirDefault())
      {
        // One trailing '.' is stripped, e.g. prefix "tiles." gives a "tiles" folder under
        // maptiledata in the base write directory.
        if (prefix == null)
        { prefix = ""; }
        final int index = prefix.length() - 1;

        if (index >= 0 && prefix.charAt(index) == '.')
        { prefix = prefix.substring(0, index); }

        this.localCacheDirDefault =
            IstiOmUtilFns.getBaseWriteDirStr() + "maptiledata"
                + File.separatorChar + prefix;
        this.localCacheDir = this.localCacheDirDefault;
      }
      else
      { this.localCacheDirDefault = null; }
    }
  }
}
