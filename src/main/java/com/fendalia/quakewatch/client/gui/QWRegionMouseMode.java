package com.fendalia.quakewatch.client.gui;

import com.bbn.openmap.MapBean;
import com.bbn.openmap.event.DistanceMouseMode;
import com.fendalia.quakewatch.focusarea.FocusAreaDialog;
import com.fendalia.util.gui.IstiRegionEditPanel;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/**
 * Mouse mode that turns map presses into lat/lon points for the active focus area dialog or region
 * edit panel, drawing the connecting lines through the distance mouse mode.
 */
public class QWRegionMouseMode extends DistanceMouseMode implements ActionListener
{
  private static final long serialVersionUID = 1L;

  private static final float defaultLineWidth = 2f;

  private static final transient String modeID = "QWRegion".intern();

  /**
   * This should be called prior to any other IstiRegionEditPanel instances are
   * ever used so that ActionListeners are not created for each.
   */
  public static void inititializeAll()
  {
    // remove all active action listeners on all IstiRegionEditPanel so that
    // the one that we create in our constructor will be the new only one
    IstiRegionEditPanel.removeAllActivePanelActionListeners();
  }
  
  private boolean displayLine = true;
  private Point2D lastPoint = null;
  private final MapBean theMap;

  /** Creates a new instance of QWRegionMouseMode */
  public QWRegionMouseMode(MapBean aMap, boolean consumeEvents) {
    super(modeID, consumeEvents);
    if (aMap == null) {
      throw new NullPointerException();
    }
    theMap = aMap;
    // Calls the superclass directly because this class's setMapBean does nothing, so the map can
    // be set only here.
    super.setMapBean(aMap);
    // add ourself to the set of listeners of IstiRegionEditPanel active
    // action events
    IstiRegionEditPanel.addActivePanelActionListener(this);
    this.eraseAll();
    this.renderAttributes.setStroke(new BasicStroke(defaultLineWidth));
  }

  /**
   * react to action events
   * @param e - the action event that occurred
   */
  public void actionPerformed(ActionEvent e)
  {
    // Any action from an active IstiRegionEditPanel discards the drawn path and point history.
    this.eraseAll();
  }

  /**
   * Passes a synthetic click with a count of 2 to the superclass handler, since this class's own
   * mouseClicked ignores clicks. Clearing lastPoint lets the next press register even at the same
   * spot.
   */
  protected void eraseAll()
  {
    // synthetic event with a click count of 2 passed to the superclass
    MouseEvent newEvent = new MouseEvent(getMapBean(),
        0, 0L, 0, 0, 0, 2, false);
    super.mouseClicked(newEvent);
    this.lastPoint = null;
  }
  
  @Override
  protected MapBean getMapBean()
  {
    return this.theMap;
  }

  /**
   * @return true if we draw the connecting line between mouse locations
   */
  public boolean getShowLine()
  {
    return this.displayLine;
  }

  /** Mouse clicks are ignored.
   * @param e The MouseEvent that caused this to fire.
   */
  public void mouseClicked(MouseEvent e)
  {
  }

  /** Passes the press on to the superclass and adds the location to the
   * active focus area dialog or, if none, to the active region edit panel.
   * @param e The MouseEvent that caused this to fire.
   */
  public void mousePressed(MouseEvent e)
  {
    //get latitude and longitude from map panel as a Point2D
    Point2D point = getMapBean().getProjection().inverse(e.getPoint());
    // A press at the same lat/lon as the previous one is ignored, so no duplicate point is added.
    if (!point.equals(this.lastPoint))
    {
      super.mousePressed(e);
      // The focus area dialog takes priority. The edit panel gets the point only when no dialog
      // accepted it. Point2D holds longitude in x and latitude in y.
      if(!FocusAreaDialog.addPointIfActive(point.getY(),point.getX(),e))
      { // NOTE: We use y (lat) and x (lng) b/c of Point2D
        IstiRegionEditPanel.addPointToActivePanel(point.getY(),point.getX(),e);
      }
      this.lastPoint = point;
    }
  }

  /** Paints the line that is shown between the first and second clicks.
   * @param pt1 The first point defining the line.
   * @param pt2 The second point defining the line.
   * @param g The graphics context to render on.
   */
  public void paintLine(Point2D pt1, Point2D pt2, Graphics g)
  {
    if (this.displayLine)
    {
      super.paintLine(pt1, pt2, g);
    }
  }

  /**
   * Protected method - you're not allowed to do this.
   * @param aMap MapBean.
   */
  @Deprecated
  protected void setMapBean(MapBean aMap)
  {
  }

  /**
   * @param onOff generally true, but maybe if you don't want to to show the line.
   */
  public void showLine(boolean onOff)
  {
    this.displayLine = onOff;
  }

}
