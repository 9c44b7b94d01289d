/*
 * Turns a ShakeMap station list file into triangle map markers and serves the ones inside a
 * lat/lon box to an OpenMap location layer. setProperties must run first to supply the file
 * location, the east-is-negative flag and the marker settings. The first get call then builds a
 * whole-globe quad tree through createData and reuses it until reloadData rebuilds it.
 * getProperties writes back the same keys that setProperties reads, so saved properties recreate
 * an equivalent handler.
 */
package com.fendalia.quakewatch.client.gui;

import com.bbn.openmap.layer.location.AbstractLocationHandler;
import com.bbn.openmap.layer.location.LocationHandler;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;
import com.bbn.openmap.util.quadtree.QuadTree;
import com.fendalia.omutil.GeneralLocation;
import com.fendalia.omutil.IstiLocationMarker;
import com.fendalia.quakewatch.common.UsgsStationInfo;
import com.fendalia.quakewatch.common.UsgsStationList;

import java.awt.Component;
import java.util.Properties;

import javax.swing.Box;

/***********************************************************************
 * Reads and creates graphic entities for ShakeMap station locations.
 * The stations are kept in a quad tree that is built on first use.
 */
public class ShakeMapStationsHandler extends AbstractLocationHandler
                                                implements LocationHandler
{
    /** The name and location of the file will be read from the property passed in. */
    public static final String locationFileProperty = "locationFile";
    /**
     * Name of the file that contains station locations in JSON format.
     */
    public static final String SHAKEMAP_STATIONLIST_FILE = "stationlist.json";

    /**
     * Created lazily by getGUI and returned empty, so the handler adds no controls of its own.
     */
    private Box box = null;

    /**
     * Holds every station built by createData. It stays null until the first successful get or
     * reloadData.
     */
    protected QuadTree quadtree = null;
    
    /**
     * One marker factory shared by all stations. Its settings come from setProperties, and every
     * station graphic is made from it.
     */
    protected final IstiLocationMarker marker;
    
    /**
     * When true, each longitude read from the file has its sign flipped before use. For example,
     * 120 is stored as -120.
     */
    protected boolean eastIsNeg = false;

    /**
     * Taken unchanged from the locationFile property. A missing property leaves it null, and the
     * next build then fails.
     */
    protected String locationFile = null;

    public static final String eastIsNegProperty = "eastIsNeg";

    /**
     * Every station is drawn as a triangle unless marker properties set later override the type.
     */
    public ShakeMapStationsHandler() {
        super();
        marker = new IstiLocationMarker();
        marker.setMarkerType("Triangle");
    }

    /**
     * Reads the station list and wraps each station in a GeneralLocation keyed by its lat/lon in a
     * new tree that covers -90..90 latitude and -180..180 longitude. It throws a RuntimeException
     * rather than returning an empty tree when the file is unset, unreadable or has no stations.
     */
    protected QuadTree createData() {
        QuadTree qt;
        qt = new QuadTree(90, -180, -90, 180, 100, 50);

        if (locationFile != null) {
            UsgsStationList stationList = UsgsStationList.readUsgsStationList(locationFile);
            // A null list and an empty list are treated alike, so a bad file can never produce an
            // empty layer.
            if ((stationList == null) || stationList.isEmpty()) {
                throw new RuntimeException("No stations in ShakeMap stations location file \"" + locationFile + "\"");
            }
            GeneralLocation locObj = null;
            String name;
            double lat;
            double lon;
            for (UsgsStationInfo stationInfo: stationList) {
                lat = stationInfo.getLatitude();
                lon = stationInfo.getLongitude();
                name = stationInfo.getName();
                // The flip happens before the marker and the tree key are made, so display,
                // details and lookup all use the same adjusted longitude.
                if(eastIsNeg){//west or east
                  lon = -lon;
               }
               // With these constants the label offset is 4 horizontally and 0 vertically, so the
               // offset check below always passes.
               int justVal = 0;
               int vAlignVal = 1;
               int horizOffsetVal = 4;
               int vertOffsetVal = 0;
               // Underscores become spaces only in the displayed name, so "ABC_01" shows as "ABC
               // 01" while the details text keeps "ABC_01".
               locObj = new GeneralLocation(lat, lon, name.replace('_',' '),
                                    marker.createMarkerGraphic(lat, lon),
                                    justVal, vAlignVal);
               // Names and location text start hidden, so only the triangle is drawn until the
               // layer turns labels on.
               locObj.setShowName(false);
               locObj.setShowLocation(false);
               locObj.setLocationHandler(this);
               if (horizOffsetVal != 0 || vertOffsetVal != 0) {
                  locObj.setLabelOffsets(horizOffsetVal, vertOffsetVal);
               }
               // set the color from the property values
               locObj.setLocationPaint(getLocationColor());
               // The outline and the fill both take the configured location color, while the label
               // line takes the name color.
               locObj.getLabel().setLinePaint(getNameColor());
               locObj.setLocationFillPaint(getLocationColor());
               locObj.setDetails(name + " is at lat: " + lat +
                                                   ", lon: " + lon);
               if(isDebug()){
                  Debug.output(
                      "ShakeMapStationsHandler.createData(): adding " +
                      locObj.getDetails());
               }
               // Stations that share the exact same lat/lon are all inserted, and each one becomes
               // its own entry.
               qt.put(lat, lon, locObj);
            }
        }
        else {
            // This branch is reached only when locationFile is null.
            throw new RuntimeException("ShakeMap stations location file not found:\n" + locationFile);
        }

        return qt;
    }

    /**
     * The method called by other objects, wanting the data
     * represented by this class to come up.
     * @param nwLat upper left lat
     * @param nwLon upper left lon
     * @param seLat lower right lat
     * @param seLon lower right lon
     * @param graphicList the list to put the graphics into.
     * @return the list of geographic objects to return
     */
    public OMGraphicList get(double nwLat, double nwLon, double seLat,
                             double seLon, OMGraphicList graphicList) {
        // The tree is built on demand. If createData throws, the exception reaches the caller and
        // the field stays null, so the next get tries again.
        if (quadtree == null) {
            if (isDebug()) {
                Debug.output(
                    "ShakeMapStationsHandler.get(): Figuring out the locations and names! (This is a one-time operation!)");
            }
            quadtree = createData();
        }

        if (quadtree != null) {
            if (isDebug()) {
                Debug.output("ShakeMapStationsHandler.get(): ul.lon = " +
                             nwLon + " lr.lon = " + seLon +
                             " delta = " + (seLon - nwLon));
            }
            // Appends the stations in the box to the caller's list instead of replacing its
            // contents.
            quadtree.get(nwLat, nwLon, seLat, seLon, graphicList);
        }

        // Debug output lists each returned graphic, or reports the layer's total when the box held
        // nothing.
        if(isDebug()){
            int graphicListSize = graphicList.size();
           if (graphicListSize > 0) {
              Debug.output(
                 "\nShakeMapStationsHandler.get(): graphic list contains "
                   + graphicListSize + " entries:");
                 for (int i = 0; i < graphicListSize; i++) {
                    Debug.output(graphicList.get(i).toString());
            }
            }
            else{
              Debug.output(
                "\nShakeMapStationsHandler.get(): graphic list is empty!");
              // Queries the whole globe into the same list, so the count below is the total number
              // of stations.
              quadtree.get(90, -180, -90, 180, graphicList);
              Debug.output(
                    "ShakeMapStationsHandler.get(): layer has " +
                    graphicList.size() + " total entries");
           }
        }
        return graphicList;
    }

    /**
     * The same empty box is returned on every call.
     */
    public Component getGUI() {
        if (box == null) {
            box = Box.createVerticalBox();
        }
        return box;
    }
    
    /**
     * Writes the class name and any set file, flag and marker keys under this handler's scoped
     * prefix.
     */
    public Properties getProperties(Properties props) {
        props = super.getProperties(props);

        String prefix = PropUtils.getScopedPropertyPrefix(this);
        props.put(prefix + "class",
                  getClass().getName());
        if (locationFile != null) {
            props.put(prefix + locationFileProperty, locationFile);
        }
        // The flag is written only when true, because setProperties treats a missing key as false.
        if(eastIsNeg){
           props.put(prefix + eastIsNegProperty,
                     Boolean.valueOf(eastIsNeg).toString());
        }
        marker.getProperties(prefix, props);
        return props;
   }
    
    /**
     * Describes keys by their bare names, without the prefix used in getProperties.
     */
    public Properties getPropertyInfo(Properties list) {
       list = super.getPropertyInfo(list);
       list.put(locationFileProperty, "URL of file containing location information.");
       list.put(eastIsNegProperty, "Flag to note that negative latitude are over the eastern hemisphere (true/false, false is default)");
       marker.getPropertyInfo(list);
       return list;
   }
    
    /**
     * Debug output is controlled by the "ShakeMapStationsHandler" debug token.
     */
    protected boolean isDebug() {
        return Debug.debugging("ShakeMapStationsHandler");
    }

   /**
    * Rebuilds right away from the current properties. If the build throws, the previous tree is
    * kept.
    */
   public void reloadData() {
        quadtree = createData();
   }
    
    /**
     * Applying properties does not rebuild an existing tree, so a new file or flag takes effect
     * only after reloadData.
     */
    public void setProperties(String prefix, Properties properties) {
        super.setProperties(prefix, properties);
        prefix = PropUtils.getScopedPropertyPrefix(prefix);

        // The prefix has already been scoped, so keys are read as prefix plus the bare name.
        locationFile = properties.getProperty(prefix + locationFileProperty);
        eastIsNeg = PropUtils.booleanFromProperties( properties, 
               prefix+eastIsNegProperty, false);
        marker.setProperties(prefix, properties);
    }

}
