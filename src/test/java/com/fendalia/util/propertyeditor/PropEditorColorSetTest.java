/*
 * Opens the settings sheet over a CfgProperties holding the client color items, switches to the
 * Event Colors tab and clicks the CUBE color-set editor. Each color-set and color item carries its
 * PropertyEditor as the auxiliary object. The test reads the editors' values to see what the sheet
 * shows and the items' values to see what is committed. Only OK copies editor values into the
 * items and fires one change-all event, and storing the properties then shows the new color in
 * hex.
 */
package com.fendalia.util.propertyeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendalia.quakewatch.client.utils.ClientColorConfig;
import com.fendalia.util.CfgProperties;

import java.awt.Color;
import java.beans.PropertyEditor;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The settings sheet over the client's color config: choosing the CUBE color set, then OK. */
class PropEditorColorSetTest
{
  @Test
  void cubeColorSetChosenInSheetIsCommittedOnOk() throws Exception
  {
    final CfgProperties props = new CfgProperties();
    final ClientColorConfig colors = new ClientColorConfig(props);
    final List<String> events = new ArrayList<>();
    // A one-element array lets the lambda run on the event thread hand the inspector back to the
    // test thread.
    final CfgPropertyInspector[] insp = new CfgPropertyInspector[1];
    // The sheet is built and shown on the event dispatch thread; invokeAndWait returns only after
    // showDialog has run, so the lookups below find it.
    SwingUtilities.invokeAndWait(() -> {
      insp[0] = new CfgPropertyInspector(props);
      insp[0].addPropertyChangeListener(e -> events.add(e.getPropertyName()));
      insp[0].setSelectedTabName("Event Colors");
      insp[0].showDialog(null, "settings", "Settings", false, false);
    });
    final PropertyEditor cube = (PropertyEditor)colors.cubeColorsProp.getAuxiliaryObj();
    final PropertyEditor simpson = (PropertyEditor)colors.simpsonColorsProp.getAuxiliaryObj();
    final PropertyEditor age2 = (PropertyEditor)colors.eventAgeColorProps[2].getAuxiliaryObj();
    assertEquals("Event Colors", insp[0].getCurrentTabName());
    assertEquals(Boolean.TRUE, simpson.getValue());      //defaults are the Simpson set
    SwingUtilities.invokeAndWait(() -> ((AbstractButton)cube.getCustomEditor()).doClick());
    //the set is applied to the color editors only; the items wait for OK:
    assertEquals(new Color(100, 200, 0), age2.getValue());
    assertEquals(Boolean.TRUE, cube.getValue());
    assertEquals(Boolean.FALSE, simpson.getValue());
    // The item still holds yellow, its value before the set was chosen, and no change event has
    // fired yet.
    assertEquals(Color.yellow, colors.eventAgeColorProps[2].colorValue());
    assertTrue(events.isEmpty());
    // OK commits all the editors at once and sends a single CHANGE_ALL_STR event, not one per
    // item.
    SwingUtilities.invokeAndWait(() -> PropEditorUi.findButton(insp[0], "OK").doClick());
    assertEquals(List.of(CfgPropertyInspector.CHANGE_ALL_STR), events);
    assertEquals(new Color(100, 200, 0), colors.eventAgeColorProps[2].colorValue());
    assertTrue(colors.cubeColorsProp.booleanValue());
    assertFalse(colors.simpsonColorsProp.booleanValue());
    assertFalse(insp[0].isShowing());
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    props.store(out, null, false, false, false);
    // Color(100, 200, 0) is written as #64c800, because 100 is 0x64, 200 is 0xc8 and 0 is 0x00;
    // the stored text is the failure message.
    assertTrue(out.toString().contains("eventAgeColor2 = #64c800"), out.toString());
  }
}
