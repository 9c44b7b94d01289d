package com.fendalia.util.gui;

import com.fendalia.util.ILaunchBrowser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Class LaunchBrowserButton creates buttons that show a web page in the
 * browser when clicked.
 */
public class LaunchBrowserButton
{
  /**
   * Creates a button that shows the given URL in the browser when
   * clicked.  The URL is the button's tool-tip text.
   * @param textStr the button text.
   * @param iconObj the button icon, or null.
   * @param launchBrowserObj the object used to show the page.
   * @param urlStr the URL of the page.
   * @return the button.
   */
  public static JButton createButton(String textStr, Icon iconObj,
            final ILaunchBrowser launchBrowserObj, final String urlStr)
  {
    final HandJButton buttonObj = new HandJButton();
    buttonObj.setText(textStr);
    buttonObj.setIcon(iconObj);
    buttonObj.setToolTipText(urlStr);
    buttonObj.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent evtObj)
        {
          launchBrowserObj.showURL(urlStr);
        }
      });
    return buttonObj;
  }
}
