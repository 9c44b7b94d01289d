package com.fendalia.quakewatch.util;

import com.fendalia.quakewatch.client.gui.QWClient;
import com.fendalia.quakewatch.client.utils.ClientConfigManager;
import com.fendalia.quakewatch.logging.LoggerFactory;
import com.fendalia.util.ILaunchBrowser;
import com.fendalia.util.desktop.DesktopUtils;

import java.awt.Desktop;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;

/**
 * Class QWLaunchBrowser shows URLs in a web browser: with the configured
 * launch-browser command (the URL is added as its last argument) when one is
 * set, else with the desktop's default browser.
 */
public class QWLaunchBrowser implements ILaunchBrowser
{
  private static final Logger logger = LoggerFactory.getLogger(QWLaunchBrowser.class);
  private static final QWLaunchBrowser instance = new QWLaunchBrowser();

  /**
   * @return the browser launcher of the program.
   */
  public static ILaunchBrowser getInstance()
  {
    return instance;
  }

  /**
   * Shows the URL in a web browser.
   * @param urlStr the URL to show.
   * @return true if the browser was launched; false if not.
   */
  public boolean showURL(String urlStr)
  {
    final QWClient clientObj = QWUtils.getClient();
    final ClientConfigManager cfgObj = (clientObj != null) ? clientObj.cfgObj : null;
    if(cfgObj != null && cfgObj.kioskModeActiveFlagProp.booleanValue() &&
                                    !cfgObj.kioskModeBrowserFlagProp.booleanValue())
    {  //kiosk mode without browser launch
      logger.info("Browser launch disabled in kiosk mode:  " + urlStr);
      return false;
    }
    final String cmdStr = (cfgObj != null) ? cfgObj.browserCmdProp.stringValue().trim() : "";
    try
    {
      if(cmdStr.length() > 0)
      {  //launch command configured
        final List<String> cmdList = new ArrayList<String>(Arrays.asList(cmdStr.split("\\s+")));
        cmdList.add(urlStr);
        new ProcessBuilder(cmdList).inheritIO().start();
        return true;
      }
      final Desktop desktopObj = DesktopUtils.getDesktop();
      if(desktopObj != null && desktopObj.isSupported(Desktop.Action.BROWSE))
      {
        desktopObj.browse(new URI(urlStr));
        return true;
      }
      logger.warn("No browser available to show \"" + urlStr +
                          "\" (set the launch-browser command in the settings)");
    }
    catch(Exception ex)
    {
      logger.warn("Error launching browser to show \"" + urlStr + "\":  " + ex);
    }
    return false;
  }
}
