package com.fendalia.util.propertyeditor;

import com.fendalia.util.ProgramInformationInterface;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Class CfgSettingsDialog manages the program settings dialog:  a
 * CfgPropertyInspector over the program's configuration properties,
 * shown as a non-modal dialog, whose 'Help' button opens the settings
 * manual at the topic of the selected tab.
 */
public class CfgSettingsDialog
{
  private final ProgramInformationInterface progInfoObj;
  private CfgPropertyInspector cfgPropertyInspector = null;

  /**
   * Creates the settings-dialog manager.
   * @param progInfoObj the program information object.
   */
  public CfgSettingsDialog(ProgramInformationInterface progInfoObj)
  {
    this.progInfoObj = progInfoObj;
  }

  /**
   * Creates the property inspector for the settings dialog.
   */
  public void createSettingsDialog()
  {
    final CfgPropertyInspector inspectorObj =
                   new CfgPropertyInspector(progInfoObj.getProgramCfgProperties());
    inspectorObj.addHelpActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evtObj)
      {
        showSettingsManualDialog(inspectorObj,inspectorObj.getCurrentTabName());
      }
    });
    cfgPropertyInspector = inspectorObj;
  }

  /**
   * Sets up the settings dialog before it is shown (creates it if needed).
   */
  public void setupSettingsDialog()
  {
    if(cfgPropertyInspector == null)
      createSettingsDialog();
  }

  /**
   * Shows the settings dialog.
   * @param groupStr name of the group (tab) to select, or null.
   * @param waitFlag true to wait until the dialog is closed.
   */
  public void showSettingsDialog(String groupStr, boolean waitFlag)
  {
    setupSettingsDialog();
    if(groupStr != null)
      cfgPropertyInspector.setSelectedTabName(groupStr);
    cfgPropertyInspector.showDialog(progInfoObj.getProgramFrameObj(),"settings",
                          progInfoObj.getProgramName() + " Settings",false,waitFlag);
  }

  /**
   * @return the property inspector of the settings dialog, or null if
   * not yet created.
   */
  public CfgPropertyInspector getCfgPropertyInspector()
  {
    return cfgPropertyInspector;
  }

  /**
   * @return the program information object.
   */
  public ProgramInformationInterface getProgramInformation()
  {
    return progInfoObj;
  }

  /**
   * Shows the settings manual.
   * @param parentComp the parent component, or null.
   * @param topicStr the topic (such as a tab name), or null.
   */
  public void showSettingsManualDialog(Component parentComp, String topicStr)
  {
    progInfoObj.showSettingsHelp(parentComp,topicStr);
  }
}
