// Stand-in for the map toolkit's com.bbn.openmap.layer.location.csv.CSVLocationHandler, written from this project's calls.
package com.bbn.openmap.layer.location.csv;

import com.bbn.openmap.layer.location.AbstractLocationHandler;
import com.bbn.openmap.layer.location.Location;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMRect;
import com.bbn.openmap.util.CSVTokenizer;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;
import com.bbn.openmap.util.quadtree.QuadTree;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Locations from a CSV file (property locationFile, a path or URL), one a line; the properties
 * latIndex, lonIndex and nameIndex give the columns (-1: not used), eastIsNeg flips longitudes.
 */
public class CSVLocationHandler extends AbstractLocationHandler {
  protected String locationFile;
  protected int latIndex = -1, lonIndex = -1, nameIndex = -1;
  protected boolean eastIsNeg;
  protected QuadTree quadtree;

  @Override
  public void setProperties(String prefix, Properties props) {
    super.setProperties(prefix, props);
    String p = PropUtils.getScopedPropertyPrefix(prefix);
    locationFile = props.getProperty(p + "locationFile");
    latIndex = PropUtils.intFromProperties(props, p + "latIndex", -1);
    lonIndex = PropUtils.intFromProperties(props, p + "lonIndex", -1);
    nameIndex = PropUtils.intFromProperties(props, p + "nameIndex", -1);
    eastIsNeg = PropUtils.booleanFromProperties(props, p + "eastIsNeg", false);
  }

  @Override
  public Properties getProperties(Properties props) {
    props = super.getProperties(props);
    String p = PropUtils.getScopedPropertyPrefix(this);
    if (locationFile != null) props.setProperty(p + "locationFile", locationFile);
    props.setProperty(p + "latIndex", Integer.toString(latIndex));
    props.setProperty(p + "lonIndex", Integer.toString(lonIndex));
    props.setProperty(p + "nameIndex", Integer.toString(nameIndex));
    props.setProperty(p + "eastIsNeg", Boolean.toString(eastIsNeg));
    return props;
  }

  @Override
  public Properties getPropertyInfo(Properties list) {
    list = super.getPropertyInfo(list);
    list.setProperty("locationFile", "Path or URL of the CSV file.");
    list.setProperty("latIndex", "Column of the latitude.");
    list.setProperty("lonIndex", "Column of the longitude.");
    list.setProperty("nameIndex", "Column of the name.");
    list.setProperty("eastIsNeg", "Negative longitudes are east.");
    return list;
  }

  /** Reads the file into a tree of locations (each a small square marker). */
  protected QuadTree createData() {
    QuadTree qt = new QuadTree(90, -180, -90, 180, 100, 50);
    if (locationFile == null || latIndex < 0 || lonIndex < 0) return qt;
    try (InputStream in = locationFile.contains("://") ? new URL(locationFile).openStream() : new FileInputStream(locationFile)) {
      CSVTokenizer t = new CSVTokenizer(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)), true);
      List<String> fields = new ArrayList<>();
      for (Object tok = t.token(); !t.isEOF(tok); tok = t.token()) {
        if (!t.isNewline(tok)) {
          fields.add(tok.toString().trim());
          continue;
        }
        try {
          double lat = Double.parseDouble(fields.get(latIndex)), lon = Double.parseDouble(fields.get(lonIndex));
          if (eastIsNeg) lon = -lon;
          String name = nameIndex >= 0 && nameIndex < fields.size() ? fields.get(nameIndex) : "";
          Location loc = new Location(lat, lon, name, new OMRect(lat, lon, -2, -2, 2, 2));
          loc.setShowLocation(false);
          loc.setShowName(false);
          loc.setLocationHandler(this);
          loc.setLocationPaint(getLocationColor());
          loc.getLabel().setLinePaint(getNameColor());
          qt.put(lat, lon, loc);
        } catch (RuntimeException e) {
          Debug.message("csvlocation", "CSVLocationHandler: skipping line " + fields);
        }
        fields.clear();
      }
    } catch (Exception e) {
      Debug.error("CSVLocationHandler: cannot read " + locationFile + ": " + e);
    }
    return qt;
  }

  @Override
  public OMGraphicList get(double nwLat, double nwLon, double seLat, double seLon, OMGraphicList list) {
    if (quadtree == null) quadtree = createData();
    if (quadtree != null) quadtree.get(nwLat, nwLon, seLat, seLon, list);
    return list;
  }

  @Override
  public void reloadData() { quadtree = createData(); }

  /**
   * This stub returns no controls, where the toolkit's handler returns a panel with switches for
   * showing locations and names and a button to reload the data.
   */
  @Override
  public Component getGUI() { return null; }
}
