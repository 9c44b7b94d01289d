package com.fendalia.quakewatch.client.gui;

import com.bbn.openmap.Layer;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.omGraphics.OMCircle;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.proj.Length;
import com.bbn.openmap.proj.Projection;
import com.fendalia.util.ModIterator;
import com.fendalia.util.gis.IstiRegion;
import com.fendalia.util.gis.IstiRegionMgrIntf;

import java.awt.Graphics;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Class QWRegionLayer defines a layer (i.e., a redraw-able map item)
 * that displays earthquake vulnerability regions on the QuakeWatch
 * map display.
 */
public class QWRegionLayer extends Layer implements IstiRegionMgrIntf
{
  /** Property name for regions. */
  public static final String RegionsProperty = "regions";

  /** Serialization ID value. */
  private static final long serialVersionUID = 1L;

  /** Distance units. */
  private static final int units = 0;

  /** List of all regions. */
  private List allRegionObjsList = null;

  /** Regions from config file. */
  private IstiRegion [] globalRegionObjsArray = null;
  /** OpenMap graphics list used to manage the collection of graphics
   * objects displayed by this layer/class. */
  private final OMGraphicList graphicsListObj = new OMGraphicList();

  /** Hashtable containing entries for each recipient having at least one
   * ProductFilter with at least one special region entry defined. */
  private Hashtable recipientRegionObjsTable = null;

  /** String containing the text representation of the earthquake vulnerability regions
   * for which data is to be displayed. */
  private String regionsTextValueStr = "";

  /**
   * Checks if the given name is not valid for the given region object. If it is not
   * valid a new name is returned otherwise the name is returned unchanged
   * @param baseNameStr The base name to start with if a name needs to be generated
   * @return the base name or a generated name if the base name was not acceptable.
   */
  public String checkGenerateRegionName(String baseNameStr)
  {
    // A null base name is treated as empty, so the generated name is then only the numeric suffix,
    // such as "1".
    if(baseNameStr == null)
      baseNameStr = "";

    List regionNamesList = getAllRegionNamesList();
    int regionNamesCount;
    String checkNameStr;
    // A suffix is always appended, even when the bare base name is unused. Names compare ignoring
    // case, so with "Region1" and "region2" present, "Region" yields "Region3".
    if((regionNamesCount=regionNamesList.size()) > 0)
    {
      int suffixVal = 1;
      boolean matchFlag;
      while(true)
      {
        checkNameStr = baseNameStr + suffixVal;
        matchFlag = false;
        for(int i=0; i<regionNamesCount; ++i)
        {
          Object obj;
          // Entries that are not strings, such as a null region name, never count as a match.
          if((obj=regionNamesList.get(i)) instanceof String)
          {
            if(checkNameStr.equalsIgnoreCase((String)obj))
            {
              matchFlag = true;
              break;
            }
          }
        }

        // Only suffixes 1 through 999 are tried. The loop ends on the first candidate that matches
        // no name, or after candidate 999.
        if(matchFlag && ++suffixVal <= 999)
          continue;
        break;
      }
    }
    else
      checkNameStr = baseNameStr + "1";

    return checkNameStr;
  }

  /** Computes the graphic representations for the current region and 
   * stores them so that they don't have to be recomputed for every repaint. */
  private void computeLayer()
  {
    // With no projection yet, the graphics cannot be projected. They are generated later, when
    // projectionChanged supplies one.
    if(getProjection() != null)
    {
      generateGraphics();
    }
  }

  /** Generates the graphics using the current OpenMap projection. */
  private void generateGraphics()
  {
    // Uses the same lock as paint, so rendering never walks the list while it is being projected.
    synchronized(graphicsListObj)
    {
      graphicsListObj.generate(getProjection()); // setup each graphic for current projection
    }
    repaint();
  }

  /** Generate graphics for regions by first converting to graphical objects
   * then generating the graphics. */
  protected void generateGraphicsFromText()
  {
    // The graphics list is rebuilt from scratch on every change to the main text or the auxiliary
    // regions.
    graphicsListObj.clear();
    // parse the region text into objects
    globalRegionObjsArray = regionsTextValueStr!=null &&
                 regionsTextValueStr.length()>0 ?
                 IstiRegion.parseRegions(regionsTextValueStr) :
                 new IstiRegion[0];

    // our list of all regions, first add the parsed main regions
    allRegionObjsList = new Vector(Arrays.asList(globalRegionObjsArray));

    // add any additional regions
    if (recipientRegionObjsTable != null &&
          recipientRegionObjsTable.size() > 0)
    {
      // Iterates under the table's own lock, the same object that put and remove lock on, so the
      // entry set cannot change mid-walk.
      synchronized(recipientRegionObjsTable)
      {
        final Iterator iterObj = recipientRegionObjsTable.entrySet().iterator();
        while(iterObj.hasNext())
        {
          Object obj;
          Map.Entry mapEntryObj = (Map.Entry)iterObj.next();
          // Entries whose value is not an IstiRegion array are skipped.
          if((obj=mapEntryObj.getValue()) instanceof IstiRegion[])
          {
            final IstiRegion [] regionArr = (IstiRegion[])obj;
            for (int i = 0; i < regionArr.length; i++)
            {
              allRegionObjsList.add(regionArr[i]);
            }
          }
        }
      }
    }

    // generate graphics objects for all regions
    int numRegions = allRegionObjsList.size();
    // Only polygons and circles are drawn. Other region types stay in the list, and so in the name
    // lists, but get no graphic.
    for(int i=0; i<numRegions; ++i)
    {
      OMGraphic graphic;
      final IstiRegion regionObj = (IstiRegion)allRegionObjsList.get(i);
      if (regionObj instanceof IstiRegion.Polygon)
      {
        final IstiRegion.Polygon poly = (IstiRegion.Polygon)regionObj;
        final double [] coords = poly.getLatLonPoints();
        final int coordsLength = coords.length;
        // NOTE: we must generate closed polys!!!
        final double [] llPoints = new double[coordsLength+2];
        int j;
        for(j=0; j<coordsLength; ++j)
        {
          llPoints[j] = coords[j];
        }
        // Repeats the first lat/lon pair at the end to close the ring. For example, three vertices
        // (6 values) become 8 values, with the last pair equal to the first.
        llPoints[j] = llPoints[0];
        llPoints[j+1] = llPoints[1];
        graphic = new OMPoly(llPoints,0,1);
      }
      else if (regionObj instanceof IstiRegion.Circle)
      {
        final IstiRegion.Circle circle  = (IstiRegion.Circle)regionObj;
        final float lat = (float)circle.getLat();
        final float lon = (float)circle.getLon();
        final float radius = (float)circle.getRadius();
        // The radius is narrowed to float and taken as meters.
        graphic = new OMCircle(lat,lon,radius,Length.METER);
      }
      else
      {
        graphic = null;
      }

      if (graphic != null)
      {
        graphicsListObj.add(graphic);
      }
    }

    // generateGraphics already repaints; this repaints a second time.
    generateGraphics();
    repaint();
  }

  /**
   * Get list of all region names
   * @return the list of all the region names
   */
  public List getAllRegionNamesList() {
    final ModIterator iterObj = new ModIterator(allRegionObjsList);
    final Vector regionNamesList = new Vector();
    while(iterObj.hasNext())
    {
      Object obj;
      if((obj=iterObj.next()) instanceof IstiRegion)
      {
        regionNamesList.add(((IstiRegion)obj).getName());
      }
    }
    return regionNamesList;
  }

  /**
   * @return the number of regions in the regions list
   */
  public int getAllRegionsCount()
  {
    // Returns zero before any regions have been parsed.
    return (allRegionObjsList!=null) ? allRegionObjsList.size() : 0;
  }

  /**
   * Gets a region strings list for the given regions collection objects
   * @return the a Vector of region string values
   */
  public Vector getAllRegionStrsList()
  {
    final ModIterator iterObj = new ModIterator(allRegionObjsList);
    final Vector regionStrsList = new Vector();
    while(iterObj.hasNext())
    {
      Object obj;
      if((obj=iterObj.next()) instanceof IstiRegion)
      {
        regionStrsList.add(((IstiRegion)obj).getRegionTextValueStr());
      }
    }
    return regionStrsList;
  }

  /**
   * Get the main regions as an IstiRegion array
   * @return the main regions as an IstiRegion array
   */
  public IstiRegion[] getMainRegionObjs()
  {
    // Null until setMainRegionsStr or updateAuxRegionsEntry has first rebuilt the regions.
    return globalRegionObjsArray;
  }

  /**
   * Get the main regions as a string
   * @return the main regions as a string
   */
  public String getMainRegionsStr() {
    return regionsTextValueStr;
  }

  /**
   * Responsible for rendering the graphics for this layer into the
   * graphics context <code>g</code>.
   * @param g Graphics context in which to draw.
   */
  public void paint(Graphics g)
  {
    synchronized(graphicsListObj)
    {
      graphicsListObj.render(g);
    }
  }

  /**
   * Takes a com.bbn.openmap.event.ProjectionEvent for the layer to
   * update it's state after a Projection has been changed.
   * @param e ProjectionEvent
   */
  public void projectionChanged( ProjectionEvent e )
  {
    Projection newP = setProjection(e);
    // With no new projection, the existing graphics are kept and only repainted.
    if(newP == null)
    {
      repaint();
      return;
    }
    computeLayer();
  }

  /** The RenderingHelper method used for printing.
    * @param proj The OpenMap Projection to print the map at.
    * @param g The Graphics context for plotting. */
  public void renderDataForProjection( Projection proj, Graphics g )
  {
    if (proj != null)
    {
      // Regenerates only when the print projection differs, and stores a clone of it, not the
      // caller's object.
      if ( !proj.equals( getProjection())) {
        setProjection(proj.makeClone());
        generateGraphics();
      }
      paint(g);
    }
  }

  /** Sets the text representation of the earthquake vulnerability regions
   * for which data is to be displayed.
   * @param regionsStr the text representation of the earthquake vulnerability regions
   * for which data is to be displayed.
   */
  public void setMainRegionsStr(String regionsStr)
  {
    // Null becomes empty, which parses to no main regions. Auxiliary regions are still shown.
    regionsTextValueStr=(regionsStr!=null)?regionsStr.trim():"";
    generateGraphicsFromText();
  }

  /**
   * Update the additional regions which are for a specific server/config object
   * which are used for display as well (but not editing).
   * @param keyObj the key for the request or null
   * @param regionsArr array with the regions or null
   */
  public void updateAuxRegionsEntry(final Object keyObj,
                                    final IstiRegion[] regionsArr)
  {
    // A null or empty array removes the entry for keyObj instead of storing it. Hashtable rejects
    // a null key, so keyObj must be non-null when regions are given.
    if(regionsArr!=null && regionsArr.length>0)   //if region object given then
    {     //make sure that regions table allocated
      if(recipientRegionObjsTable == null)
        recipientRegionObjsTable = new Hashtable();
           //add/update regions entry
      recipientRegionObjsTable.put(keyObj,regionsArr);
    }
    else
    {     //no region objects given; remove regions entry
      // Nothing was removed, so no redraw is needed.
      if(recipientRegionObjsTable == null ||
                   recipientRegionObjsTable.remove(keyObj) == null)
        return;     //if no regions in table then leave
    }
         //regions have been updated; generate new graphics
    generateGraphicsFromText();
  }
}
