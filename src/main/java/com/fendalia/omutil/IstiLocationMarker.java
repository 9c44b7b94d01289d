package com.fendalia.omutil;

import com.bbn.openmap.omGraphics.OMCircle;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.omGraphics.OMRect;
import com.bbn.openmap.omGraphics.OMText;
import com.bbn.openmap.util.PropUtils;
import com.fendalia.util.propertyeditor.ValueArrayPropertyEditor;

import java.awt.Font;
import java.util.Properties;

/**
 * Class IstiLocationMarker is used to specify and create location marker
 * symbols.
 */
public class IstiLocationMarker
{
  /** Marker type:  Rectangle. */
  public static final String rectangleMarkerType = "Rectangle";
  /** Marker type:  Triangle. */
  public static final String triangleMarkerType = "Triangle";
  /** Marker type:  Circle. */
  public static final String circleMarkerType = "Circle";
  /** Marker type:  Diamond. */
  public static final String diamondMarkerType = "Diamond";
  /** Marker type:  ITriangle. */
  public static final String iTriangleMarkerType = "ITriangle";
  /** Marker type:  Text. */
  public static final String textMarkerType = "Text:";
  /** Array of available marker types. */
  public static final String[] markerTypes =
  {
    rectangleMarkerType, triangleMarkerType, circleMarkerType,
    diamondMarkerType, iTriangleMarkerType
  };
  /** Default marker type. */
  public static final String defaultMarkerType = rectangleMarkerType;
  /** Default marker size. */
  public static final int defaultMarkerSize = 2;
  /** Default marker size, text string form, for properties editor. */
  public static final String defaultMarkerSizePropertyText = "0";

  /**
   * This is the prefix length used to strip "Text:". It is 5, so "Text:abc" yields the label
   * "abc".
   */
  private static final int textMarkerTypeLength = textMarkerType.length();

  /* Private variables to hold fonts for text markers to avoid
     creating new fonts (which is slow). */
  /** Array of cached fonts for text markers (created as needed). */
  private static Font[] fontCacheArray = null;
  /** Maximum number of fonts to keep in fontCacheArray. */
  private static final int FONT_CACHE_MAX = 50;
  /**
   * Text markers use the OMText default font family in bold.
   */
  private static final String TXTMKR_FONT_NAME =
                                         OMText.DEFAULT_FONT.getName();
  private static final int TXTMKR_FONT_STYLE = Font.BOLD;
  /**
   * The font point size is the marker size times this value, so size 6 gives a 12-point font.
   */
  private static final int TXTMKR_FONT_MULT = 2;

  private int markerSize;           //marker size
  private String markerType;        //marker type

  /** Marker size property. */
  public static final String markerSizeProperty = "markerSize";
  /** Marker type property. */
  public static final String markerTypeProperty = "markerType";

  /**
   * Create an instance using the default marker size and type.
   */
  public IstiLocationMarker()
  {
    this(defaultMarkerSize,defaultMarkerType);
  }

  /**
   * Create an instance using the given specifications.
   * @param markerSize marker size (0 for default).
   * @param markerType a marker type from {@link #markerTypes}.
   */
  public IstiLocationMarker(int markerSize, String markerType)
  {
    this.markerSize = markerSize;
    this.markerType = markerType;
  }

  /**
   * Create an instance using marker specifications (size and type)
   * from the supplied properties, with the given prefix prepended
   * to their names.  The default properties are used if
   * specifications are missing from the supplied properties.
   * @param propPrefix the prefix to prepend to the property names.
   * @param properties the properties to use.
   * @param defaultProperties the default properties to use.
   */
  public IstiLocationMarker(String propPrefix, Properties properties,
           IstiLocationMarker defaultProperties)
  {
    this(getMarkerSizeFromProperties(propPrefix,properties,
                                     defaultProperties),
         getMarkerTypeFromProperties(propPrefix,properties,
                                     defaultProperties));
  }

  /**
   * Returns a new instance with the same states as this object.
   * @return a copy of this IstiLocationMarker.
   */
  @Override
  public Object clone()
  {
    return new IstiLocationMarker(markerSize,markerType);
  }

  /**
   * Create an instance of an OMGraphic marker located
   * at the given position using the marker specifications in this
   * object.
   * @param lat the center point latitude.
   * @param lon the center point longitude.
   * @return a new OMGraphic object for the specified marker.
   */
  public OMGraphic createMarkerGraphic(double lat, double lon)
  {
    return createMarkerGraphic(lat, lon, markerSize, markerType);
  }

  /**
   * Create an instance of an OMGraphic marker located
   * at the given position using the given marker specifications.
   * @param lat the center point latitude.
   * @param lon the center point longitude.
   * @param markerSize marker size (0 for default).
   * @param markerType a marker type from {@link #markerTypes}.
   * @return a new OMGraphic object for the specified marker.
   */
  public static OMGraphic createMarkerGraphic(double lat, double lon,
                                    int markerSize, String markerType)
  {
    // Zero means the default size of 2. Negative sizes are used as given; they are pixel offsets
    // around the position.
    if (markerSize == 0)  //if marker size is zero then use default size
      markerSize = defaultMarkerSize;
    // Matching is exact and case-sensitive. Any other type, including null, an unknown name or a
    // bare "Text:", falls through to the rectangle.
    if (circleMarkerType.equals(markerType)) //if requested circle marker
    {    //create circle marker symbol
      // OMCircle takes the full width and height, so doubling matches the other shapes' extent:
      // size 2 spans -2 to 2.
      final int circleSize = markerSize * 2;
      return new OMCircle(lat, lon, circleSize, circleSize);
    }
    //if triangle marker was requested:  create triangle marker symbol
    if (triangleMarkerType.equals(markerType))
    {
      // Screen y grows downward, so the apex is on top: size 3 gives (0,-3), (3,3), (-3,3).
      final int[] xPoints = { 0, markerSize, -markerSize };
      final int[] yPoints = { -markerSize, markerSize, markerSize };
      return new OMPoly(lat, lon, xPoints, yPoints, OMGraphic.COORDMODE_ORIGIN);
    }
    //if diamond marker was requested:  create diamond marker symbol
    if (diamondMarkerType.equals(markerType))
    {
      // The points are top, right, bottom, left: size 2 gives (0,-2), (2,0), (0,2), (-2,0).
      final int[] xPoints = { 0, markerSize, 0, -markerSize };
      final int[] yPoints = { -markerSize, 0, markerSize, 0 };
      return new OMPoly(lat, lon, xPoints, yPoints, OMGraphic.COORDMODE_ORIGIN);
    }
    //if inverted triangle marker was requested:  create triangle marker symbol
    if (iTriangleMarkerType.equals(markerType))
    {
      // Two points lie on top at y = -size, and the apex is below at y = +size.
      final int[] xPoints = { markerSize, -markerSize, 0 };
      final int[] yPoints = { -markerSize, -markerSize, markerSize };
      return new OMPoly(lat, lon, xPoints, yPoints, OMGraphic.COORDMODE_ORIGIN);
    }
    //Text string marker was requested (marker-type string starts
    //  with 'textMarkerType'):  Create a text marker symbol.
    //
    //  OMText constructor args:  lat,lon  x,y offsets  text, font, justify
    //  marker type should be:   "Text:abc"
    if (markerType != null && markerType.startsWith(textMarkerType) &&
        markerType.length() > textMarkerTypeLength)
      return new OMText(lat, lon, -markerSize, markerSize,
                        markerType.substring(textMarkerTypeLength),
                        getFontForMarkerSize(markerSize), OMText.JUSTIFY_LEFT);
    //default:  create rectangle marker symbol
    return new OMRect(lat, lon, -markerSize, -markerSize, markerSize, markerSize);
  }

    /**
     * Give a marker type string similar to that needed for this class.
     * @param cms a string in the format of a marker type, that may not match exactly.
     * @return a proper marker type, or null if none matches.
     */
  public static String getMarkerType(String cms) {
    // The lookup ignores case and returns the canonical spelling, so "circle" gives "Circle". Text
    // types never match, since they are not in markerTypes.
    for (int i = 0; i < markerTypes.length; i++) {
      if (markerTypes[i].equalsIgnoreCase(cms)) {
        return markerTypes[i];
      }
    }
    return null;
  }

  /**
   * Get the marker size.
   * @return marker size (0 for default).
   */
  public int getMarkerSize()
  {
    return markerSize;
  }

  /**
   * Get the marker type.
   * @return a marker type from {@link #markerTypes}.
   */
  public String getMarkerType()
  {
    return markerType;
  }

  /**
   * Get the properties of this marker.  If the properties object is
   * null a new one will be created and filled.
   * @param properties the properties to fill in.
   * @param propPrefix the property prefix to prepend to the property
   * name.
   * @return the properties
   */
  public Properties getProperties(String propPrefix, Properties properties)
  {
    if (properties == null)
    {
      properties = new Properties();
    }
    // The size is always written, even 0. The type is written only when set, so reading falls back
    // to the defaults for it.
    properties.put(propPrefix + markerSizeProperty,
                   Integer.toString(markerSize));
    if(markerType != null)
    {
      properties.put(propPrefix + markerTypeProperty,markerType);
    }
    return properties;
  }

    /**
     * Get the property info.
     * @param list Properties object to specify this marker's properties
     * @return Properties object
     */
  public Properties getPropertyInfo(Properties list)
  {
    if (list == null)
    {
      list = new Properties();
    }
    // set property values
    list.setProperty(markerSizeProperty, "Marker size (0 for default)");
    // The editor offers only markerTypes, so text markers cannot be picked from it.
    String editorClass = MarkerTypePropertyEditor.class.getName();
    list.setProperty(markerTypeProperty + ".editor",editorClass);
    return list;
  }

  /**
   * Set the marker size.
   * @param markerSize marker size (0 for default).
   */
  public void setMarkerSize(int markerSize)
  {
    this.markerSize = markerSize;
  }

  /**
   * Set the marker type.
   * @param markerType a marker type from {@link #markerTypes}.
   */
  public void setMarkerType(String markerType)
  {
    this.markerType = markerType;
  }

  /**
   * Set the properties of this marker.
   * @param propPrefix the property prefix to prepend to the property
   * name.
   * @param properties the properties to use.
   */
  public void setProperties(String propPrefix, Properties properties)
  {
    // This marker's current values serve as defaults, so properties missing from the set leave it
    // unchanged.
    setMarkerSize(getMarkerSizeFromProperties(propPrefix,properties,this));
    setMarkerType(getMarkerTypeFromProperties(propPrefix,properties,this));
  }

  /**
   * Get the marker size from the given properties, using the specified
   * prefix and default values.
   * @param propPrefix the prefix to prepend to the property names.
   * @param properties the properties to use.
   * @param defaultProperties the default properties to use.
   * @return the marker size obtained from the properties, or the
   * default marker size if not specified in the properties.
   */
  private static int getMarkerSizeFromProperties(String propPrefix,
                             Properties properties, IstiLocationMarker defaultProperties)
  {
    // Falls back to the default's size when the property is absent or unusable; defaultProperties
    // must not be null.
    return PropUtils.intFromProperties(properties,
              propPrefix + markerSizeProperty,defaultProperties.markerSize);
  }

  /**
   * Get the marker type from the given properties, using the specified
   * prefix and default values.
   * @param propPrefix the prefix to prepend to the property names.
   * @param properties the properties to use.
   * @param defaultProperties the default properties to use.
   * @return a marker type obtained from the properties, or the default
   * marker type if not specified in the properties.
   */
  private static String getMarkerTypeFromProperties(String propPrefix,
                             Properties properties, IstiLocationMarker defaultProperties)
  {
    // The type is taken as given and not checked against markerTypes, so text and unknown types
    // pass through.
    String markerType =
           properties.getProperty(propPrefix + markerTypeProperty);
    if (markerType == null)
      markerType = defaultProperties.markerType;
    return markerType;
  }

  /**
   * Class MarkerTypePropertyEditor is used to provide a property
   * editor that obtains from a list of marker type strings.
   */
  public static class MarkerTypePropertyEditor
              extends ValueArrayPropertyEditor
  {
    /**
     * Create a property editor for marker types.
     */
    public MarkerTypePropertyEditor()
    {
      super(markerTypes);
    }
  }

/**
 * Gets the Font object appropriate for the given marker size.
 * @param markerSize a value other than 0 for the marker size.
 * @return the font for the given marker size.
 */
private static Font getFontForMarkerSize(int markerSize)
{
  // Sizes 0 and below use the default font. createMarkerGraphic replaces 0 before calling, so here
  // this catches negative sizes.
  if(markerSize <= 0)             //if size is 0 or negative then
    return OMText.DEFAULT_FONT;   //use default font
  Font fontObj;
  // Sizes 1 through 50 are cached and indexed directly by size, hence the array length of 51 with
  // slot 0 unused.
  if(markerSize <= FONT_CACHE_MAX)  //if size is reasonably small then
  {  //create arrays for cached fonts, if needed
    // The cache is created on the first text marker that needs it.
    if(fontCacheArray == null)     //if font cache not yet created then
      fontCacheArray = new Font[FONT_CACHE_MAX + 1];    //create now
    //if font not found in cache then
    if((fontObj=fontCacheArray[markerSize]) == null)
    {    //create new font and keep in cache
      fontObj = new Font(TXTMKR_FONT_NAME, TXTMKR_FONT_STYLE,
                         markerSize * TXTMKR_FONT_MULT);
      fontCacheArray[markerSize] = fontObj;
    }
  }
  else    //size is too large for cache; just create new font
    fontObj = new Font(TXTMKR_FONT_NAME, TXTMKR_FONT_STYLE,
                       markerSize * TXTMKR_FONT_MULT);
  return fontObj;
}

}
