package com.fendalia.omutil;

import com.bbn.openmap.omGraphics.OMPoly;

/**
 * Class RegionBoundariesLayer is a map layer showing the region boundaries
 * of the seismic networks (the coordinates of the entries read by
 * SeismicNetworkInfoFactory, as longitude/latitude pairs), drawn in the
 * layer's line and fill colors.
 */
public class RegionBoundariesLayer extends IstiGraphicsLayer
{
  private static final long serialVersionUID = 1L;

  /**
   * Adds a polygon for each network region that has at least three points.
   */
  public void reloadData()
  {
    for(SeismicNetworkInfo infoObj :
                              SeismicNetworkInfoFactory.getSeismicNetworkInfoCollection())
    {
      final double[] coords = infoObj.getCoordinates();
      if(coords.length < 6)
        continue;
      final double[] latLonArr = new double[coords.length / 2 * 2];
      for(int i=0; i+1<coords.length; i+=2)
      {  //lon/lat pairs to lat/lon pairs
        latLonArr[i] = coords[i+1];
        latLonArr[i+1] = coords[i];
      }
      addGraphic(new OMPoly(latLonArr,0,1));
    }
  }
}
