package com.fendalia.omutil;

import com.bbn.openmap.layer.location.Location;
import com.bbn.openmap.omGraphics.OMGraphic;

/**
 * Class GeneralLocation is a map location (marker graphic plus name
 * label) whose label may be justified and vertically aligned, and which
 * may carry a symbol number.
 */
public class GeneralLocation extends Location
{
  /** Vertical alignment of the label (0=top, 1=middle, 2=bottom, 3=unknown). */
  private final int vAlignVal;
  /** Symbol number for the location (0 if none). */
  private int symbolNumber = 0;

  /**
   * Creates a location with a left-justified, bottom-aligned label.
   * @param lat latitude in degrees.
   * @param lon longitude in degrees.
   * @param name name of the location.
   * @param marker marker graphic for the location.
   */
  public GeneralLocation(double lat, double lon, String name, OMGraphic marker)
  {
    this(lat,lon,name,marker,0,2);
  }

  /**
   * Creates a location.
   * @param lat latitude in degrees.
   * @param lon longitude in degrees.
   * @param name name of the location.
   * @param marker marker graphic for the location.
   * @param justVal label justification (0=left, 1=center, 2=right).
   * @param vAlignVal label vertical alignment (0=top, 1=middle,
   * 2=bottom, 3=unknown).
   */
  public GeneralLocation(double lat, double lon, String name, OMGraphic marker,
                                                     int justVal, int vAlignVal)
  {
    super(lat,lon,name,marker);
    this.vAlignVal = vAlignVal;
    label.setJustify(justVal);
    setLabelOffsets(0,0);
  }

  /**
   * Sets the pixel offsets of the label from the location; the label's
   * vertical alignment is applied on top of them.
   * @param dx horizontal offset in pixels.
   * @param dy vertical offset in pixels.
   */
  public void setLabelOffsets(int dx, int dy)
  {
    final int size = label.getFont().getSize();       //baseline shift for alignment
    super.setLabelOffsets(dx,dy + ((vAlignVal == 0) ? size :
                                                ((vAlignVal == 1) ? size/2 : 0)));
  }

  /**
   * Returns the symbol number for this location.
   * @return the symbol number (0 if none set).
   */
  public int getSymbolNumber()
  {
    return symbolNumber;
  }

  /**
   * Sets the symbol number for this location.
   * @param symbolNumber the symbol number.
   */
  public void setSymbolNumber(int symbolNumber)
  {
    this.symbolNumber = symbolNumber;
  }
}
