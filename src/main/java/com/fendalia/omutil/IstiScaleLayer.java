package com.fendalia.omutil;

import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.PropUtils;
import com.fendalia.util.MeasurementUnits;
import com.fendalia.util.MeasurementUnitsInformation;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Properties;

/**
 * <p>Standard OpenMap Scale Layer modified to use the text provided with the 
 * ScaleLayer. This changes the layout of the scale slightly to 
 * accommodate the larger text usually provided with OpenMap Label 
 * extensions.</p> 
 */
public class IstiScaleLayer extends IstiLabelLayer
    implements MeasurementUnitsInformation
{
  /**
   * The largest projection scale value at which the scale-bar layer should
   * be displayed.
   */
  public final static float MAX_PROJSCALE_VAL = 40100000f;

  /** Holds measurement units information. */
  private MeasurementUnits measurementUnits = new MeasurementUnits();
  private double dMapTop;      // top edge of map (degrees lat)
  private double dMapBottom;    // bottom edge of map (degrees lat)
  private double dMapScaleX;   // map scale (E-W pixels/distance)
  private double dMapXRange;    // range of map (E-W degrees)
  private int ibarlength;      // length of bar in pixels
  private static final int ibarHeight = 2; // height of bar in pixels
  private static final int scaleHeight = 10; // height of scale in pixels
  /**
   * This is measured once from the font in use at construction; later font changes do not update
   * it.
   */
  private final int textHeight; // height of text in current font

  public IstiScaleLayer()
  {
    super();
    text.setMatted(false);
    FontMetrics fm = getFontMetrics(text.getFont());
    textHeight = fm.getHeight();
  }

  /**
   * Gets the measurement-units code that is currently in use.
   * @return the measurement-units code that is currently in use.
   */
  public int getMeasurementUnits()
  {
    return measurementUnits.getMeasurementUnits();
  }

  /**
   * Sets the measurement-units code in use.
   * @param mu the measurement-units code to use.
   */
  public void setMeasurementUnits(int mu)
  {
    measurementUnits.setMeasurementUnits(mu);
    // Running setProjection again with the current projection recomputes the bar length and the
    // label in the new units.
    setProjection(getProjection());
    repaint();
  }

  /**
   * Sets the projection and recomputes the scale-bar parameters.
   */
  public synchronized void setProjection(Projection proj)
  {
    super.setProjection(proj);
    // With a null projection, or any early return below, the previous bar length and label are
    // kept.
    if (proj == null) return;
    // Get latitudes, longitude of center line, in degrees
    double toplat = proj.getUpperLeft().getY();
    double bottomlat = proj.getLowerRight().getY();
    double centermeridian = proj.getCenter().getX();
    // check bounds for longitude, latitude
    double minrange = 0.0000001;
    double lat1 = toplat;
    double lat2 = bottomlat;
    // Latitudes are clamped to the range -90 to 90 only for the ratio below; the stored top and
    // bottom use the raw values.
    if (lat1 > 90)
      lat1 =  90;
    else if (lat1 < -90)
      lat1 = -90;
    if (lat2 >  90)
      lat2 =  90;
    else if (lat2 < -90)
      lat2 = -90;
    // make sure there's enough latitude difference to be real
    if (lat1 - lat2 < minrange) return;
    // geodesic ruler:  setup from round Earth geometry,
    // plus correction to latitude for distance ratio
    // between flat map and Mercator projection
    lat1 = Math.toRadians(lat1);
    lat2 = Math.toRadians(lat2);
    double numerator = (4.4674011 - lat1*lat1) * Math.sin(lat1)
                                - 2*lat1*Math.cos(lat1)
                                - (4.4674011 - lat2*lat2)
                                * Math.sin(lat2) + 2*lat2*Math.cos(lat2);
    double denominator = (2.4674011 - lat1*lat1/3.)*lat1
                          - (2.4674011 - lat2*lat2/3.)*lat2;
    if (denominator < minrange) return;
    // This ratio turns the latitude span into the longitude span the bar is measured against.
    double geodaspect = numerator/denominator;
    if (geodaspect < minrange) return;
    if (proj.getWidth() > 0 && proj.getHeight() > 0) {
      // set up map scales along X and Y directions,
      // in pixels/length,
      // where length = degrees lat for Y direction.
      double yrange = toplat - bottomlat;
      double dPixelAspect = (double) proj.getWidth() / (double) proj.getHeight();
      if (dPixelAspect < 1e-20) return;
      // xrange is yrange / geodaspect scaled by the width-to-height ratio; in a square window a
      // span of 30 degrees with a ratio of 1.5 gives 20 degrees.
      double xrange = yrange * proj.getWidth()
                        / (geodaspect * proj.getHeight());
      // put centermeridian within range in preparation to
      // compute X-direction range
      while (centermeridian < -180) {
        centermeridian += 360;
      }
      while (centermeridian > 180) {
        centermeridian -= 360;
      }
      // store some map characteristics
      dMapTop = toplat;
      dMapBottom = bottomlat;
      dMapXRange = xrange;
      // Pixels per degree of longitude; for example, 800 px over 40 degrees gives 20.
      dMapScaleX = proj.getWidth() / dMapXRange;
      // initialize "bar" length and units
      initScaleBar();
    }
  }

  /**
   * Determines the rounded value to use for the scale-bar label and
   * sets it as the value for variable 'labelText'. The value is
   * rounded down from about 1/4.5 of the map width.
   */
  protected void initScaleBar()
  {
              //current measurement-units mode; true=metric; false=US
    boolean useMetricFlag = measurementUnits.isMetric();
    // The units index moves up by one below when the bar falls under one major unit.
    int units = useMetricFlag? 0 : 2; // meters, miles
              //average latitude; factor for kilometers/degree longitude:
    double centerlat = 0.5 * (dMapTop + dMapBottom);
    if (centerlat > 89.)
      centerlat = 89.;
    else if (centerlat < -89.)
      centerlat = -89.;
    // Kilometres per degree of longitude at the mean latitude, for example about 55.6 at 60
    // degrees. Clamping to ±89 keeps the cosine above zero.
    double dscale = 111.1950032 * Math.cos(Math.toRadians(centerlat));
    if(!useMetricFlag)
    {           //if no metric
      dscale *= 0.621371192; //convert to miles
    }

    // The target bar is the map width divided by 4.5, in kilometres or miles.
    double dbarsize = dscale * dMapXRange / 4.5; // default kilometers
    if (dbarsize < 1.) {
      dbarsize *= 1000.;
      dscale *= 1000.;   // convert to meters
      if (!useMetricFlag)
      {       //if no metric
        dbarsize *= 5.28; // convert to feet
        dscale *= 5.28;
      }
      ++units;
    }
    long ibarsize = 1;
    // These loops round the bar down to 1, 2, 4 or 5 times a power of ten: 37 becomes 20, 8
    // becomes 5, and 4.5 becomes 4.
    while (dbarsize > 10.) {
      dbarsize /= 10.;
      ibarsize *= 10;
    }
    if (dbarsize > 5.) {
      dbarsize /= 5.;
      ibarsize *= 5;
    }
    while (dbarsize > 2.) {
      dbarsize /= 2.;
      ibarsize *= 2;
    }

                             //convert to pixels per unit:
    dscale = dMapScaleX / dscale;
    // The bar length is rounded to the nearest pixel.
    ibarlength = (int)(0.5 + ibarsize * dscale);
    // The unit name is plural unless the bar is exactly 1.
    labelText = ibarsize +" "+
                  MeasurementUnits.getMeasurementUnitsString((ibarsize != 1),units);
  }

  /**
   * Called when another layer has changed the graphics. This will
   * cause the graphics to be cleared, and then it will cause
   * repaints on the listening layers.
   */
  public synchronized void projectionChanged(ProjectionEvent e)
  {
    setProjection(e);
    repaint();
  }

  /**
   * The renderer method, if the layer doesn't implement this, or
   * if the layer doesn't have anything to draw at a particular
   * projection, then a blank image will be rendered.  Either this
   * method or getRectangle() / prepare() should be implemented.
   * If this method is implemented, it is used instead of the other
   * ones. 'projection' paramenter should not be null.
   */
  public synchronized void renderDataForProjection(Projection proj, Graphics g) {
    if (proj != null) {
      // The layer keeps a clone, so later changes to the caller's projection do not affect the
      // stored values.
      setProjection(proj.makeClone());
      paint(g);
    }
  }

  /**
   * Paints the scale label and bar unless the projection scale
   * exceeds MAX_PROJSCALE_VAL.
   */
  public void paint(Graphics g)
  {
    final Projection projObj;
    if((projObj=getProjection()) == null ||
                            projObj.getScale() <= MAX_PROJSCALE_VAL)
    {     //scale limit not exceeded
      super.paint(g);

      int x = text.getX();
      int y = text.getY() - textHeight;
      int dx = ibarlength/2;
      int xleft = x-dx;
      int xright = xleft + ibarlength-1;
      y -= scaleHeight;
      int ytop = y - ibarHeight;

      g.setColor( fgColor );
      // The left half is outlined and the right half filled, and the end ticks rise 2 px above the
      // bar top.
      g.drawRect(xleft, y, dx, ibarHeight);
      g.fillRect(x, y, dx+1, ibarHeight+1);
      g.drawLine(xleft, y, xleft, ytop-2);
      g.drawLine(xright, y, xright, ytop-2);

    }
  }

  protected synchronized void positionText(final int w, final int h)
  {
    // The text is shifted right by half the bar, because paint centres the bar on the text x
    // position.
    int xpos = this.xpos + ibarlength / 2;
    int ypos = this.ypos;
    int justify = 1;
    if( xgrav.equals("-") )
      xpos = w - xpos;
    if( ygrav.equals("-") )
      ypos = h - ypos;
    else {
      // Under top gravity the text is pushed down by the text, gap and bar heights, which leaves
      // room above it for the bar that paint draws there.
      ypos = ypos + textHeight + scaleHeight + ibarHeight*2;
    }
    text.setX(xpos);
    text.setY(ypos);
    text.setJustify(justify);
  }

  public void setProperties(String prefix, Properties props)
  {
    // The label text is computed, so ignore any text property
    props.remove(prefix+"text");
    // The caller's properties lose their "text" entry before the superclass reads them, because
    // the label is computed.
    super.setProperties(prefix, props);

    prefix = PropUtils.getScopedPropertyPrefix(prefix);
  }

  public Properties getProperties(Properties props)
  {
    props = super.getProperties(props);
    String prefix = PropUtils.getScopedPropertyPrefix(propertyPrefix);
    // The computed label is never saved as a text property.
    props.remove(prefix+"text");
    return props;
  }

  public Properties getPropertyInfo(Properties props)
  {
    props = super.getPropertyInfo(props);
    return props;
  }


}
