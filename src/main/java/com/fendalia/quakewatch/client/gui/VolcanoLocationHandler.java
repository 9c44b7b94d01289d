/*
 * Loads a volcano list from a configured file and shows each volcano as an icon chosen by its
 * color code, refreshing the markers while the owning layer is visible. The first get call creates
 * an empty quad tree and starts run, either once on a new thread or repeatedly on a daemon timer.
 * run reads the file off the Swing thread, then hands the list to updateData on the event thread.
 * updateData replaces only entries whose icon changed, adds missing ones, and asks the layer to
 * redraw when it created any. reloadData only drops the tree, so the next get makes a new one and
 * starts loading again.
 */
package com.fendalia.quakewatch.client.gui;

import com.bbn.openmap.Layer;
import com.bbn.openmap.dataAccess.shape.EsriIconPoint;
import com.bbn.openmap.layer.location.AbstractLocationHandler;
import com.bbn.openmap.layer.location.LocationHandler;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.util.PropUtils;
import com.bbn.openmap.util.quadtree.QuadTree;
import com.fendalia.omutil.GeneralLocation;
import com.fendalia.omutil.IstiLocationMarker;
import com.fendalia.quakewatch.client.utils.QWFileUtils;
import com.fendalia.quakewatch.common.UsgsVolcanoInfo;
import com.fendalia.quakewatch.common.UsgsVolcanoList;
import com.fendalia.quakewatch.logging.LoggerFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;

/***********************************************************************
 * Reads and creates graphic entities for volcano locations, with an
 * icon for each volcano's color code. The data is reloaded
 * periodically while the layer is visible.
 */

public class VolcanoLocationHandler extends AbstractLocationHandler
        implements LocationHandler, Runnable {
    /** The name and location of the file will be read from the property passed
     * in. */
    public static final String locationFileProperty = "locationFile";
    public static final String eastIsNegProperty = "eastIsNeg";
    public static final String updatePeriodProperty = "updatePeriod";
    private static final Logger logger = LoggerFactory.getLogger(VolcanoLocationHandler.class);
    /**
     * Shared by all instances, so each handler's timer thread gets a distinct number in its name.
     */
    private static int threadInitNumber;

    /**
     * Synchronized because handlers may be built on different threads, and the read-then-increment
     * must not hand out the same number twice.
     */
    private static synchronized int nextThreadNum() {
        return threadInitNumber++;
    }

    private QuadTree _quadtree = null;
    private Box box = null;
    private boolean eastIsNeg = false;

    private int horizOffsetVal = 4;
    /**
     * Caches icons by upper-cased color code. It is only touched from updateData, which runs on
     * the Swing event thread.
     */
    private final Map<String, ImageIcon> imageIcons = new HashMap<>();
    private final int justVal = 0;
    private String locationFile = null;
    private final IstiLocationMarker marker = new IstiLocationMarker();
    /**
     * A daemon timer, so pending refreshes never keep the program alive on their own.
     */
    private final Timer timer = new Timer("VolcanoLocationTimer-"
            + nextThreadNum(), true);
    /**
     * Defaults to 60000 ms (one minute). Zero or a negative value means the file is read only
     * once.
     */
    private long updatePeriod = 1000 * 60;

    private final int vAlignVal = 1;

    private int vertOffsetVal = 0;

    public VolcanoLocationHandler() {
    }

    /**
     * The method called by other objects, wanting the data represented by this
     * class to come up.
     *
     * @param nwLat
     *            upper left lat
     * @param nwLon
     *            upper left lon
     * @param seLat
     *            lower right lat
     * @param seLon
     *            lower right lon
     * @param graphicList
     *            the list to put the graphics into.
     * @return the list of geographic objects to return
     */
    public OMGraphicList get(double nwLat, double nwLon, double seLat,
            double seLon, OMGraphicList graphicList) {
        // The tree is read into a local variable so this call works on one tree even if reloadData
        // clears the field meanwhile.
        QuadTree qt = _quadtree;
        if (qt == null) {
            // The new tree starts empty, so the first draw shows nothing until run has loaded the
            // file and triggered a redraw.
            qt = getQuadTree();
            // run once
            if (updatePeriod <= 0) {
                Thread t = new Thread(this, "VolcanoLocationHandler");
                t.start();
            }
            else {
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        VolcanoLocationHandler.this.run();
                    }
                };

                // The first run starts with no delay, then repeats every updatePeriod ms.
                // getQuadTree has already stored the tree, so later get calls do not schedule this
                // again.
                timer.scheduleAtFixedRate(task, 0, updatePeriod);
            }
        }

        if (qt != null) {
            qt.get(nwLat, nwLon, seLat, seLon, graphicList);
        }

        return graphicList;
    }

    public Component getGUI() {
        if (box == null) {
            box = Box.createVerticalBox();
        }
        return box;
    }

    /**
     * Upper-casing makes "green" and "GREEN" share one cache entry and load "res/GREEN.png". An
     * icon is loaded once and then reused, which keeps the image reference comparison in
     * updateData meaningful.
     */
    private ImageIcon getImageIcon(String colorCode) {
        colorCode = colorCode.toUpperCase();
        ImageIcon imageIcon = imageIcons.get(colorCode);
        if (imageIcon == null) {
            imageIcon = QWFileUtils.loadImage("res/" + colorCode + ".png");
            imageIcons.put(colorCode, imageIcon);
        }
        return imageIcon;
    }

    public Properties getProperties(Properties props) {
        props = super.getProperties(props);

        String prefix = PropUtils.getScopedPropertyPrefix(this);
        props.put(prefix + "class", getClass().getName());
        if (locationFile != null) {
            props.put(prefix + locationFileProperty, locationFile);
        }
        if (eastIsNeg) {
            props.put(prefix + eastIsNegProperty,
                    Boolean.valueOf(eastIsNeg).toString());
        }
        // The update period is always written, unlike the east flag, which is written only when
        // true.
        props.put(prefix + updatePeriodProperty, Long.toString(updatePeriod));
        marker.getProperties(prefix, props);
        return props;
    }

    public Properties getPropertyInfo(Properties list) {
        list = super.getPropertyInfo(list);
        list.put(locationFileProperty,
                "URL of file containing location information.");
        list.put(eastIsNegProperty,
                "Flag to note that negative latitude are over the eastern hemisphere (true/false, false is default)");
        list.put(updatePeriodProperty, "update period in milliseconds");
        marker.getPropertyInfo(list);
        return list;
    }

    /**
     * Creates and stores an empty whole-globe tree when none exists. It is used both by get and by
     * updateData.
     */
    private QuadTree getQuadTree() {
        QuadTree qt = _quadtree;
        if (qt == null) {
            qt = new QuadTree(90, -180, -90, 180, 100, 50);
            _quadtree = qt;
        }
        return qt;
    }

    public void reloadData() {
        _quadtree = null;
    }

    /**
     * A timer tick reads the file only when the layer exists and is visible, so hidden layers cost
     * nothing. The update itself is passed to the event thread.
     */
    @Override
    public void run() {
        final Layer layer = getLayer();
        try {
            if (layer == null || !getLayer().isVisible()) {
                return;
            }
            if (locationFile == null) {
                return;
            }
            final UsgsVolcanoList list =
                    UsgsVolcanoList.readUsgsVolcanoList(locationFile);
            // An empty list is only logged. It is still passed on, so updateData simply changes
            // nothing.
            if (list.isEmpty()) {
                logger.info("VolcanoLocationHandler: Volcano list is empty");
            }
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // A redraw is requested only when updateData created at least one location.
                    if (updateData(list)) {
                        layer.actionPerformed(new ActionEvent(this,
                                ActionEvent.ACTION_PERFORMED, "redrawCmd"));
                    }
                }
            });
        }
        catch (Exception ex) {
            // The exception is caught here so it never leaves the TimerTask, which would otherwise
            // cancel the java.util.Timer and stop all later refreshes.
            ex.printStackTrace();
        }
    }

    /**
     * Set the properties for the DynamicHandler.
     * 
     * @param prefix
     *            the String prepended to the list of properties we're looking
     *            for.
     * @param properties
     *            properties resource object
     */
    public void setProperties(String prefix, Properties properties) {
        super.setProperties(prefix, properties);
        prefix = PropUtils.getScopedPropertyPrefix(prefix);

        locationFile = properties.getProperty(prefix + locationFileProperty);
        eastIsNeg =
                PropUtils.booleanFromProperties(properties, prefix
                        + eastIsNegProperty, false);
        // A missing key keeps the current period, so the one-minute default stays in force.
        updatePeriod =
                PropUtils.longFromProperties(properties, prefix
                        + updatePeriodProperty, updatePeriod);
        marker.setProperties(prefix, properties);
    }

    /**
     * Brings the tree in line with the list and returns true when any location was created.
     * Entries already in the tree that are missing from the list are left in place.
     */
    private boolean updateData(UsgsVolcanoList list) {
        boolean updated = false;
        QuadTree qt = getQuadTree();
        if (qt == null) {
            return updated;
        }
        for (UsgsVolcanoInfo info : list) {
            String colorCode = info.getColorCode();
            Color locationColor = Color.white;
            String name = info.getName();
            double lat = info.getLatitude();
            double lon = info.getLongitude();
            if (eastIsNeg) {
                lon = -lon;
            }
            GeneralLocation locObj = null;
            // Looks up the existing entry for this point. A different volcano found there is
            // treated as no match, because the names are compared next.
            Object obj = qt.get(lat, lon);
            if (obj instanceof GeneralLocation) {
                locObj = (GeneralLocation) obj;
                if (!locObj.getName().equals(name)) {
                    locObj = null;
                }
            }
            if (locObj != null) {
                // change icon if the colorCode has changed
                ImageIcon imageIcon = getImageIcon(colorCode);
                OMGraphic locationMarker = locObj.getLocationMarker();
                // Icons come from the cache, so the images are the same object unless the color
                // code changed. For example, going from "GREEN" to "ORANGE" removes the old entry
                // so it is rebuilt below.
                if (locationMarker instanceof EsriIconPoint) {
                    if (((EsriIconPoint) locationMarker).getImage() != imageIcon
                            .getImage()) {
                        // The handler link is detached before the entry leaves the tree.
                        locObj.setLocationHandler(null);
                        qt.remove(lat, lon, locObj);
                        locObj = null;
                    }
                }
            }
            if (locObj == null) {
                updated = true;
                ImageIcon imageIcon = getImageIcon(colorCode);
                OMGraphic locationMarker =
                        new EsriIconPoint(lat, lon, imageIcon);
                locObj =
                        new GeneralLocation(lat, lon, name, locationMarker,
                                justVal, vAlignVal);
                locObj.setShowName(false);
                locObj.setShowLocation(false);
                locObj.setLocationHandler(this);
                if (horizOffsetVal != 0 || vertOffsetVal != 0) {
                    locObj.setLabelOffsets(horizOffsetVal, vertOffsetVal);
                }
                // location outline is black; label line uses the
                // configured location color
                locObj.setLocationPaint(Color.black);
                locObj.getLabel().setLinePaint(getLocationColor());
                // The fill is always white, regardless of the color code, which shows only through
                // the icon.
                locObj.setLocationFillPaint(locationColor);
                locObj.setDetails(name + " is at lat: " + lat + ", lon: " + lon);
                qt.put(lat, lon, locObj);
            }
        }
        return updated;
    }
}
