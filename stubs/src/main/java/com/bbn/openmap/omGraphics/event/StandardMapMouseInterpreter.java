// Stand-in for the map toolkit's com.bbn.openmap.omGraphics.event.StandardMapMouseInterpreter, written from this project's calls.
package com.bbn.openmap.omGraphics.event;

import com.bbn.openmap.Layer;

import java.awt.event.MouseEvent;

/**
 * The interpreter a layer gets by default: it takes events from the modes in its service list
 * and consumes none of them; subclasses act on them.
 */
public class StandardMapMouseInterpreter implements MapMouseInterpreter {
  /** An empty list of mode IDs. */
  protected final Layer layer;
  private String[] modeIDs = new String[0];
  /** The press that started a drag, until release or exit. */
  protected MouseEvent dragStart;

  public StandardMapMouseInterpreter(Layer layer) { this.layer = layer; }

  @Override
  public String[] getMouseModeServiceList() { return modeIDs; }

  @Override
  public void setMouseModeServiceList(String[] ids) { modeIDs = ids == null ? new String[0] : ids; }

  @Override
  public boolean mousePressed(MouseEvent e) { dragStart = e; return false; }

  @Override
  public boolean mouseReleased(MouseEvent e) { dragStart = null; return false; }

  @Override
  public boolean mouseClicked(MouseEvent e) { return false; }

  @Override
  public void mouseEntered(MouseEvent e) { }

  @Override
  public void mouseExited(MouseEvent e) { dragStart = null; }

  @Override
  public boolean mouseDragged(MouseEvent e) { return false; }

  @Override
  public boolean mouseMoved(MouseEvent e) { return false; }

  @Override
  public void mouseMoved() { }
}
