/*
 * Exercises ClientColorConfig on a CfgProperties configured like the client's. It stores changed
 * colors as text and loads that text into a fresh set, where a registered listener must react. It
 * also checks how the event-age hour color is derived, how an invalid value is reported, and that
 * reloading defaults reaches only settings left unchanged. store() turns the properties into the
 * text the assertions search.
 */
package com.fendalia.quakewatch.client.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendalia.util.BaseProperties;
import com.fendalia.util.CfgProperties;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/** The client's color settings stored, loaded back and reloaded from a defaults file. */
class UtilCoreColorConfigTest
{
  /** Settings set up as 'QWUtils.createCfgProperties()' does for the client. */
  private static CfgProperties clientProps()
  {
    final CfgProperties props = new CfgProperties();
    props.setEmptyStringDefaultFlag(true);
    props.setStoreEmptyStringsFlag(false);
    // Unknown names are ignored, which is why loading "unknownColor" later does not fail.
    props.setIgnoreUnknownPropertyNames(true);
    props.setErrorAddAlreadyExist(true);
    return props;
  }

  private static String store(CfgProperties props) throws Exception
  {
    final ByteArrayOutputStream outStm = new ByteArrayOutputStream();
    props.store(outStm,null,false,false,false);      //as ClientConfigManager saves them
    return outStm.toString(StandardCharsets.US_ASCII);
  }

  @Test
  void colorSettingsRoundTrip() throws Exception
  {
    final CfgProperties props = clientProps();
    final ClientColorConfig cfg = new ClientColorConfig(props);
    // Stored as #0a141e: 10, 20 and 30 are 0x0a, 0x14 and 0x1e.
    cfg.mapBackgroundColorProp.setValue(new Color(10,20,30));
    cfg.selectCubeColorSet(false);
    assertTrue(cfg.isCubeColorSetSelected(false));
    // Passing true keeps the 0x80 alpha, so the stored text carries it in front of the RGB digits.
    cfg.selectedSymbolColorProp.setValue(new Color(0x80112233,true));
    final String text = store(props);
    assertTrue(text.contains("mapBackgroundColor = #0a141e"), text);
    assertTrue(text.contains("selectedSymbolColor = #80112233"), text);
    // A setting still at its default is not written.
    assertFalse(text.contains("bannerBackgroundColor"), text);   //still at its default

    final CfgProperties props2 = clientProps();
    final ClientColorConfig cfg2 = new ClientColorConfig(props2);
    final JPanel panel = new JPanel();
    // The listener is registered before load, so loading the text must update the panel's
    // background.
    cfg2.setupBackgroundColor(panel,cfg2.mapBackgroundColorProp);
    assertTrue(props2.load(text), props2.getErrorMessage());
    assertEquals(new Color(10,20,30), panel.getBackground());   //listener called on load
    assertEquals(new Color(0x80112233,true), cfg2.selectedSymbolColorProp.colorValue());
    // Changing only the selected-symbol color leaves the cube color set selected as loaded and the
    // Simpson set unselected.
    cfg2.selectedSymbolColorProp.setValue(new Color(0xFF0000));
    assertTrue(cfg2.isCubeColorSetSelected(false));
    assertFalse(cfg2.isSimpsonColorSetSelected(false));
    // the hour color was stored, so it is kept even though colors 0 and 1 differ from it
    cfg2.eventAgeColorProps[0].setValue(Color.green);
    cfg2.eventAgeColorProps[1].setValue(Color.green);
    cfg2.setupEventAgeHourColorProp();
    assertEquals(new Color(0xffff00), cfg2.eventAgeHourColorProp.colorValue());
  }

  @Test
  void hourColorFollowsLoadedAgeColorsUnlessGiven()
  {
    final CfgProperties props = clientProps();
    final ClientColorConfig cfg = new ClientColorConfig(props);
    // eventAgeColor1 is loaded as red, and the unknown name is ignored, so load still returns
    // true.
    assertTrue(props.load("eventAgeColor1 = #ff0000\nunknownColor = #000000\n"));
    cfg.setupEventAgeHourColorProp();
    // With no hour color given, the hour color follows the loaded eventAgeColor1.
    assertEquals(Color.red, cfg.eventAgeHourColorProp.colorValue());
    assertTrue(props.load("eventAgeColor1 = #ffff00", true));   //defaults first: red, yellow
    cfg.setupEventAgeHourColorProp();
    // Once yellow is the loaded default for eventAgeColor1, the hour color goes back to
    // DEF_EVTAGE_HOUR_COLOR.
    assertEquals(ClientColorConfig.DEF_EVTAGE_HOUR_COLOR, cfg.eventAgeHourColorProp.colorValue());
    // "blue" is rejected, so load returns false and its error names the key. The following valid
    // line is still applied.
    assertFalse(props.load("mapBackgroundColor = blue\nlegendBackgroundColor = #00ff00"));
    assertTrue(props.getErrorMessage().contains("mapBackgroundColor"), props.getErrorMessage());
    assertEquals(Color.green, cfg.legendBackgroundColorProp.colorValue());
  }

  @Test
  void reloadedDefaultsReachOnlyUnchangedSettings() throws Exception
  {
    final CfgProperties props = clientProps();
    final ClientColorConfig cfg = new ClientColorConfig(props);
    cfg.mapBackgroundColorProp.setValue(Color.black);
    // The map background was changed to black, so the reloaded white default does not replace it.
    // The legend background is unchanged, so it takes the new green default.
    assertTrue(props.load(new ByteArrayInputStream(("mapBackgroundColor = #ffffff\n" +
                    "legendBackgroundColor = #00ff00\n").getBytes(StandardCharsets.UTF_8)),
                                     BaseProperties.LoadSettingsType.RELOAD_DEFAULT_VALUES));
    assertEquals(Color.black, cfg.mapBackgroundColorProp.colorValue());
    assertEquals(Color.green, cfg.legendBackgroundColorProp.colorValue());
    final String text = store(props);
    // The changed black is written, while green is omitted because it now equals the default.
    assertTrue(text.contains("mapBackgroundColor = #000000"), text);
    assertFalse(text.contains("legendBackgroundColor"), text);   //at the new default
  }
}
