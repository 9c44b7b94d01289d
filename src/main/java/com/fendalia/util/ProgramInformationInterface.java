package com.fendalia.util;

import com.fendalia.util.gui.IstiDialogUtil;

import java.awt.Component;

import javax.swing.JFrame;

/**
 * Interface ProgramInformationInterface gives access to program-wide
 * information and services (program name and version, main frame, dialog
 * utility, saving of the configuration).
 */
public interface ProgramInformationInterface
{
  /**
   * @return the dialog utility object for the program, or null if none.
   */
  public IstiDialogUtil getIstiDialogUtil();

  /**
   * @return the main frame of the program, or null if none.
   */
  public JFrame getProgramFrameObj();

  /**
   * @return the name of the program.
   */
  public String getProgramName();

  /**
   * @return the version of the program.
   */
  public String getProgramVersion();

  /**
   * Saves the program configuration.
   * @param force true to save even if nothing changed.
   * @param popup true to show a message if an error occurs.
   */
  public void saveConfiguration(boolean force, boolean popup);

  /**
   * @return the program configuration properties (edited by the settings
   * dialog, 'propertyeditor.CfgSettingsDialog').
   */
  public CfgProperties getProgramCfgProperties();

  /**
   * Shows the settings manual.
   * @param parentComp the parent component, or null.
   * @param topicStr the topic (such as a settings tab name), or null.
   */
  public void showSettingsHelp(Component parentComp, String topicStr);
}
