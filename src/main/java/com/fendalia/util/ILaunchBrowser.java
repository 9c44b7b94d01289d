package com.fendalia.util;

/**
 * Interface ILaunchBrowser is implemented by objects that show a URL in
 * a web browser.
 */
public interface ILaunchBrowser
{
  /**
   * Shows the URL in a web browser.
   * @param urlStr the URL to show.
   * @return true if successful; false if an error occurred.
   */
  public boolean showURL(String urlStr);
}
