/*
 * Runs CfgSettingsDialog over a fake ProgramInformationInterface whose getProgramCfgProperties
 * returns two items, one in the Display group and one in Config. The fake records calls to
 * saveConfiguration and showSettingsHelp in calls and keeps the help parent component, so the test
 * can see what the dialog asked of the program. The dialog opens at the Config tab, Help is
 * pressed and the updateMinutes field is edited. OK must then commit the edit and fire the
 * listener that saves.
 */
package com.fendalia.util.propertyeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgProperties;
import com.fendalia.util.ProgramInformationInterface;
import com.fendalia.util.gui.IstiDialogUtil;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The program settings dialog opens at a group, commits an edit, and its Help opens the manual at the tab. */
class PropEditorSettingsDialogTest
{
  private final CfgProperties props = new CfgProperties();
  private final CfgPropItem nameProp = props.add("programName", "CISN Display").setGroupSelObj("Display");
  private final CfgPropItem minutesProp = props.add("updateMinutes", 5).setGroupSelObj("Config");
  private final List<String> calls = new ArrayList<>();
  /**
   * Set by the fake's showSettingsHelp, so the test can check that the inspector is passed as the
   * help parent.
   */
  private Component helpParent;

  private final ProgramInformationInterface progInfo = new ProgramInformationInterface()
  {
    public IstiDialogUtil getIstiDialogUtil() { return null; }
    public JFrame getProgramFrameObj() { return null; }
    public String getProgramName() { return "QWClient"; }
    public String getProgramVersion() { return "1"; }
    public void saveConfiguration(boolean force, boolean popup) { calls.add("save"); }
    public CfgProperties getProgramCfgProperties() { return props; }
    public void showSettingsHelp(Component parentComp, String topicStr)
    {
      helpParent = parentComp;
      calls.add("help " + topicStr);
    }
  };

  @Test
  void settingsDialogEditsProgramConfigAndShowsManualForTab() throws Exception
  {
    final CfgSettingsDialog dlg = new CfgSettingsDialog(progInfo);
    SwingUtilities.invokeAndWait(() -> {
      // The listener is added after the dialog is shown; it calls saveConfiguration on any change
      // event, and that call puts save into calls.
      dlg.showSettingsDialog("Config", false);
      dlg.getCfgPropertyInspector().addPropertyChangeListener(
                               e -> dlg.getProgramInformation().saveConfiguration(true, false));
    });
    final CfgPropertyInspector insp = dlg.getCfgPropertyInspector();
    assertEquals("Config", insp.getCurrentTabName());
    SwingUtilities.invokeAndWait(() -> {
      PropEditorUi.findButton(insp, "Help").doClick();
      // findAll walks every tab, so the programName field is at index 0 and updateMinutes at index
      // 1.
      PropEditorUi.findAll(insp, JTextField.class).get(1).setText("10");
      PropEditorUi.findButton(insp, "OK").doClick();
    });
    // The click order is Help then OK, so the help call comes first, with the tab name as its
    // topic.
    assertEquals(List.of("help Config", "save"), calls);
    assertSame(insp, helpParent);
    assertEquals(10, minutesProp.intValue());
    // The item that wasn't edited keeps its value.
    assertEquals("CISN Display", nameProp.stringValue());
  }
}
