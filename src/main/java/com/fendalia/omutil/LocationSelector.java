package com.fendalia.omutil;

import com.bbn.openmap.layer.location.Location;

import java.awt.event.MouseEvent;

/**
 * Allows the selection of locations.
 *
 */
public interface LocationSelector
{
  /**
   * Receives the chosen location, its source object and the mouse event that selected it.
   */
  boolean selectLocation(Location location, Object source, MouseEvent e);
}
