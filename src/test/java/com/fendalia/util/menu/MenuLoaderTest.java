/*
 * Writes a small indented menu definition to a temp file, loads it through IstiMenuLoader into a
 * menu bar and a named popup, and clicks items to see what reaches the handler. The handler given
 * to the loader records each event as name/label/selected in the events list, in click order. It
 * also answers the starting state of check items. The same loader then hides and shows an item by
 * name, and it rejects two malformed definitions with IOException.
 */
package com.fendalia.util.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendalia.util.gui.IstiPopupMenu;

import java.awt.AWTEvent;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A menu definition becomes menus whose items report their names to the handler. */
class MenuLoaderTest
{
  private final List<String> events = new ArrayList<>();
  /**
   * The handler is shared by every load on this loader; isMenuItemSelected sets the starting state
   * of check items, so only showLegend starts checked.
   */
  private final IstiMenuLoader loader = new IstiMenuLoader(new IstiMenuHandler()
  {
    public boolean isMenuItemSelected(String menuItemStr, String labelStr)
    {
      return menuItemStr.equals("showLegend");
    }

    // sel is the check state after the click; plain items report false, as the assertions show.
    public void processMenuItemEvent(String menuItemStr, String labelStr, boolean sel, AWTEvent evtObj)
    {
      events.add(menuItemStr + "/" + labelStr + "/" + sel);
    }
  });

  @Test
  void definitionBuildsMenusAndItemsReportToHandler(@TempDir Path dir) throws IOException
  {
    final Path def = dir.resolve("menu.txt");
    // Indentation nests lines under the menu above them, and a line's second word is the item name
    // with the rest as its label; with no label the name is used, as showBanner shows.
    Files.writeString(def, String.join("\n",
        "# test menus",
        "menu File Program",
        "  item ConfigLoad Load Configuration...",
        "  separator",
        "  menu Map Map",
        "    check showLegend Show Legend",
        "    check showBanner",
        "  item Exit Exit",
        "menu Email E-mail",
        "  item TestMailServerConnection Test Mail Server",
        "popup EventPopup",
        "  item ShowProducts Show Products"));
    final JMenuBar bar = loader.loadMenuBar(def.toString());
    // Only the two top-level menu lines become bar menus; the popup is kept apart and fetched by
    // name.
    assertEquals(2, bar.getMenuCount());
    final JMenu file = bar.getMenu(0);
    assertEquals("Program", file.getText());
    assertEquals(4, file.getItemCount());          //item, separator, submenu, item
    final JMenu map = (JMenu)file.getItem(2);
    assertTrue(((JCheckBoxMenuItem)map.getItem(0)).isSelected());
    assertFalse(((JCheckBoxMenuItem)map.getItem(1)).isSelected());
    file.getItem(0).doClick();
    // Clicking showBanner toggles it from unchecked to checked, so its event reports true.
    map.getItem(1).doClick();
    file.getItem(3).doClick();
    assertEquals(List.of("ConfigLoad/Load Configuration.../false",
                         "showBanner/showBanner/true", "Exit/Exit/false"), events);

    // The popup defined last is looked up by its name and built as an IstiPopupMenu.
    final JPopupMenu popup = loader.getPopupMenu("EventPopup");
    assertInstanceOf(IstiPopupMenu.class, popup);
    ((JMenuItem)popup.getComponent(0)).doClick();
    assertEquals("ShowProducts/Show Products/false", events.get(3));

    final JMenuItem testItem = bar.getMenu(1).getItem(0);
    // Hiding by name reaches the item built from the definition, so the testItem reference already
    // held sees the change.
    loader.updateMenuItemShown("TestMailServerConnection", false);
    assertFalse(testItem.isVisible());
    loader.updateMenuItemShown("TestMailServerConnection", true);
    assertTrue(testItem.isVisible());

    // an item outside any menu, or an unknown kind, is an error
    Files.writeString(def, "item Exit Exit\n");
    // An item line before any menu has no menu to join.
    assertThrows(IOException.class, () -> loader.loadMenuBar(def.toString()));
    // radio is not one of the line kinds the loader accepts.
    Files.writeString(def, "menu File File\n  radio X X\n");
    assertThrows(IOException.class, () -> loader.loadMenuBar(def.toString()));
  }
}
