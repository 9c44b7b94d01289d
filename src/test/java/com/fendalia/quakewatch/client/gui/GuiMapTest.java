package com.fendalia.quakewatch.client.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Zoom, pan and reset from the Map menu; centre on and drill down to the selected event;
 * layers added from gdata/ files (shapefile, SMB CSV, JSON lines) and from the remote layers
 * page (a zip package), one turned off from the Layers menu, one removed in the layers panel,
 * then the default layers restored.
 */
class GuiMapTest
{
  @Test
  void mapMenuLayersPanelAndAddedLayers(@TempDir Path dir) throws Exception
  {
    final String out = GuiProbe.run(dir, "", "hub", "wait list|ci10000002",
        "print map", "menu ZoomIn", "print map", "menu ZoomOut", "print view", "menu PanNorth", "print map",
        "print view", "menu PanEast", "print map", "menu ResetView", "print map",
        "select ci10000002", "menu CenterMapOnEvent", "print map", "menu DrillDownOnEvent", "print map",
        "menutext Add Layers...", "type Add Layer|gdata/square.shp", "button Add Layer|Add",
        "type Add Layer|gdata/places.csv", "button Add Layer|Add",
        "type Add Layer|gdata/fault.json", "button Add Layer|Add",
        "button Add Layer|Remote", "link Select Remote Layer|region.zip", "button Add Layer|Add",
        "wait layers|Region", "menutext Fault", "wait layers|Fault(off)",
        "menutext Edit Layers...", "button Layers|Places", "button Layers|Remove",
        "button Remove selected layer|Yes", "wait layers|!Places",
        "button Layers|Defaults", "button Confirm Defaults Restore|Yes", "wait layers|!Square");
    assertTrue(out.contains("> print map\nmap 37.3,-119.0 scale 10000000\n> menu ZoomIn\n> print map\n" +
        "map 37.3,-119.0 scale 5000000\n"), out);
    //a pan moves the centre half a view: to the top edge's middle (north), the right edge's middle (east)
    final Matcher view = Pattern.compile("> print view\nview north (\\S+) east \\S+\n> menu PanNorth\n" +
        "> print map\n\\S+ \\S+ scale 10000000\n> print view\nview north \\S+ east (\\S+)\n").matcher(out);
    assertTrue(view.find(), out);
    assertTrue(out.contains("> menu PanNorth\n> print map\nmap " + view.group(1) + " scale 10000000\n") &&
        out.contains("> menu PanEast\n> print map\nmap " + view.group(2) + " scale 10000000\n"), out);
    assertTrue(out.contains("> menu ResetView\n> print map\nmap 37.3,-119.0 scale 80000000\n"), out);
    assertTrue(out.contains("> menu CenterMapOnEvent\n> print map\nmap 34.3,-117.9 scale 80000000\n" +
        "> menu DrillDownOnEvent\n> print map\nmap 34.3,-117.9 scale 20000000\n"), out);
    assertTrue(out.contains("layers [Region, Fault, Places, Square, Earthquakes, Alarm Regions]\n"), out);
    assertTrue(out.contains("layers [Region, Fault(off), Places, Square, Earthquakes, Alarm Regions]\n"), out);
    assertTrue(out.contains("layers [Region, Fault(off), Square, Earthquakes, Alarm Regions]\n"), out);
    assertTrue(out.endsWith("layers [Earthquakes, Alarm Regions]\n"), out);
    assertTrue(Files.exists(dir.resolve("gdata/dl/region.zip")) && Files.exists(dir.resolve("gdata/region/region.shp")));
  }
}
