package com.fendalia.quakewatch.client.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Help items show the About dialog and the quick-help page, and launch the browser
 * command on the support address, helpful links, user guide (also the settings manual) and the
 * ShowURL: item's address.
 */
class GuiHelpTest
{
  @Test
  void helpItemsShowDialogsAndLaunchTheBrowser(@TempDir Path dir) throws Exception
  {
    final String out = GuiProbe.run(dir, "", "menu ShowAbout", "wait windows|About",
        "button About CISN Display|OK", "menu ContactSupport", "menu ShowHelpfulLinks",
        "menu ShowUserGuide", "menu ShowSettingsManual",
        "menu ShowURL:https://earthquake.usgs.gov/earthquakes/map/",
        "menu ShowFile:res/QuickHelp.html", "wait windows|Quick Help", "sleep 1000");
    assertTrue(out.contains("About CISN Display]"), out);
    assertTrue(out.contains("Quick Help]"), out);
    assertTrue(out.contains("BROWSE mailto:issues-inbound@support.example\n") &&
               out.contains("BROWSE https://downloads.example/client/helpful_links.html\n") &&
               out.contains("BROWSE https://earthquake.usgs.gov/earthquakes/map/\n"), out);
    final String guide = "BROWSE https://downloads.example/client/CISN_Display_Desktop_User_Guide.pdf\n";
    assertTrue(out.indexOf(guide) != out.lastIndexOf(guide), out);
  }
}
