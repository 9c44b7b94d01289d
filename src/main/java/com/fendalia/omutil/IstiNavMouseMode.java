/*
 * Behaves as the library NavMouseMode except that getRatioPoint returns null when either point is
 * missing, rather than passing nulls to the superclass.
 */
package com.fendalia.omutil;

import com.bbn.openmap.MapBean;
import com.bbn.openmap.event.NavMouseMode;

import java.awt.Point;

public class IstiNavMouseMode extends NavMouseMode {

  public IstiNavMouseMode() {
    this(true);
  }
  public IstiNavMouseMode(boolean shouldConsumeEvents) {
    super(shouldConsumeEvents);
  }
  
  @Override
  protected Point getRatioPoint(MapBean map, Point pt1, Point pt2) {
    if (pt1 == null || pt2 == null){
      return null;
    }
    return super.getRatioPoint(map, pt1, pt2);
  }

}
