package com.fendalia.util.gui;

import com.fendalia.util.ILaunchBrowser;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

/**
 * Class LaunchBrowserListener makes a label act as a link: while a link is
 * set, the label shows a hand cursor and the link as its tool-tip, and a
 * click shows the link in the browser.
 */
public class LaunchBrowserListener extends MouseAdapter
{
  /** The object used to show the page. */
  private final ILaunchBrowser launchBrowserObj;
  /** The label. */
  private final JLabel labelObj;
  /** The link, or null for none. */
  private String linkStr = null;

  /**
   * Creates the listener and adds it to the label.
   * @param launchBrowserObj the object used to show the page.
   * @param labelObj the label.
   */
  public LaunchBrowserListener(ILaunchBrowser launchBrowserObj,
                               JLabel labelObj)
  {
    this.launchBrowserObj = launchBrowserObj;
    this.labelObj = labelObj;
    labelObj.addMouseListener(this);
  }

  /**
   * Sets the link.
   * @param linkStr the URL to show when the label is clicked, or null
   * for none.
   */
  public void setLinkStr(String linkStr)
  {
    this.linkStr = linkStr;
    labelObj.setToolTipText(linkStr);
    labelObj.setCursor((linkStr != null) ?
                   Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : null);
  }

  /**
   * Shows the link in the browser when the label is clicked.
   * @param evtObj the mouse event.
   */
  public void mouseClicked(MouseEvent evtObj)
  {
    final String str = linkStr;
    if(str != null)
      launchBrowserObj.showURL(str);
  }
}
