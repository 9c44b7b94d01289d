/*
 * Builds a CfgProperties with items in three groups, one of them hidden, then shows the property
 * sheet over it and drives its OK, Cancel and Defaults buttons. show() creates and shows the
 * inspector on the event thread and hooks a listener that records change events; edt() runs a step
 * there and waits. The tests check three things. A value outside its validator range is refused
 * with an error dialog, and the items and sheet stay as they were. Cancel drops edits. Defaults
 * resets only the items of the selected tab.
 */
package com.fendalia.util.propertyeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgProperties;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Rules of the property sheet: rejected values, Cancel, Defaults for one tab. */
class PropEditorInspectorRulesTest
{
  private final CfgProperties props = new CfgProperties();
  /**
   * setValidator(1, 65535) bounds the port, so text outside that range is refused when OK is
   * pressed.
   */
  private final CfgPropItem portProp = props.add("port", 8080, null, "Server port").
                               setValidator(1, 65535).setGroupSelObj("Connection");
  private final CfgPropItem hostProp = props.add("host", "localhost").setGroupSelObj("Connection");
  private final CfgPropItem beepProp = props.add("beep", true).setGroupSelObj("Display");
  /**
   * The selector built with false keeps the Debug group out of the sheet, so debugLevel gets no
   * field.
   */
  private final CfgPropItem hiddenProp = props.add("debugLevel", 0).
                    setGroupSelObj(new CfgPropItem.ItemGroupSelector("Debug", false));
  private final List<String> events = new ArrayList<>();
  /**
   * Set by show(); JUnit makes a new test instance per test, so each test gets its own inspector
   * and items.
   */
  private CfgPropertyInspector insp;

  private void show() throws Exception
  {
    SwingUtilities.invokeAndWait(() -> {
      insp = new CfgPropertyInspector(props);
      insp.addPropertyChangeListener(e -> events.add(e.getPropertyName()));
      insp.showDialog(null, "settings", "Settings", false, false);
    });
  }

  private void edt(Runnable r) throws Exception
  {
    SwingUtilities.invokeAndWait(r);
  }

  @Test
  void rejectedValueKeepsSheetOpenAndCancelDiscards() throws Exception
  {
    show();
    final List<JTextField> fields = PropEditorUi.findAll(insp, JTextField.class);
    // Fields come in component order: port first, then host.
    assertEquals(2, fields.size());        //port and host; the Debug group is hidden
    edt(() -> fields.get(0).setText("99999"));
    // If the error dialog is modal, invokeAndWait would not return until it closed, so the click
    // is queued and the test thread stays free to find and close the dialog.
    SwingUtilities.invokeLater(() -> PropEditorUi.findButton(insp, "OK").doClick());
    final Dialog err = PropEditorUi.waitForDialog("Invalid Setting");
    edt(() -> PropEditorUi.findButton(err, "OK").doClick());
    // This empty task flushes the event queue, so the OK handler has finished before the checks.
    edt(() -> { });
    assertEquals(8080, portProp.intValue());
    assertTrue(events.isEmpty());
    assertTrue(insp.isShowing());
    edt(() -> {
      fields.get(1).setText("example.org");
      // Cancel closes the sheet without copying the field text into the items.
      PropEditorUi.findButton(insp, "Cancel").doClick();
    });
    assertFalse(insp.isShowing());
    assertEquals("localhost", hostProp.stringValue());
    // Reopening refills the same field objects from the items, so the discarded host text is gone.
    edt(() -> insp.showDialog());            //shown again with the item values
    assertEquals("8080", fields.get(0).getText());
    assertEquals("localhost", fields.get(1).getText());
    edt(() -> insp.closeDialog(false));
  }

  @Test
  void defaultsButtonResetsOnlyTheCurrentTab() throws Exception
  {
    // Item values in all three groups are moved off their defaults before the sheet is built.
    portProp.setValue(9000);
    beepProp.setValue(false);
    hiddenProp.setValue(4);
    show();
    edt(() -> {
      insp.setSelectedTabName("Connection");
      // Defaults acts on the Connection tab only: the port field goes back to 8080, while the beep
      // checkbox on the Display tab stays unchecked.
      PropEditorUi.findButton(insp, "Defaults").doClick();
    });
    assertEquals("8080", PropEditorUi.findAll(insp, JTextField.class).get(0).getText());
    assertFalse(PropEditorUi.findAll(insp, JCheckBox.class).get(0).isSelected());
    // After OK, hidden debugLevel keeps 4 and beep keeps false, so neither the other tab nor the
    // hidden group was reset.
    edt(() -> PropEditorUi.findButton(insp, "OK").doClick());
    assertEquals(List.of(CfgPropertyInspector.CHANGE_ALL_STR), events);
    assertEquals(8080, portProp.intValue());
    assertFalse(beepProp.booleanValue());
    assertEquals(4, hiddenProp.intValue());
  }
}
