// Stand-in for the map toolkit's com.bbn.openmap.gui.ToolPanel, written from this project's calls.
package com.bbn.openmap.gui;

import java.awt.Component;

import javax.swing.JToolBar;

/** The map's tool bar. */
public class ToolPanel extends JToolBar {
  private static final long serialVersionUID = 1L;

  public void add(Tool tool) { if (tool instanceof Component) add((Component) tool); }
}
