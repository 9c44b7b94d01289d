package com.fendalia.quakewatch.client.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A setting changed in the Settings dialog is saved, and saved again to a file chosen with
 * Save Configuration As; Kiosk Mode hides the menus; Clear Data deletes the ShakeMaps and
 * restarts the client (still in kiosk mode); Load Configuration restarts it with the saved file.
 */
class GuiSettingsTest
{
  @Test
  void settingsConfigFilesKioskModeAndClearData(@TempDir Path dir) throws Exception
  {
    Files.createDirectories(dir.resolve("ShakeMaps/ci1"));
    Files.writeString(dir.resolve("ShakeMaps/ci1/shape.zip"), "x");
    final String out = GuiProbe.run(dir, "",
        "print frame", "menu Settings", "field Settings|Visual alarm minimum magnitude|3.5",
        "button Settings|OK", "sleep 1000", "menu ConfigSave", "chooser saved.xml", "sleep 1000",
        "menu KioskMode", "print menubar",
        "menu ClearData", "button Clear All Data|Yes", "button Clear All Data|Restart",
        "wait frame|#2", "print menubar",
        "menu ConfigLoad", "chooser saved.xml", "wait frame|#3", "print menubar");
    assertTrue(out.contains("> print menubar\nmenubar hidden\n"), out);
    assertTrue(out.contains("frame #2\n> print menubar\nmenubar hidden\n"), out);
    assertTrue(out.endsWith("frame #3\n> print menubar\nmenubar shown\n"), out);
    assertTrue(Files.readString(dir.resolve("saved.xml")).contains("visualAlarmMinMag = 3.5"));
    assertTrue(Files.readString(dir.resolve("conf/QWClientConfig.xml")).contains("visualAlarmMinMag = 3.5"));
    assertFalse(Files.exists(dir.resolve("ShakeMaps")));
  }
}
