package com.fendalia.omutil;

import com.bbn.openmap.layer.location.LocationLayer;
import com.bbn.openmap.layer.location.csv.CSVLocationHandler;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.CSVTokenizer;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;
import com.bbn.openmap.util.quadtree.QuadTree;
import com.fendalia.util.FileUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;

/**
 * Location handler for SMB files. Below viewFilteredScale every location is drawn. Below
 * viewNoneScale a filtered set is drawn. At or above viewNoneScale nothing is added. With no layer
 * or projection, every location is drawn.
 */
public class SMBLocationHandler extends CSVLocationHandler
{
  /** Default value for 'filterByUCNamesFlag' field. */
  public static final boolean DEF_FILTERBY_UCNAMES_FLAG = true;
  /** Default value for 'viewFilteredScale' field. */
  public static final int DEF_VIEW_FILTERED_SCALE = 10000000;
  /** Default value for 'viewNoneScale' field. */
  public static final int DEF_VIEW_NONE_SCALE = 40000000;


  //Class used to hold SMB-location input-file information.
  private static class SMBLocationInfo
  {
    private final String locationFile;    //location file for this group
    private final boolean eastIsNeg;      //negative east flag
    private final int lonIndex,           //index of longitude value
         latIndex,                        //index of latitude value
         symbolNumberIndex,               //index of symbol-number value
         symbolSizeIndex,                 //index of symbol-size value
         textAlignIndex,                  //index of text-alignment value
         horizOffsetIndex,                //index of horizontal-offset value
         vertOffsetIndex,                 //index of vertical-offset value
         nameIndex;                       //index of name value

    //Creates an object with the given information.
    public SMBLocationInfo(String locationFile,boolean eastIsNeg,
         int lonIndex,int latIndex,int symbolNumberIndex,int symbolSizeIndex,
         int textAlignIndex,int horizOffsetIndex,int vertOffsetIndex,
         int nameIndex)
    {
      this.locationFile = locationFile;
      this.eastIsNeg = eastIsNeg;
      this.lonIndex = lonIndex;
      this.latIndex = latIndex;
      this.symbolNumberIndex = symbolNumberIndex;
      this.symbolSizeIndex = symbolSizeIndex;
      this.textAlignIndex = textAlignIndex;
      this.horizOffsetIndex = horizOffsetIndex;
      this.vertOffsetIndex = vertOffsetIndex;
      this.nameIndex = nameIndex;
    }
  }

  //Class used to hold symbol-file min/max information for each group.
  private static class SMBMinMaxInfo
  {
    private double maxLatVal;               //max latitude value
    private double maxLonVal;               //max longitude value
    private int maxSymbolNumberVal;         //max symbol-number value
    private double minLatVal;               //min latitude value
    private double minLonVal;               //min longitude value
    private int minSymbolNumberVal;         //min symbol-number value
    /**
     * Set only once the loaded file has shown at least one all-upper-case name and at least one
     * other name.
     */
    private boolean upperCaseFlag;          //true if both all-upper-case and other names found

    //Creates an object that's initialized to zeros.
    public SMBMinMaxInfo()
    {
      maxLatVal = 0.0;
      maxLonVal = 0.0;
      maxSymbolNumberVal = 0;
      minLatVal = 0.0;
      minLonVal = 0.0;
      minSymbolNumberVal = 0;
      upperCaseFlag = false;
    }
  }

  // Associated property names to convert from old to new
  private static final String[] PROP_CONVERT_NEW =
      { "location.lineColor", "name.lineColor" };
  private static final String[] PROP_CONVERT_OLD =
      { "locationColor", "nameColor" };

  //Non map related properties

  private final static int SMB_LON_INDEX = 0;
  private final static int SMB_LAT_INDEX = 1;
  private final static int SMB_NAME_INDEX = 7;


  //Miscellaneous fields:
  private static final int MAX_SYMBOL_SIZE = 20;

  /**
   * Defaults shared by all handlers. They are read only in setProperties, so a change affects only
   * handlers configured afterwards.
   */
  private static boolean staticFilterByUCNamesFlag = DEF_FILTERBY_UCNAMES_FLAG;
  private static int staticViewFilteredScale = DEF_VIEW_FILTERED_SCALE;
  private static int staticViewNoneScale = DEF_VIEW_NONE_SCALE;

  private boolean dataLoadedFlag = false;
  private boolean filterByUCNamesFlag = DEF_FILTERBY_UCNAMES_FLAG;
  /**
   * Default column layout: 0 lon, 1 lat, 2 symbol number, 3 symbol size, 4 text align, 5
   * horizontal offset, 6 vertical offset, 7 name.
   */
  private int horizOffsetIndex = 5;
  private IstiLocationMarker locationMarkerObj = new IstiLocationMarker();
  private SMBMinMaxInfo mmi = new SMBMinMaxInfo();
  private int symbolNumberIndex = 2;
  private int symbolSizeIndex = 3;
  private int textAlignIndex = 4;
  private int vertOffsetIndex = 6;
  private int viewFilteredScale = DEF_VIEW_FILTERED_SCALE;
  private int viewNoneScale = DEF_VIEW_NONE_SCALE;

  // Convenience Strings for property keys
  private final static String viewFilteredScaleProperty =
      "viewFilteredScale";
  private final static String viewNoneScaleProperty =
      "viewNoneScale";
  private final static String viewUpperCaseFilterProperty =
      "viewUpperCaseFilter";

  /**
   * Tests to see if given string consists of all uppercase letters.
   * @param str the string to be tested.
   * @return true if all uppercase letters; false if not.
   */
  private static boolean isAllUpperCase(String str)
  {
    // Letters decide the result; other characters are ignored. So "" and "123" count as all upper
    // case, and null does not.
    if(str != null)
    {
      char ch;                    //character slot
      final int len = str.length();

      for(int p=0; p<len; ++p)
      {
        ch = str.charAt(p);
        if(Character.isLetter(ch))
        {
          if(!Character.isUpperCase(ch))
          {
            return false;
          }
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Loads the contents of a given SMB-location file.
   * @param info SMBLocationInfo object for file to be loaded.
   * @param mmi returns symbol-file min/max information.
   * @param handler handler to create location (or null for default).
   * @return a QuadTree with the contents of this symbol file.
   */
  private static QuadTree loadData(SMBLocationInfo info, SMBMinMaxInfo mmi,
                                   SMBLocationHandler handler)
  {
    // The tree spans the whole world, so any lat/lon that parses can be stored.
    final QuadTree qt = new QuadTree(
        90.0,           //maxLat
        -180d,          //minLon
        -90d,           //minLat
        180d,           //maxLon
        100,            //maxCount
        50.0);          //smallestRectCoveringWholeWorld

    // Only lat and lon are checked, and only against -1. The name index is not checked here.
    if(info.latIndex!=-1 && info.lonIndex!=-1)
    {
      final String PRYLINSTR = "Starting a line";
      Object token = null;
      BufferedReader rdrObj;

      if((rdrObj=FileUtils.appResourceOpen(info.locationFile))==null)
      {  //unable to open symbol file
        throw new RuntimeException("Unable to open SMB location file " + "\"" +
                                   info.locationFile+ "\"");
      }
      final CSVTokenizer tokenizerObj = new CSVTokenizer(rdrObj,true);

      // Extreme starting values let the first kept location set both min and max. They are reset
      // to zero below if nothing is kept.
      mmi.minLatVal = Double.MAX_VALUE;
      mmi.maxLatVal = -Double.MAX_VALUE;
      mmi.minLonVal = Double.MAX_VALUE;
      mmi.maxLonVal = -Double.MAX_VALUE;
      mmi.minSymbolNumberVal = Integer.MAX_VALUE;
      mmi.maxSymbolNumberVal = Integer.MIN_VALUE;
      mmi.upperCaseFlag = false;

      String name = "";
      String prevName = "(unknown)";     //previous name value read
      // Not reset per line, but symbolNumberFlag is, so a stale value is used only when this line
      // set it again.
      int symbolNumberVal = 1;          //value for "Symbol Number" field
      int vAlignVal;                    //value for "Vert Align" field
      boolean symbolNumberFlag;
      boolean upperCaseNameFlag = false, notUpperCaseNameFlag = false;
      double lat = 0,lon = 0;
      int horizOffsetVal,vertOffsetVal,justVal;

      GeneralLocation locObj = null;    //location object created
      IstiLocationMarker markerObj;
      if(handler != null)
      {  //handler object provided
        // Cloned so that sizes read from the file do not change the handler's own marker. A valid
        // size stays in effect for following lines until another valid size appears.
        markerObj = (IstiLocationMarker)(handler.locationMarkerObj.clone());
      }
      else
      {  //handler object not provided; create a default one
        markerObj = new IstiLocationMarker();
      }

      // One token is read ahead. Each loop pass tests the current token and then reads the next
      // one.
      token = tokenizerObj.token();
      Debug.message("csvlocation","SMBLocationHandler: Reading File:" +
                    info.locationFile + " NameIndex: " + info.nameIndex +
                    " latIndex: " + info.latIndex + " lonIndex: " + info.lonIndex +
                    " eastIsNeg: " + info.eastIsNeg);

      while(!tokenizerObj.isEOF(token))
      {    //one iteration for each file line
        int fieldIndex = 0;

        Debug.message("csvlocation","SMBLocationHandler| " + PRYLINSTR);

        //initialize fields for this line
        name = "";
        lon = 0;
        lat = 0;
        symbolNumberFlag = false;
        vertOffsetVal = horizOffsetVal = 0;
        justVal = 0;    //left justify
        vAlignVal = 1;  //middle align

        while(!tokenizerObj.isNewline(token) && !tokenizerObj.isEOF(token))
        {    //one iteration for each field in this line
          try
          {
            String tokenStr;
            int len;

            // Non-String and blank tokens are skipped but still advance fieldIndex, so column
            // positions hold.
            if(token instanceof String)
            {     //just skip blank-string items
              tokenStr = (String)token;
              len = tokenStr.trim().length();
              if(len > 0)
              {     //not blank string
                if(fieldIndex == info.nameIndex)
                {  //here is the field that contains the name
                  name = (String)token;
                }
                else if(fieldIndex == info.latIndex)
                {  //here is the field that contains the latitude
                  // An unparsable number gives null here, and unboxing it throws, which aborts the
                  // whole file below. The value is also narrowed to float precision.
                  lat = strToDouble(token).floatValue();
                }
                else if(fieldIndex == info.lonIndex)
                {  //here is the field that contains the longitude
                  lon = strToDouble(token).floatValue();
                  if(info.eastIsNeg)
                  {
                    lon *= -1;
                  }
                }
                else if(fieldIndex == info.symbolNumberIndex)
                {  //here is the field that contains the "Symbol Number"
                  // A non-integer value here makes a later unboxing throw (the symbol-number test
                  // or setSymbolNumber below), failing the whole load.
                  symbolNumberVal = strToInteger(token);
                  symbolNumberFlag = true;
                }
                else if(fieldIndex == info.symbolSizeIndex)
                {  //here is the field that contains the "Symbol Size"
                  Integer intObj;
                  int val;

                  // Sizes outside 1..MAX_SYMBOL_SIZE (20) are ignored, and the previous size is
                  // kept.
                  if((intObj=strToInteger(token)) != null &&
                      (val=intObj) > 0 && val <= MAX_SYMBOL_SIZE)
                  {  //valid symbol-size value found in file
                    markerObj.setMarkerSize(val);
                  }
                }
                else if(fieldIndex == info.textAlignIndex)
                {  //here is the field that contains the "Text Align"
                  tokenStr = (String)token;
                  // Only the first two characters count. For example, "TR" gives top and right,
                  // and "LCR" ends up center.
                  if((len=tokenStr.length()) > 2)
                  {  //string is longer that 2 characters
                    len = 2;      //limit length to 2 (just in case)
                  }
                  for(int cIdx=0; cIdx<len; ++cIdx)
                  {  //for each char. in text-alignment string
                    switch(tokenStr.charAt(cIdx))
                    {
                      case 'L':      //Left
                        justVal = 0;  //left justify
                        break;

                      case 'C':      //Center
                        justVal = 1;  //center align
                        break;

                      case 'R':      //Right
                        justVal = 2;  //right justify
                        break;

                      case 'T':      //Top
                        vAlignVal = 0;  //top align
                        break;

                      case 'M':      //Middle
                        vAlignVal = 1;  //middle align
                        break;

                      case 'B':      //Bottom
                        vAlignVal = 2;  //bottom align
                        break;

                      case 'U':      //unknown
                        vAlignVal = 3;
                        break;

                      default:        //anything else is invalid
                        Debug.error("Unrecognized text-alignment code (" +
                         '\"' + tokenStr + "\") in symbol file " + '\"' +
                         info.locationFile+ '\"');
                        // Ends the for loop after this pass, so later characters in this field are
                        // ignored.
                        cIdx = len;     //quit processing this field
                        break;
                    }
                  }
                }
                else if(fieldIndex == info.horizOffsetIndex)
                {  //here is the field that contains the horizontal offset
                  horizOffsetVal = strToInteger(token).intValue();
                }
                else if(fieldIndex == info.vertOffsetIndex)
                {  //here is the field that contains the vertical offset
                  vertOffsetVal = strToInteger(token).intValue();
                }
              }
            }
            fieldIndex++;
            token = tokenizerObj.token();
          }
          catch(Exception ex)
          {
            try
            {
              tokenizerObj.close();
            }
            catch(IOException ex2)
            {
            }
            throw new RuntimeException("Error parsing SMB location file " +
                    '\"' + info.locationFile + "\" after name " + '\"' +
                           prevName + '\"');
          }
        }

        prevName = name;
        // At EOF no further token is read, and the outer loop ends after the add step below runs
        // for this line.
        if(!tokenizerObj.isEOF(token))
        {     //if EOF not found...
          // Consumes the newline token so the next pass starts at the next line's first field.
          token = tokenizerObj.token();
        }

              //skip this location if it's type has no symbol or zero size:
        if(fieldIndex > 0 && (!symbolNumberFlag || symbolNumberVal != 0) &&
               markerObj.getMarkerSize() > 0)
        {
          // Skips empty lines (fieldIndex 0), symbol number 0 and zero-size markers. Underscores
          // become spaces only in the displayed name; details and the upper-case test use the raw
          // name.
          locObj = new GeneralLocation(lat,lon,
               name.replace('_',' '),markerObj.createMarkerGraphic(lat,
               lon),justVal,vAlignVal);

          // Offsets are applied only when at least one is nonzero.
          if(horizOffsetVal != 0 || vertOffsetVal != 0)
          {   //x or y offset values are set
            locObj.setLabelOffsets(horizOffsetVal,vertOffsetVal);
          }

          //check for new minimum lat/lon values:
          if(lat < mmi.minLatVal)
          {
            mmi.minLatVal = lat;
          }
          if(lat > mmi.maxLatVal)
          {
            mmi.maxLatVal = lat;
          }
          if(lon < mmi.minLonVal)
          {
            mmi.minLonVal = lon;
          }
          if(lon > mmi.maxLonVal)
          {
            mmi.maxLonVal = lon;
          }

          // Only lines that carry a symbol number feed the min/max range used for filtering in
          // get().
          if(symbolNumberFlag)
          {  //"Symbol Number" value was present
            locObj.setSymbolNumber(symbolNumberVal);
            //update min/max "Symbol Number" values:
            if(symbolNumberVal < mmi.minSymbolNumberVal)
            {
              mmi.minSymbolNumberVal = symbolNumberVal;
            }
            if(symbolNumberVal > mmi.maxSymbolNumberVal)
            {
              mmi.maxSymbolNumberVal = symbolNumberVal;
            }
          }

          locObj.setShowName(false);
          locObj.setShowLocation(false);
          // With no handler, default colors are kept and no handler is attached.
          if(handler != null)
          {   //handler obj is non-null
            locObj.setLocationHandler(handler);
            locObj.setLocationPaint(handler.getLocationColor());
            locObj.setLocationFillPaint(handler.getLocationColor());
            locObj.getLabel().setLinePaint(handler.getNameColor());

          }


          locObj.setDetails(name + " is at lat: " + lat + ", lon: " + lon);

          //update 'upperCaseFlag' value:
          if(mmi.upperCaseFlag == false)
          {  //we haven't yet found both kinds of names
            // Each kind of name is recorded once. The flag flips once both kinds are seen, and
            // later names are no longer tested.
            if(notUpperCaseNameFlag==false && isAllUpperCase(name)==false)
            {  //this name is not all upper case
              notUpperCaseNameFlag = true;
              if(upperCaseNameFlag == true)
              {  //both upper-case and non-upper-case names found
                mmi.upperCaseFlag = true;
              }
            }
            else if(upperCaseNameFlag==false && isAllUpperCase(name)==true)
            {  //this name is all upper case
              upperCaseNameFlag = true;
              if(notUpperCaseNameFlag == true)
              {  //both upper-case and non-upper-case names found
                mmi.upperCaseFlag = true;
              }
            }
          }

          qt.put(lat,lon,locObj);
        }
      }
      Debug.message("csvlocation","SMBLocationHandler | Finished File:" +
                    info.locationFile);

              //handle cases where no min/max lat/lon values were found:
      if(mmi.minLatVal == Double.MAX_VALUE)
      {
        // If no location was kept, all ranges become zero. Min then equals max, so symbol-number
        // filtering stays off in get().
        mmi.minLatVal = 0.0;
      }
      if(mmi.maxLatVal == -Double.MAX_VALUE)
      {
        mmi.maxLatVal = 0.0;
      }
      if(mmi.minLonVal == Double.MAX_VALUE)
      {
        mmi.minLonVal = 0.0;
      }
      if(mmi.maxLonVal == -Double.MAX_VALUE)
      {
        mmi.maxLonVal = 0.0;
      }
      if(mmi.minSymbolNumberVal == Integer.MAX_VALUE)
      {
        mmi.minSymbolNumberVal = 0;
      }
      if(mmi.maxSymbolNumberVal == Integer.MIN_VALUE)
      {
        mmi.maxSymbolNumberVal = 0;
      }
      try
      {
        tokenizerObj.close();
      }
      catch(IOException ex)
      {
      }
    }
    else
    {
      // Thrown when the lat or lon index is -1.
      throw new RuntimeException("SMBLocationHandler: loadData():" +
                                 " Index properties for Lat/Lon/Name are not set properly, lat index:" +
                                 info.latIndex + ", lon index:" + info.lonIndex);
    }
    return qt;
  }

  /**
   * Sets the default value for the filter-by-upper-case-names field.
   * @param flgVal true for filter-by-upper-case-names, false for no filtering.
   */
  public static void setDefaultFilterByUCNamesFlag(boolean flgVal)
  {
    // Used by setProperties when viewUpperCaseFilter is not set.
    staticFilterByUCNamesFlag = flgVal;
  }

  /**
   * Sets the default values for various view-scale fields.
   * @param viewFilteredVal default filtered-view value.
   * @param viewNoneVal default no-view value.
   */
  public static void setDefaultViewScaleValues(int viewFilteredVal,
                                               int viewNoneVal)
  {
    // Used by setProperties when the matching property is missing or negative.
    staticViewFilteredScale = viewFilteredVal;
    staticViewNoneScale = viewNoneVal;
  }

  /**
   * Converts the string in a given object to a Double value.
   * @param obj object containing the string to be converted.
   * @return a Double value if successful or null if unable to convert.
   */
  private static Double strToDouble(Object obj)
  {
    try
    {
      // Null, non-String or unparsable input gives null. Callers that unbox the result then throw.
      return Double.valueOf(((String)obj).trim());
    }
    catch(Exception ex)
    {
      return null;
    }
  }

  /**
   * Converts the string in a given object to an Integer value.
   * @param obj object containing the string to be converted.
   * @return an Integer value if successful or null if unable to convert.
   */
  private static Integer strToInteger(Object obj)
  {
    try
    {
      return Integer.valueOf(((String)obj).trim());
    }
    catch(Exception ex)
    {
      return null;
    }
  }

  /**
   * Creates an SMBLocationHandler.
   */
  public SMBLocationHandler()
  {
    super();  //call CSVLocationHandler constructor
    // Column indices are set here so loading works even before setProperties runs.
    setShowNames(true);
    // Not sure if this is correct or not, CSV uses
    // -1 as a flag for fields that aren't being used.
    latIndex = SMB_LAT_INDEX;
    lonIndex = SMB_LON_INDEX;
    nameIndex = SMB_NAME_INDEX;
  }

  /**
   * Causes a QuadTree structure to be created from the SMB file.
   * @return a QuadTree structure.
   */
  protected QuadTree createData()
  {
    final SMBLocationInfo info = new SMBLocationInfo(locationFile,
            eastIsNeg,lonIndex,latIndex,symbolNumberIndex,
            symbolSizeIndex,textAlignIndex,horizOffsetIndex,
            vertOffsetIndex,nameIndex);
    // Fills this handler's mmi, which get() reads for scale filtering.
    return loadData(info,mmi,this);
  }

  // Override the CSV-based get().  It determines the projection
  // scale and which set of list items should be put up for display.

  /**
   * Gets the graphics to draw to the screen.
   * @param nwLat north-west corner latitude.
   * @param nwLon north-west corner longitude.
   * @param seLat south-east corner latitude.
   * @param seLon south-east corner longitude.
   * @param graphicList starting graphic set (empty listed to be populated).
   * @return a graphic list containing graphics to be drawn.
   */
  public OMGraphicList get(double nwLat, double nwLon, double seLat, double seLon,
                           OMGraphicList graphicList)
  {
    // Loads once, on the first call. If createData throws, the flag stays false and the next call
    // tries again.
    if(!dataLoadedFlag)
    {
      if(Debug.debugging("csvlocation"))
      {
        Debug.output("SMBLocationHandler: Figuring out the locations and " +
                     "names (This is a one-time operation)");
      }
      quadtree = createData();
      dataLoadedFlag = true;
    }
    if(quadtree != null)
    {
      if(Debug.debugging("csvlocation"))
      {
        Debug.output("SMBLocationHandler|CSVLocationHandler.get() ul.lon = " +
                     nwLon + " lr.lon = " + seLon + " delta = " + (seLon - nwLon));
      }

      //get projection for scale:
      Projection projObj;

      // Check to see if the projection is set.
      LocationLayer layerObj;
      // Without a layer or projection the scale is unknown, so everything in the box is drawn
      // unfiltered.
      if( (layerObj=getLayer()) != null && (projObj=layerObj.getProjection()) != null)
      {
        final float projScaleVal = projObj.getScale();
        // With the defaults, a scale of 5,000,000 draws everything, 20,000,000 draws the filtered
        // set, and 40,000,000 draws nothing.
        if(projScaleVal < viewFilteredScale)
        {  //scale indicates that everything is to be drawn
          quadtree.get(nwLat,nwLon,seLat,seLon,graphicList);
        }
        else if(projScaleVal < viewNoneScale)
          {  //scale indicates some "filtering" of the draw list is needed
              // When symbol numbers vary, only locations with the highest number are kept.
              // Otherwise upper-case filtering applies if it is enabled and the names were mixed.
              // If neither applies, nothing is added in this band.
              if(mmi.maxSymbolNumberVal > mmi.minSymbolNumberVal)
              {  //multiple "Symbol Number" values found in file
                quadtree.get(nwLat,nwLon,seLat,seLon,graphicList);
                //remove the items with the low "Symbol Number" values:
                Iterator iter = graphicList.iteratorCopy();
                while(iter.hasNext())
                {
                  Object obj;
                  if((obj=iter.next()) instanceof GeneralLocation &&
                      ((GeneralLocation)obj).getSymbolNumber() <
                      mmi.maxSymbolNumberVal)
                  {
                    graphicList.remove(obj);
                  }
                }
              }
              else
                if(filterByUCNamesFlag && mmi.upperCaseFlag)
                {
                  quadtree.get(nwLat,nwLon,seLat,seLon,graphicList);
                  //remove the items without all-upper-case names
                  Iterator iter = graphicList.iteratorCopy();
                  while(iter.hasNext())
                  {
                    Object obj;
                    if((obj=iter.next()) instanceof GeneralLocation)
                    {  //object is a GeneralLocation
                      String nameStr = ((GeneralLocation)obj).getName();
                      if(nameStr==null ||
                          isAllUpperCase(nameStr)==false)
                      {  //name is blank or not all-upper-case
                        graphicList.remove(obj);
                      }
                    }
                  }
                }
          }
        //otherwise scale indicates that we don't want anything drawn
      }
      else
      {
          quadtree.get(nwLat, nwLon, seLat, seLon, graphicList);
      }
    }

    return graphicList;
  }

  /**
   * Returns the property information for the PropertyConsumer.
   * @param props Properties to place the property information into.
   * @return updated props object.
   */
  public Properties getProperties(Properties props)
  {
    props = super.getProperties(props);

    final String prefix = PropUtils.getScopedPropertyPrefix(this);
    // Negative scale values are not written out.
    if(viewFilteredScale >= 0)
    {
      props.put(prefix + viewFilteredScaleProperty,
              Integer.toString(viewFilteredScale));
    }
    if(viewNoneScale >= 0)
    {
      props.put(prefix + viewNoneScaleProperty,
              Integer.toString(viewNoneScale));
    }
    props.put(prefix + viewUpperCaseFilterProperty,
                        Boolean.valueOf(filterByUCNamesFlag).toString());
    locationMarkerObj.getProperties(prefix,props);
    return props;
  }

  /**
   * Returns the property information for the PropertyConsumer, with
   * descriptive information about the properties.  This can be used
   * for automatic completion Map for additional properties that may
   * be used by the PropertyConsumer.  The Key should be the property,
   * and the value should be the description of the property.
   * @param list Properties to place the information in.
   * @return updated list object.
   */
  public Properties getPropertyInfo(Properties list)
  {
    list = super.getPropertyInfo(list);
    list.put(viewFilteredScaleProperty,
             "Zoom scale above which a 'filtered' view of locations is presented.");
    list.put(viewNoneScaleProperty,
             "Zoom scale above which no locations are presented.");
    list.put(viewUpperCaseFilterProperty,
             "Enables a filtered view where only all-upper-case names are displayed.");
    locationMarkerObj.getPropertyInfo(list);
    return list;
  }


  /**
   * Initializes this object with the given properties.
   * @param prefix properties string prefix value.
   * @param properties application properties object.
   */
  public void setProperties(String prefix, Properties properties)
  {
    setShowNames(true);    //call here again for "order/caching" reasons
    //fix any backslashes in 'locationFile' property value:
    IstiModLayerSupport.fixFNamePropBackslashes("locationFile",prefix,properties);
    prefix = PropUtils.getScopedPropertyPrefix(prefix);

    //convert any old-style properties to new-style:
    for(int i=0; i<PROP_CONVERT_OLD.length; ++i)
    {                                               //for each property
      Object valObj;

      // An old name is always removed. Its value is moved to the new name only if the new name is
      // unset, so a new-style value wins. For example, prefix "a." turns "a.locationColor" into
      // "a.location.lineColor".
      String propName = prefix + PROP_CONVERT_OLD[i];
      if((valObj=properties.remove(propName)) != null)
      {  //property of this name was found in props object
        //get new prop name and put old prop value into new prop name
        //(if a new-style property is not already present)
        propName = prefix + PROP_CONVERT_NEW[i];
        if(properties.getProperty(propName) == null)
        {
          properties.setProperty(propName,valObj.toString());
        }
      }
    }

    // Must run after the conversion so the superclass sees new-style names. Negative indices it
    // leaves are replaced by the SMB defaults below.
    super.setProperties(prefix,properties);
    if(nameIndex < 0)   //we must make sure the nameIndex is defined
    {
      nameIndex = SMB_NAME_INDEX;
    }
    if(latIndex < 0)    //must make sure latIndex is defined
    {
      latIndex = SMB_LAT_INDEX;
    }
    if(lonIndex < 0)    //must make sure lonIndex is defined
    {
      lonIndex = SMB_LON_INDEX;
    }
    int val;
    // The -1 fallback marks a missing or negative value, which selects the static default.
    if((val=PropUtils.intFromProperties(properties,
            prefix + viewFilteredScaleProperty,-1)) >= 0)
    {
      viewFilteredScale = val;
    }
    else
    {
      viewFilteredScale = staticViewFilteredScale;
    }

    if((val=PropUtils.intFromProperties(properties,
            prefix + viewNoneScaleProperty,-1)) >= 0)
    {
      viewNoneScale = val;
    }
    else
    {
      viewNoneScale = staticViewNoneScale;
    }
    filterByUCNamesFlag = PropUtils.booleanFromProperties(
       properties,prefix + viewUpperCaseFilterProperty,
                                        staticFilterByUCNamesFlag);
    locationMarkerObj.setProperties(prefix,properties);
  }
}
