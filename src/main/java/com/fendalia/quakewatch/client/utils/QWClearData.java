/*
 * Clears the client's locally stored data. showDialog asks for confirmation on the event dispatch
 * thread, terminates the program on "yes", then starts a background thread. That thread deletes
 * the configured ShakeMap directory and then asks whether to restart or exit. The static
 * clearOldData deletes the log, ShakeMaps, Hazus and storage directories under the base directory,
 * but only when storage or Hazus exists.
 */
package com.fendalia.quakewatch.client.utils;

import com.fendalia.quakewatch.client.gui.QWClient;
import com.fendalia.quakewatch.common.QWConstants;
import com.fendalia.util.FileUtils;

import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class QWClearData implements QWConstants, Runnable
{
  private static final String STORAGE_DIRECTORY = "storage";
  private static final String HAZUS_DIRECTORY = "Hazus";

  public static final String MENUITEM_NAME = "ClearData";
  private static final String TITLE_STR = "Clear All Data";

  private final QWClient clientObj;

  /**
   * Clear old data.
   * @return true if old data existed.
   */
  public static boolean clearOldData()
  {
    boolean found = false;
    // Only the storage and Hazus directories decide whether old data exists; log and ShakeMaps are
    // deleted alongside them but never trigger clearing on their own.
    final File storageDir = getDirectory(STORAGE_DIRECTORY);
    final File hazusDir = getDirectory(HAZUS_DIRECTORY);
    if(storageDir.exists() || hazusDir.exists())
    {
      found = true;
      deleteDirectory("log");
      deleteDirectory("ShakeMaps");
      FileUtils.deleteDirectory(hazusDir);
      FileUtils.deleteDirectory(storageDir);
    }
    return found;
  }

  private static void deleteDirectory(final String pathStr)
  {
    final File dir = getDirectory(pathStr);
    if(dir != null)
    {
      FileUtils.deleteDirectory(dir);
    }
  }

  private static File getDirectory(String pathStr)
  {
    // Returning null for a blank or "." path means deleteDirectory does nothing, so an unset
    // directory setting never yields a File to delete.
    if(pathStr == null || pathStr.length() == 0 || pathStr.equals("."))
    {
      return null;
    }

    pathStr = QWClient.fromBaseDir(pathStr);

    final File dir = new File(pathStr);

    return dir;
  }

  public static void showDialog(final QWClient parentObj)
  {
    new QWClearData(parentObj).showFirstDialog();
  }

  private QWClearData(final QWClient parentObj)
  {
    clientObj = parentObj;
  }

  /**
   * Runs on its own thread after the program has been terminated, deleting the configured ShakeMap
   * directory before asking whether to restart.
   */
  public void run()
  {
    deleteDirectory(clientObj.getClientConfigManager().
      shakeMapConfig.shakeMapDirectoryProp.stringValue());

    showSecondDialog();
  }

  private void showFirstDialog()
  {
    // Re-posts itself on the event dispatch thread when called from elsewhere, since Swing dialogs
    // must be shown there.
    if(!SwingUtilities.isEventDispatchThread())
    {
      SwingUtilities.invokeLater(
          new Runnable()
          {
            public void run()
            {
              showFirstDialog();
            }
          }
      );
      return;
    }
    final String msgStr =
        "WARNING: This will clear all data from the server including all event messages and ShakeMaps files,\n" +
        " the data will be downloaded from the server again.\n" +
        "This program will be closed before clearing all data.\n" +
        "\n" +
        "Are you sure that you wish to close this program and clear all data now?";
    final int retVal = QWClient.popupYesNoConfirmMessage(msgStr,
                                                           TITLE_STR, false);
    if(retVal != JOptionPane.YES_OPTION)
    {
      return; //message was cancelled
    }

    // Terminates first and then deletes on a new thread, so the dialog thread is not blocked by
    // file deletion.
    clientObj.terminateProgram(-1, null, false, false);

    new Thread(this, "QWClearData").start();
  }

  private void showSecondDialog()
  {
    if(!SwingUtilities.isEventDispatchThread())
    {
      SwingUtilities.invokeLater(
          new Runnable()
          {
            public void run()
            {
              showSecondDialog();
            }
          }
      );
      return;
    }
    final String[] optionsArr = new String[]
    {
      "Restart", "Exit"
    };
    final int response = clientObj.getIstiDialogUtil().popupOptionsMessage(
        "Restart or Exit this program?",
        TITLE_STR,
        optionsArr,
        0,
        true);
    // Index 0 is "Restart"; any other response ends the JVM, so restartClient runs only when
    // Restart is chosen.
    if(response != 0) {
      System.exit(0);
    }
    clientObj.restartClient(null);
  }
}
