// Stand-in for the map toolkit's com.bbn.openmap.gui.Tool, written from this project's calls.
package com.bbn.openmap.gui;

/** A component that goes in a {@link ToolPanel}. */
public interface Tool {
}
