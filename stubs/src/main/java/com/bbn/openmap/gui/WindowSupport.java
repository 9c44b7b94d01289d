// Stand-in for the map toolkit's com.bbn.openmap.gui.WindowSupport, written from this project's calls.
package com.bbn.openmap.gui;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JFrame;

/** Shows a panel in a window of its own. */
public class WindowSupport {
  private final Component content;
  private final String title;
  private JFrame window;

  public WindowSupport(Component content, String title) {
    this.content = content;
    this.title = title;
  }

  /** Shows the window, making it the first time. */
  public void displayInWindow() {
    if (window == null) {
      window = new JFrame(title);
      window.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
      window.getContentPane().add(content);
      window.pack();
    }
    window.setVisible(true);
    window.toFront();
  }

  /** The window, or null before it is first shown. */
  public Container getWindow() { return window; }
}
