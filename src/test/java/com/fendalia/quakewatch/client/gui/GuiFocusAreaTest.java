package com.fendalia.quakewatch.client.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A focus area polygon clicked on the map charts the two events inside it, and the chart
 * is saved as a PNG; a circle typed in charts the one event inside it.
 */
class GuiFocusAreaTest
{
  @Test
  void polygonAndCircleChartTheEventsInside(@TempDir Path dir) throws Exception
  {
    final String out = GuiProbe.run(dir, "", "hub", "wait list|ci10000001",
        "menu FocusArea", "button Focus Area|Polygon",
        "click 35,-119", "click 35,-117", "click 33.5,-117", "click 33.5,-119",
        "button Focus Area Polygon|OK", "wait chart|points", "button Focus Area|Save",
        "chooser area.png", "sleep 1000", "button Focus Area|Close", "wait windows|!Focus Area",
        "menu FocusArea", "button Focus Area|Circle", "type Focus Area Circle|37.8, -122.3, 50",
        "button Focus Area Circle|OK", "wait chart|points");
    assertTrue(out.contains("> wait chart|points\nchart 2 points\n> button Focus Area|Save"), out);
    assertTrue(out.endsWith("> wait chart|points\nchart 1 points\n"), out);
    final byte[] png = Files.readAllBytes(dir.resolve("area.png"));
    assertArrayEquals(new byte[] {(byte)0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
  }
}
