package com.fendalia.omutil;

import com.bbn.openmap.dataAccess.shape.DbfTableModel;
import com.bbn.openmap.dataAccess.shape.EsriGraphicList;
import com.bbn.openmap.dataAccess.shape.EsriPointList;
import com.bbn.openmap.dataAccess.shape.EsriPolygonList;
import com.bbn.openmap.dataAccess.shape.EsriPolylineList;
import com.bbn.openmap.dataAccess.shape.ShapeConstants;
import com.bbn.openmap.dataAccess.shape.input.DbfInputStream;
import com.bbn.openmap.dataAccess.shape.input.ShxInputStream;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.PropUtils;
import com.fendalia.util.FileUtils;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Paint;
import java.io.EOFException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;

/**
 * ESRI shape layer (combines DBF table model and ESRI graphics list).
 */
public class EsriShapeLayer extends IstiModLayer 
                                  implements ShapeConstants,
                                                     IstiLayerInformation 
{
  private static final long serialVersionUID = 1L;

  /** Enable acquisition & use of color properties for graphics list. */
  protected boolean enableListColorPropertiesFlag = true;

  private String errorString = null;
  /**
   * When false, setProperties builds the graphics list and model at once. When true, they are
   * built in added() and dropped in removed().
   */
  private boolean _createList = false;
  private EsriGraphicList _list = null;
  private DbfTableModel _model = null;
  
  /**
   * Null means no color was given in the properties, and the list keeps the paint it already has.
   */
  private Paint _propFillPaint;    //fill color from properties (or null)
  private Paint _propLinePaint;    //line color from properties (or null)

  /** Extension to use for dbf files. */
  public static final String DbfExtension = "dbf";
  /** Extension to use for shx files. */
  public static final String ShxExtension = "shx";
  /** Extension to use for shp files. */
  public static final String ShpExtension = "shp";
  /** Array of supported file extensions for this layer. */
  public static final String[] FILE_EXTENSIONS =
                                          { DbfExtension, ShxExtension, ShpExtension };
  /** Property name for the dbf file */
  public static final String DBF_PROP_NAME = "dbfURL";
  /** Property name for the shx file */
  public static final String SHX_PROP_NAME = "shxURL";
  /** Property name for the shp file */
  public static final String SHP_PROP_NAME = "shpURL";
  /** Array of supported file property names for this layer. */
  public static final String[] FILE_PROPERTIES =
                                          { DBF_PROP_NAME, SHX_PROP_NAME, SHP_PROP_NAME };
   
  /**
   * getProperties writes back these strings, not the URLs. The string-taking constructor stores
   * each URL's external form here.
   */
  private String dbfPropertyString = null;  //this string and
  private URL dbfUrl = null;      //equivalent URL value
  private String shxPropertyString = null;  //this string and
  private URL shxUrl = null;      //equivalent URL value
  private String shpPropertyString = null;  //this string and
  private URL shpUrl = null;      //equivalent URL value

  /**
   * Creates an ESRI shape layer.
   */
  public EsriShapeLayer() 
  {
  }

  /**
   * Creates an ESRI layer with a name, shape type, and number
   * of data columns.
   * @param name Name of the layer.
   * @param type The ESRI shape type as listed in 
   * {@link ShapeConstants}.
   * @param columnCount The number of data columns to use.
   */
  public EsriShapeLayer(String name, int type, int columnCount) 
  {
    setName(name);

    // Any other shape type leaves _list null. The model is still created, so addRecord fills only
    // the model, and paint and projectionChanged draw nothing.
    switch (type) {
      case SHAPE_TYPE_POINT:   //point
        _list = new EsriPointList();
        break;
      case SHAPE_TYPE_ARC:     //polyline
        _list = new EsriPolylineList();
        break;
      case SHAPE_TYPE_POLYGON: //polygon
        _list = new EsriPolygonList();
        break;
      default:
        _list = null;
        break;
    }
    _model = new DbfTableModel(columnCount);
  }

  /**
   * Creates an EsriShapeLayer object by parsing a Shapefile.
   * In general, any additional columns need to be added to the
   * model before specifying any projection.
   * @param name Name of the layer.
   * @param dbf DBF file from shapefile.
   * @param shp SHP file from shapefile.
   * @param shx SHX file from shapefile (a file of offsets into
   * the corresponding shp stream).
   */
  public EsriShapeLayer(String name, URL dbf, URL shp, URL shx) 
  {
    // All three URLs must be non-null, since toExternalForm is called on each.
    dbfUrl = dbf;    //save URL and equivalent property string value
    dbfPropertyString = dbf.toExternalForm();
    shpUrl = shp;    //save URL and equivalent property string value
    shpPropertyString = shp.toExternalForm();
    shxUrl = shx;    //save URL and equivalent property string value
    shxPropertyString = shx.toExternalForm();

    setName(name);

    // Files are parsed here whatever the create-list flag, so added() will not rebuild them.
    _list = getGeometry(shp, shx);
    _model = getDbfTableModel(dbf);
  }


  /**
   * Adds a record to the EsriGraphicList and the model at the
   * same time. The graphic and the record should correspond.
   * @param graphic The graphic.
   * @param record The record. 
   */
  public void addRecord(OMGraphic graphic, ArrayList<Object> record) 
  {
    // Each side is skipped when null, so row i of the model matches graphic i only while both
    // exist from the start.
    EsriGraphicList elm = getEsriGraphicList();
    if (elm != null) {
      elm.add(graphic);
    }

    if (_model != null) {
      _model.addRecord(record);
    }
  }

  /**
   * Returns null when the stream cannot be opened or parsed. An EOFException, as from an empty or
   * truncated dbf, gives null without a stack trace.
   */
  private DbfTableModel getDbfTableModel(URL dbf) {
    DbfTableModel dbftm = null;

    try {
      InputStream is = dbf.openStream();

      try {
        dbftm = new DbfTableModel(new DbfInputStream(is));
      } catch (EOFException eoe) {} catch (Exception e) {
        e.printStackTrace();
      }
      is.close();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return dbftm;
  }

  /**
   * Gets the EsriGraphicList associated with the layer.
   * @return EsriGraphicList associated with the layer.
   */
  public EsriGraphicList getEsriGraphicList() 
  {
    return _list;
  }

  /**
   * The shx offsets are read first and handed to the shp reader. A shx parse failure is only
   * printed, and the shp is then read with a null index. Any failure on the shp side returns null.
   */
  private EsriGraphicList getGeometry(URL shp, URL shx) {
    int[][] index = null;

    try {
      InputStream is = shx.openStream();

      try {
        ShxInputStream shxis = new ShxInputStream(is);
        index = shxis.getIndex();
      }
      catch (Exception e) {
        e.printStackTrace();
      }

      is.close();
    }
    catch (Exception e) {
      e.printStackTrace();
      return null;
    }

    try {
      InputStream is = shp.openStream();
      EsriGraphicList list = null;

      try {
        IstiShpInputStream shis = new IstiShpInputStream(is);
        list = shis.getGeometry(index);
      } catch (Exception e2) {
        e2.printStackTrace();
        is.close();
        return null;
      }

      is.close();
      return list;
    }
    catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Gets the DbfTableModel object for the layer.
   * @return DbfTableModel object for the layer.
   */
  public DbfTableModel getModel() 
  {
    return _model;
  }

  /**
   * Paints the layer onto the graphics context.
   * @param graphics The graphics context to paint onto.
   */
  public void paint(Graphics graphics)
  {
    EsriGraphicList elm = getEsriGraphicList();
    if (elm != null) {
      elm.render(graphics);
    }
  }

  /**
   * Handles projection change events.
   * @param newView The new projection.
   */
  public void projectionChanged(ProjectionEvent newView) 
  {
    // The old out-of-scale flag is read before the check, which may update it. Visibility is
    // toggled only on a change. While out of scale no generation happens, so the list is generated
    // again when the scale comes back.
    Projection projObj = newView.getProjection();
    setProjection(projObj);
    EsriGraphicList elm = getEsriGraphicList();
    if (elm != null) {
      final boolean wasOutFlag = getOutsideZoomScaleVisibleFlag();
      if(checkOutsideZoomScaleVisible())
      {  //this layer should not be visible at the current scale
        if(!wasOutFlag)        //if was previously visible then
          elm.setVisible(false);                    //clear visibility
      }
      else
      {  //this layer should be visible at the current scale
        if(wasOutFlag)         //if was previously invisible then
          elm.setVisible(true);               //set visibility flag
        elm.generate(projObj);
      }
      // Repaint only when there is a list; refresh() repaints either way.
      repaint();
    }
  }  

  /**
   * Unimplemented.
   * @param query The query to use.
   */
  public void query(String query) 
  {
  }
  
  /**
   * Used internally to redo the graphics list with a new 
   * projection.
   * @param projection The new projection.
   */
  public void refresh(Projection projection) 
  {
    EsriGraphicList elm = getEsriGraphicList();
    if (elm != null) {
      elm.generate(projection);
    }
    repaint();
  }
  
  /**
   * Sets the model associated with the layer.
   * @param model The DbfTableModel to set.
   */
  public void setModel(DbfTableModel model) 
  {
    if (model != null) {
      _model = model;
    }
  }
  
  /**
   * Sets the properties of the EsriShapeLayer, including the
   * locations of the dbf, shx and shp files and the optional
   * fill and line colors.
   * @param prefix For multiple copies, a request to only get the
   * properties with a certain prefix.
   * @param props The properties to use to set the attributes of the
   * layer.
   */
  public void setProperties(String prefix, Properties props) 
  {
    // Done before super.setProperties and before the values are read below, so both see the
    // adjusted file-name values.
    IstiModLayerSupport.fixFNamePropBackslashes(DBF_PROP_NAME, prefix, props);  //fix fname
    IstiModLayerSupport.fixFNamePropBackslashes(SHX_PROP_NAME, prefix, props);
    IstiModLayerSupport.fixFNamePropBackslashes(SHP_PROP_NAME, prefix, props);
    super.setProperties(prefix, props);
    // This scoped prefix ends with "." when non-empty, e.g. "shapes." gives "shapes.dbfURL".
    String realPrefix = PropUtils.getScopedPropertyPrefix(this);

    dbfPropertyString = props.getProperty(realPrefix + DBF_PROP_NAME);
    shxPropertyString = props.getProperty(realPrefix + SHX_PROP_NAME);
    shpPropertyString = props.getProperty(realPrefix + SHP_PROP_NAME);

    // All three file properties are required, and whitespace-only counts as missing. The early
    // return leaves the URLs, colors and list as they were, and no list is built.
    if (dbfPropertyString == null || dbfPropertyString.trim().length() <= 0 ||
        shxPropertyString == null || shxPropertyString.trim().length() <= 0 ||
        shpPropertyString == null || shpPropertyString.trim().length() <= 0) {
      setErrorString("One of the following properties was null or empty:" +
                     "\t" + realPrefix + DBF_PROP_NAME +
                     "\t" + realPrefix + SHX_PROP_NAME +
                     "\t" + realPrefix + SHP_PROP_NAME);
      return;
    }

    // A failed lookup leaves the field unchanged. Null results are reported together below.
    try {
      dbfUrl = FileUtils.getURL(dbfPropertyString);
    } catch (Exception e) {
      //do nothing, error follows if dbfUrl not found
    }

    try {
      shxUrl = FileUtils.getURL(shxPropertyString);
    } catch (Exception e) {
      //do nothing, error follows if shxUrl not found
    }

    try {
      shpUrl = FileUtils.getURL(shpPropertyString);
    } catch (Exception e) {
      //do nothing, error follows if shpUrl not found
    }

    // Each unresolved property value goes on its own line of the message, and nothing is built.
    if (dbfUrl == null || shxUrl == null || shpUrl == null) {
      String message = "Could not find all of the files needed:";
      if (dbfUrl == null) {
        message += "\n" + dbfPropertyString;
      }
      if (shxUrl == null) {
        message += "\n" + shxPropertyString;
      }
      if (shpUrl == null) {
        message += "\n" + shpPropertyString;
      }
      setErrorString(message);
      return;
    }

    //set fill color if present in properties; don't do GUI parse
    _propFillPaint = PropUtils.parseColorFromProperties(
            props, realPrefix + "fillColor", (Paint) null);
    //set line color if present in properties; don't do GUI parse
    _propLinePaint = PropUtils.parseColorFromProperties(
            props, realPrefix + "lineColor", (Paint) null);

    // With the create-list flag set, building waits for added(), so a layer configured but never
    // added reads no files.
    if (!isCreateList()) {
      createList();
    }
  }
  
  /**
   * Internal method to create the internal structures. This
   * method is called from the <code>setProperties</code> method
   * if the create-list flag is not set for this layer, otherwise
   * this method is called from the <code>added</code> method.
   */
  protected void createList() 
  {
    try {
      // elm is null when the shx or shp could not be read. The dereference below then throws, and
      // the exception text becomes the error string with _list left null.
      EsriGraphicList elm = getGeometry(shpUrl, shxUrl);

      _list = elm;
      _model = getDbfTableModel(dbfUrl);

      // A freshly built list starts hidden when out of scale. projectionChanged only flips
      // visibility on a change, so it would not hide it.
      if(checkOutsideZoomScaleVisible())    //if not visible at scale
        elm.setVisible(false);             //turn off layer visibility
      if(enableListColorPropertiesFlag)     //if enabled
      {
        Paint paintObj, usePaintObj;
        paintObj = elm.getFillPaint();
        if((usePaintObj=_propFillPaint) == null)
          usePaintObj = paintObj;           //no property color; keep current
        // The setter is called only when the property color differs from the current one. Without
        // a property color nothing is set.
        if(!paintObj.equals(usePaintObj))
          elm.setFillPaint(usePaintObj);    //set fill color
        paintObj = elm.getLinePaint();
        if((usePaintObj=_propLinePaint) == null)
          usePaintObj = paintObj;           //no property color; keep current
        if(!paintObj.equals(usePaintObj))
          elm.setLinePaint(usePaintObj);    //set line color
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      setErrorString(e.toString());
    }
  }

  public Properties getProperties(Properties props) {
    props = super.getProperties(props);
    String prefix = PropUtils.getScopedPropertyPrefix(this);

    if (dbfPropertyString != null) {
      props.setProperty(prefix + DBF_PROP_NAME, dbfPropertyString);
    }
    if (shxPropertyString != null) {
      props.setProperty(prefix + SHX_PROP_NAME, shxPropertyString);
    }
    if (shpPropertyString != null) {
      props.setProperty(prefix + SHP_PROP_NAME, shpPropertyString);
    }

    //include color properties if enabled
    final OMGraphicList list = getEsriGraphicList();
    // Colors are written as hex of getRGB, alpha included, e.g. opaque red gives "ffff0000".
    if(enableListColorPropertiesFlag && (list != null)) {
      props.setProperty(
                      prefix + "fillColor",
                      Integer.toHexString(list.getFillColor().getRGB()));
      props.setProperty(
                      prefix + "lineColor",
                      Integer.toHexString(list.getLineColor().getRGB()));
    }

    return props;
  }

  public Properties getPropertyInfo(Properties list) {
    list = super.getPropertyInfo(list);

    list.setProperty(DBF_PROP_NAME, "Location URL of the dbf file.");
    list.setProperty(SHX_PROP_NAME, "Location URL of the shx file.");
    list.setProperty(SHP_PROP_NAME, "Location URL of the shp file.");
    list.setProperty("fillColor", "Fill color for graphics.");
    list.setProperty("fillColor.editor",
                     "com.bbn.openmap.util.propertyEditor.ColorPropertyEditor");
    list.setProperty("lineColor", "Edge color for graphics.");
    list.setProperty("lineColor.editor",
                     "com.bbn.openmap.util.propertyEditor.ColorPropertyEditor");
    // Editor order is dbf, shp, shx, then the colors, then the superclass names.
    list.setProperty("initProperties", DBF_PROP_NAME + " " +
                                             SHP_PROP_NAME + " " + SHX_PROP_NAME +
                                             " lineColor fillColor " +
                                             getInitPropertiesNames());

    return list;
  }

  /**
   * Returns the previous message. Clearing to null still fires a status update.
   */
  public String clearErrorString() {
    String s = getErrorString();
    setErrorString(null);
    return s;
  }

  public String getErrorString() {
    return errorString;
  }

  protected void setErrorString(String errorString) {
    this.errorString = errorString;
    fireStatusUpdate(8350);
  }

  /**
   * Called by the LayerHandler when the layer is added. If the
   * create-list flag is set and the internal structures don't
   * exist yet, they are created and generated for the current
   * projection.
   */
  public void added(Container container) {
    super.added(container);
    // Builds only while no list exists, so a second added() without removed() reuses the data. The
    // list is generated only if visible and a projection is known; otherwise the next projection
    // change generates it.
    if (isCreateList() && getEsriGraphicList() == null) {
      createList();
      EsriGraphicList elm = getEsriGraphicList();
      if (elm != null) {
        if(elm.isVisible())    //if visible at current scale
        {
          Projection projObj = getProjection();
          if (projObj != null)
            elm.generate(projObj);
        }
      }
    }
  }

  /**
   * If the layer is currently keeping track of the data, it
   * needs to tell it to forget it. The removed() method is
   * called by the LayerHandler.
   */
  public void removed(Container container) {
    super.removed(container);
    // Data is dropped only in create-list mode; otherwise it is kept across remove and add.
    if (isCreateList()) {
      removeList();
    }
  }

  /**
   * Internal method that removes the internal structures. The
   * removeList() method is called from the removed() method if the
   * create-list flag is set for this layer and the layer is
   * removed from the layer handler.
   */
  protected void removeList() {
    _list = null;
    _model = null;
  }

  protected boolean isCreateList() {
    return _createList;
  }

  protected void setCreateList(boolean createList) {
    _createList = createList;
  }
}
