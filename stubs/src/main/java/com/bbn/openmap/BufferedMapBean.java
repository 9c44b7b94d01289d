// Stand-in for the map toolkit's com.bbn.openmap.BufferedMapBean, written from this project's calls.
package com.bbn.openmap;

/** A map drawn through Swing's off-screen buffer. */
public class BufferedMapBean extends MapBean {
  private static final long serialVersionUID = 1L;

  public BufferedMapBean() { setDoubleBuffered(true); }
}
