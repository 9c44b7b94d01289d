package com.fendalia.omutil;

import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.ColorFactory;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.util.Properties;

/**
 * Provides an abstract implementation overriding the default
 * 'Layer' classes, providing color setup and other convenience
 * methods.
 */
public abstract class IstiGraphicsLayer extends IstiModLayer
{
  private static final String LINES_COLOR_PNAME = "lineColor";
  private static final String FILL_COLOR_PNAME = "fillColor";
  /**
   * Used when lineColor is absent; parsed as a hex color string.
   */
  private static final String DEF_LINES_COLORSTR = "FF0000";  //red
  private Color lineColorObj = Color.red;
  /**
   * ARGB value 0 with alpha honored, so the fill is fully transparent.
   */
  private Color fillColorObj = new Color(0,true); //transparent
  private Projection projObj = null;
  private final OMGraphicList graphicListObj = new OMGraphicList();
  /**
   * While false, the next projection update clears the list and calls reloadData.
   */
  private boolean dataLoadedFlag = false;

  /**
   * Called by the LayerHandler to tell the OpenMap component to respond to an action from outside of the
   * application in some way. In this case, the layer will reload its data on a redraw.
   * @param ae
   */
  public void actionPerformed(ActionEvent ae) {
    super.actionPerformed(ae);

    String command = ae.getActionCommand();

    // Only marks the data stale; the reload happens on the next projection update.
    if ("redrawCmd".equals(command)) {
      //reload data on a redraw
      dataLoadedFlag = false;
    }
  }

  /**
   * Adds a graphic to the layer's graphics list, applying the
   * layer's line and fill colors to it.
   * 
   * @param g
   */
  public void addGraphic(OMGraphic g) {
    // Colors are copied onto each graphic when added. A later color change in setProperties does
    // not recolor graphics already in the list until they are reloaded.
    g.setLinePaint(lineColorObj);
    g.setFillPaint(fillColorObj);
    graphicListObj.add(g);
  }

  /**
   * Clear the 'dataLoadedFlag' so that the data is re-loaded
   * (via the 'reloadData()' method) the next time data is
   * needed.
   */
  protected void clearDataLoaded()
  {
    dataLoadedFlag =false;
  }

  /**
   * Gets the current projection for this layer.
   * @return com.bbn.openmap.proj.Projection
   */
  public Projection getProjection() {
    return projObj;
  }

  public Properties getProperties(Properties propsObj) {
    propsObj = super.getProperties(propsObj);
    String prefixStr = PropUtils.getScopedPropertyPrefix(this);
    propsObj.put(prefixStr + "class",getClass().getName());
    // Uppercase ARGB hex, e.g. red gives "FFFF0000". The default transparent fill gives "0".
    propsObj.put(prefixStr + LINES_COLOR_PNAME,Integer.toHexString(
                                             lineColorObj.getRGB()).toUpperCase());
    propsObj.put(prefixStr + FILL_COLOR_PNAME,Integer.toHexString(
                                             fillColorObj.getRGB()).toUpperCase());
    return propsObj;
  }

  public Properties getPropertyInfo(Properties propsObj) {
    propsObj = super.getPropertyInfo(propsObj);
    propsObj.put(LINES_COLOR_PNAME,"The color value for lines.");
    propsObj.put(FILL_COLOR_PNAME,"The color value for polygon fill (optional).");
    return propsObj;
  }
  
  /**
   * Called by the LayerHandler to tell the OpenMap component inside the Layer to
   * paint itself. The paint call happens after projectionChanged is called.
   * @param g the graphics context to paint onto.
   */
  public void paint(Graphics g) {
    graphicListObj.render(g);
  }

  /**
   * Called by the LayerHandler this tells the OpenMap component inside the Layer
   * that the map window should be reproportioned, that the center and scale
   * might have changed.
   * @param evt
   */
  public void projectionChanged(ProjectionEvent evt) {
    doProjectionUpdate(evt.getProjection());
    repaint();
  }

  /**
   * This method is intended to have subclass-specific code to
   * reload the graphics for a layer, filtering out the
   * appropriate graphics for the current map view.
   */
  public abstract void reloadData();

  /**
   * Sets the projection for the layer.
   * Subclasses may override to execute additional code.
   * @param projObj a Projection object for this layer.
   */
  public void setProjection(Projection projObj)
  {
    this.projObj = projObj;
  }
  
  public void setProperties(String prefixStr, Properties propsObj)
  {
    super.setProperties(prefixStr, propsObj);
    prefixStr = PropUtils.getScopedPropertyPrefix(prefixStr);
    try
    {
      // If parsing throws, the previous line color is kept and the error is logged.
      lineColorObj = PropUtils.parseColorFromProperties(
                         propsObj,prefixStr + LINES_COLOR_PNAME,DEF_LINES_COLORSTR);
    }
    catch(Exception ex)
    {
      Debug.error("Error parsing \"" + LINES_COLOR_PNAME + "\" property (\"" +
                                    propsObj.getProperty(prefixStr +
                                       LINES_COLOR_PNAME,"<none>") + "\"):  " + ex);
    }
    final String fillColorStr;
    // The fill changes only when the property is present. Otherwise the current fill, transparent
    // by default, stays.
    if((fillColorStr=propsObj.getProperty(prefixStr + FILL_COLOR_PNAME)) != null)
    {
      try
      {
        fillColorObj = ColorFactory.parseColor(fillColorStr);
      }
      catch(Exception ex)
      {
        Debug.error("Error parsing \"" + FILL_COLOR_PNAME + "\" property (\"" +
                                    propsObj.getProperty(prefixStr +
                                       FILL_COLOR_PNAME,"<none>") + "\"):  " + ex);
      }
    }
  }
  
  /**
   * Order the layer to render itself for a given projection on
   * a given Graphics object (used for creating off-screen maps).
   * @param proj projection to use for rendering layer
   * (<code>LayerHandler</code> has cloned this from the current
   * projection to not interfere with rendering for this layer).
   * @param g Graphics object for rendering layer.
   */
  public void renderDataForProjection(Projection proj, Graphics g) {
    // The update below runs on a clone of proj. That clone also becomes the projection this layer
    // stores.
    if (proj == null) {
      Debug.error("QPagerLayer.renderDataForProjection: null projection");
      return;
    }

    //Perform projection update on clone of given projection
    doProjectionUpdate(proj.makeClone());

    paint(g);
  }
  
  /**
   * Sets the projection and reloads/clips the event list if necessary.
   * This method is called from the <code>projectionChanged(...)</code>
   * and <code>renderDataForProjection(....)</code> methods.
   * @param projectionObj the projection to use (note that in general
   * the internal projection variable should not be used since that may
   * be in the process of being changed).
   */
  protected void doProjectionUpdate(Projection projectionObj)
  {
    // The projection is stored before reloading, so reloadData sees the new view through
    // getProjection().
    setProjection(projectionObj);
    // Read before the reload and the check, which may update the flag, so visibility is flipped
    // only on a change.
    final boolean wasOutFlag = getOutsideZoomScaleVisibleFlag();
    reloadDataIfNeeded();
    if(checkOutsideZoomScaleVisible())
    {  //this layer should not be visible at the current scale
      if(!wasOutFlag)        //if was previously visible then
        graphicListObj.setVisible(false);                  //clear visibility
    }
    else
    {  //this layer should be visible at the current scale
      if(wasOutFlag)         //if was previously invisible then
        graphicListObj.setVisible(true);               //set visibility flag
      // The forced projection regenerates every graphic, including ones just added by a reload.
      graphicListObj.project(projectionObj,true);          //generate graphics
    }
  }

  /**
   * Reloads/clips the event list if necessary.
   * This method is called from the <code>doProjectionUpdate(...)</code>
   * method.
   */
  protected void reloadDataIfNeeded()
  {
    if(!dataLoadedFlag)
    {  //need to load data
      // Set before reloadData, so a reload that throws is not retried on every update. The list is
      // cleared first, so reloadData starts from empty.
      dataLoadedFlag = true;
      graphicListObj.clear();
      reloadData();
      // A fresh load starts hidden when out of scale. The transition logic in doProjectionUpdate
      // would not hide it, because the flag has not changed.
      if(checkOutsideZoomScaleVisible())      //if not visible at scale
        graphicListObj.setVisible(false);          //turn off layer visibility
    }    
  }
}
