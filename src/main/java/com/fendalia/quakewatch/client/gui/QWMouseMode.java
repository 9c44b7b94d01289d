package com.fendalia.quakewatch.client.gui;

import com.bbn.openmap.MapBean;
import com.bbn.openmap.event.MapMouseMode;
import com.fendalia.omutil.IstiMouseMode;
import com.fendalia.quakewatch.client.utils.ClientConfigManager;
import com.fendalia.quakewatch.focusarea.FocusAreaDialog;
import com.fendalia.util.gui.IstiRegionEditPanel;

import java.awt.event.InputEvent;

/**
 * Handle custom mouse interaction.  Uses a region mouse mode while the
 * focus area dialog or a region edit panel is active.
 */
public class QWMouseMode extends IstiMouseMode
{
  /**
   * Default for whether to show the circle being drawn around the event.
   */
  public static final boolean DEFAULT_DISPLAY_CIRCLE = true;

  /**
   * One region mouse mode is shared by all instances. It is created lazily and guarded by
   * mapMouseModeSyncObj.
   */
  private static MapMouseMode mapMouseMode = null;
  private static final Object mapMouseModeSyncObj = new Object();
  /**
   * Volatile, so a value set by showCircle is seen by whichever thread later creates the region
   * mode.
   */
  private static volatile boolean displayCircle = DEFAULT_DISPLAY_CIRCLE;
  
  /**
   * Erase any currently drawn circles.
   */
  public static void eraseAll()
  {
    // Does nothing until the region mode has been created.
    final MapMouseMode mapMouseMode = getMapMouseMode();
    if(mapMouseMode instanceof QWRegionMouseMode)
    {
      final QWRegionMouseMode rmm=(QWRegionMouseMode)mapMouseMode;
      rmm.eraseAll();
    }
  }
  
  /**
   * Get the {@link MapMouseMode} implementation used.
   * @return MapMouseMode implementation used.
   */
  public static MapMouseMode getMapMouseMode()
  {
    synchronized(mapMouseModeSyncObj)
    {
      return mapMouseMode;
    }
  }
  
  /**
   * Set the mouse mode to the value in the given configuration.
   * @param cfgObj the client configuration.
   */
  public static void setMouseMode(ClientConfigManager cfgObj)
  {
    IstiMouseMode.MOUSE_MODE mouseMode=null;
    try
    {
      // The configured string must match a MOUSE_MODE constant name. Any failure leaves mouseMode
      // null.
      mouseMode=IstiMouseMode.MOUSE_MODE.
          valueOf(cfgObj.mapMouseModeProp.getValue().toString());
    }
    catch(Exception ignored) { }
    IstiMouseMode.setMouseMode(mouseMode);
  }
  
  /**
   * Set whether to display the circle drawn around the event.
   * The currently drawn circle is always erased.
   * @param b Whether to display the circle drawn around the event.
   * @param erase not used.
   */
  public static void showCircle(boolean b, boolean erase)
  {
    // Stored first so a region mode created later starts with this setting.
    displayCircle = b;
    final MapMouseMode mapMouseMode = getMapMouseMode();
    if(mapMouseMode instanceof QWRegionMouseMode)
    {
      final QWRegionMouseMode rmm=(QWRegionMouseMode)mapMouseMode;
      rmm.showCircle(b);
      rmm.eraseAll();
    }
  }

  private final MapBean aMap;
  private final boolean consumeEvents;
  
  /**
   * Constructor.
   * @param aMap the map.
   * @param consumeEvents true to consume events.
   */
  public QWMouseMode(MapBean aMap,boolean consumeEvents)
  {
    this.aMap = aMap;
    this.consumeEvents=consumeEvents;
  }

  /**
   * Get a {@link MapMouseMode}.  Returns the region mouse mode if the
   * FocusAreaDialog or a region edit panel is active, otherwise delegates
   * to superclass.
   */
  protected MapMouseMode getMapMouseMode(InputEvent e)
  {
    // While either region editor is active, the region mode overrides the normal mode.
    if (FocusAreaDialog.isActive() || IstiRegionEditPanel.isActivePanel())
      return getRegionMapMouseMode();
    else
      return super.getMapMouseMode(e);
  }

  /**
   * Returns the region {@link MapMouseMode} implementation, creating it
   * on first use.
   * @return the region {@link MapMouseMode} implementation.
   */
  public MapMouseMode getRegionMapMouseMode()
  {
    synchronized(mapMouseModeSyncObj)
    {
      // Only the first caller's map and consumeEvents flag are used. Later instances receive the
      // same object.
      if(mapMouseMode==null)
      {
        final QWRegionMouseMode rmm=new QWRegionMouseMode(aMap,consumeEvents);
        rmm.showCircle(displayCircle);
        mapMouseMode=rmm;
      }
      return mapMouseMode;
    }
  }
}
