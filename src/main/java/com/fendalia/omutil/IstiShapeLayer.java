package com.fendalia.omutil;

import com.bbn.openmap.io.BinaryBufferedFile;
import com.bbn.openmap.io.BinaryFile;
import com.bbn.openmap.layer.shape.ShapeLayer;
import com.bbn.openmap.layer.shape.SpatialIndex;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.util.ISwingWorker;
import com.bbn.openmap.util.PropUtils;
import com.fendalia.util.UtilFns;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

/**
 * A customized subclass to ShapeLayer that stops a shape file from loading if is not in coordinates.
 */
public class IstiShapeLayer extends ShapeLayer implements IstiLayerInformation,
      ZoomScaleVisibleLayer
{
  private static final long serialVersionUID = 1L;

  // These working coordinate maximums and limits assume that the shape file is a
  // type of WGS84, something other than (180f, 90f) should not be considered
  // as containing a set of coordinates.
  private static final double X_MAX = 180f;
  private static final double Y_MAX = 90f;

  /**
   * Holds the latest problem found; setErrorString sets it and clearErrorString returns and resets
   * it.
   */
  private String errorString = null;

  /** The shape file name, an addition to the properties of @code{ShapeLayer}. */
  private String istiShapeFileName = null;

  /** The spatial index file name, an addition to the properties of @code{ShapeLayer}. */
  private String istiSpatialIndexFileName = null;

  /**
   * True once the spatial index data has been checked.
   */
  private boolean dataCheckedFlag = false;

  /**
   * Handles zoom-scale visibility and its own properties on behalf of this layer.
   */
  private final IstiModLayerSupport layerSupportObj =
      new IstiModLayerSupport(this);

  private static final String shadowXProperty        = "shadowX";

  private static final String shadowYProperty        = "shadowY";

  private static final String spatialIndexProperty   = "spatialIndex";

  /**
   * Init property names that are removed from the property info, so these settings are not
   * offered.
   */
  private static final ArrayList initPropsExcludesList =
      new ArrayList(Arrays.asList(new String[]
        {
          "addToBeanContext",
          "minScale", "maxScale", IstiShapeLayer.shadowXProperty,
          IstiShapeLayer.shadowYProperty, "selectColor"
        }));

  /**
   * Constructor
   */
  public IstiShapeLayer()
  {
    super();
  }

  /**
   * Constructor
   * @param shapeFileName the shape file name
   */
  public IstiShapeLayer(final String shapeFileName)
  {
    super(shapeFileName);
    this.istiShapeFileName = shapeFileName;
  }

  /**
   * Overrides and collects available data to provide a warning if improper lat/lon
   * values are present in the spatial index file.
   */
  @Override
  public void setList(final OMGraphicList omgl)
  {
    // The check runs at most once, and only after a spatial index name is known. The flag is set
    // before reading, so a failed read is not retried on later lists.
    super.setList(omgl);
    if (!this.dataCheckedFlag && this.istiSpatialIndexFileName != null)
    {
      this.dataCheckedFlag = true;
      BinaryBufferedFile ssx = null;
      try
      {
        ssx = new BinaryBufferedFile(this.istiSpatialIndexFileName);
        final byte[] ixRecord = new byte[40];
        ssx.seek(100); // The first 100 bytes are the index 'file' header - at this
          // point, we only care about the first record.

        // This step reads what must be contiguous data - it is arranged to guarantee
        // that.
        ssx.read(ixRecord, 0, ixRecord.length);
        // Bytes 8 to 39 of the first record hold four little-endian doubles, read as xmin, ymin,
        // xmax, ymax.
        final double xmin = SpatialIndex.readLEDouble(ixRecord, 8);
        final double ymin = SpatialIndex.readLEDouble(ixRecord, 16);
        final double xmax = SpatialIndex.readLEDouble(ixRecord, 24);
        final double ymax = SpatialIndex.readLEDouble(ixRecord, 32);

        // Any bound beyond 180 in x or 90 in y marks the data as not lat/lon. For example, an xmin
        // of 500000 fails. Only the first record's bounds are tested.
        if (Math.abs(xmin) > X_MAX || Math.abs(xmax) > X_MAX
            || Math.abs(ymin) > Y_MAX || Math.abs(ymax) > Y_MAX)
        {
          this.setErrorString("The shape file is not supported. It appears to "
              + "contain data that is not latitude/longitude coordinates.");
        }
      }
      catch (final Exception ex)
      {
        // A read failure is only logged, and no error string is set.
        System.err.println("Error reading from index file \""
            + this.istiSpatialIndexFileName + "\":  " + ex);
        ex.printStackTrace();
      }
      // The close sits outside the try, so it also runs after a caught failure. Errors from close
      // are ignored.
      if (ssx != null)
      {
        try
        {
          ssx.close();
        }
        catch (final IOException e)
        {
        }
      }
    }
  }

  /**
   * Receive properties set by the layer handler for this layer.  The
   * properties that this layer is concerned about are:<P>
   *
   * <code>prefix.shapeFile=Full pathname of file to load.
   * </code>
   * @param prefix the token to prefix the property names
   * @param props the <code>Properties</code> object
   */
  @Override
  public void setProperties(final String prefix, final Properties props)
  {
    // Before processing the properties, if the index file is missing but
    // the shape file exists, locate the shape data for the shape file.
    String shpFName =
        IstiModLayerSupport.fixFNamePropBackslashes("shapeFile",
            prefix, props);
    final String idxFName =
        IstiModLayerSupport.fixFNamePropBackslashes(
            IstiShapeLayer.spatialIndexProperty, prefix, props);
    if (idxFName != null && !new File(idxFName).exists() && shpFName != null
        && new File(shpFName).exists())
    { SpatialIndex.locateAndSetShapeData(shpFName); }

    super.setProperties(prefix, props);
    // The prefix comes from the layer itself after super has set it, not from the argument.
    final String realPrefix = PropUtils.getScopedPropertyPrefix(this);

    this.istiShapeFileName = props.getProperty(realPrefix + "shapeFile");

    this.istiSpatialIndexFileName =
        props.getProperty(realPrefix
            + IstiShapeLayer.spatialIndexProperty);
    this.layerSupportObj.setProperties(props);

    // Missing or blank names set an error, and the method still returns normally. The existence
    // check runs only when both names are present.
    if (this.istiShapeFileName == null
        || this.istiShapeFileName.trim().length() <= 0
        || this.istiSpatialIndexFileName == null
        || this.istiSpatialIndexFileName.trim().length() <= 0)
    {
      this.setErrorString("One of the following properties was null or empty:\t"
          + realPrefix
          + "shapeFile"
          + "\t"
          + realPrefix
          + IstiShapeLayer.spatialIndexProperty);
    }
    else
    {
      final boolean shapeFileExists = BinaryFile.exists(this.istiShapeFileName);
      final boolean spatialIndexFileExists =
          BinaryFile.exists(this.istiSpatialIndexFileName);
      if (!shapeFileExists || !spatialIndexFileExists)
      {
        String message = "Could not find all of the files needed:";
        if (!shapeFileExists)
        {
          message += "\n" + this.istiShapeFileName;
        }
        if (!spatialIndexFileExists)
        {
          message += "\n" + this.istiSpatialIndexFileName;
        }
        this.setErrorString(message);
      }
    }
  }

  @Override
  public Properties getProperties(Properties props)
  {
    props = super.getProperties(props);

    final String prefix = PropUtils.getScopedPropertyPrefix(this);
    // A null name is stored as an empty string because Properties cannot hold null values.
    props.put(prefix + IstiShapeLayer.spatialIndexProperty,
        this.istiSpatialIndexFileName == null ? ""
            : this.istiSpatialIndexFileName);
    props = this.layerSupportObj.getProperties(props);
    return props;
  }

  /**
   * Returns the property information for this layer, with the
   * excluded init properties removed.
   * @param list the properties to add to
   * @return the property information
   */
  @Override
  public Properties getPropertyInfo(Properties list)
  {
    list = super.getPropertyInfo(list);

    String initPropStr = null;
    // Drawing-attribute and layer-support names are appended to any existing list, separated by
    // spaces.
    if ((initPropStr = list.getProperty("initProperties")) != null
        && initPropStr.length() > 0)
    {
      initPropStr +=
          ' ' + this.drawingAttributes.getInitPropertiesOrder() + ' '
              + this.layerSupportObj.getInitPropertiesNames(); // Append to
          // existing
          // properties
    }
    else
    {
      initPropStr =
          this.drawingAttributes.getInitPropertiesOrder() + ' '
              + this.layerSupportObj.getInitPropertiesNames();
    }

    final ArrayList initPropList =
        UtilFns.parseSeparatedSubstrsToList(initPropStr, " ");

    // The dummy marker is removed as well. The string is rebuilt only when something was removed,
    // so otherwise the concatenated form is kept.
    final boolean remDumFlag =
        initPropList.remove(PropUtils.getDummyMarkerForPropertyInfo(
            this.getPropertyPrefix(), null));
    if (initPropList.removeAll(IstiShapeLayer.initPropsExcludesList)
        || remDumFlag)
    {
      initPropStr = UtilFns.listObjToListStr(initPropList, " ");
    }
    list.setProperty("initProperties", initPropStr);

    list = this.layerSupportObj.getPropertyInfo(list);
    return list;
  }

  @Override
  protected ISwingWorker<OMGraphicList> createLayerWorker()
  {
    // Prevent prepare from doing its thing if this layer is
    // not visible outside the zoom scale bounds
    if (this.layerSupportObj.checkOutsideZoomScaleVisible())
    {
      return null;
    }

    return super.createLayerWorker();
  }

  @Override
  public synchronized OMGraphicList prepare()
  {
    // An empty list rather than null, so nothing is drawn outside the zoom-scale range.
    if (this.layerSupportObj.getOutsideZoomScaleVisibleFlag())
    {
      return new OMGraphicList();
    }

    return super.prepare();
  }

  @Override
  public boolean getOutsideZoomScaleVisibleFlag()
  {
    return this.layerSupportObj.getOutsideZoomScaleVisibleFlag();
  }

  @Override
  public int getMinZoomScaleVisibleVal()
  {
    return this.layerSupportObj.getMinZoomScaleVisibleVal();
  }

  @Override
  public int getMaxZoomScaleVisibleVal()
  {
    return this.layerSupportObj.getMaxZoomScaleVisibleVal();
  }

  /**
   * Returns and resets in one call, so each error is handed out once.
   */
  @Override
  public String clearErrorString()
  {
    final String str = this.errorString;
    this.errorString = null;
    return str;
  }

  @Override
  public String getErrorString()
  {
    return this.errorString;
  }

  protected void setErrorString(final String errorString)
  {
    this.errorString = errorString;
    // Null clears the error without a status event; any other value fires a status update.
    if (errorString != null)
    {
      this.fireStatusUpdate(8350);
    }
  }
}
