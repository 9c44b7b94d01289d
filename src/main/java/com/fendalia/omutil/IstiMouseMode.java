/*
 * Combines one map mouse mode per MOUSE_MODE value into a single mode with the ID "Navigation".
 * Mouse events go to the sub-mode chosen by modifier keys or by the static mode setting shared by
 * every instance. Icon, cursor, proxy and activation calls go to the COMBO sub-mode, and listener
 * changes reach every sub-mode. With the timer on, a quick single left click in COMBO mode is
 * held, and if no new press arrives within the delay it is replayed as a right-button press and
 * release.
 */
package com.fendalia.omutil;

import com.bbn.openmap.event.MapMouseListener;
import com.bbn.openmap.event.MapMouseMode;
import com.bbn.openmap.event.OMMouseMode;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.Timer;

public class IstiMouseMode implements ActionListener, MapMouseMode {

  /**
   * Ordinals index the sub-mode list built in the constructor, so reordering or adding constants
   * changes which sub-mode each value selects.
   */
  public static enum MOUSE_MODE {
    COMBO,
    NAV;

    public MapMouseMode createMouseMode() {
      return IstiMouseMode.createMouseMode(this);
    }
  }

  public static MapMouseMode createMouseMode(MOUSE_MODE mouseMode) {
    MapMouseMode mode = null;
    switch (mouseMode) {
      case COMBO:
          mode = new OMMouseMode();
          break;
      case NAV:
          mode = new IstiNavMouseMode();
          break;
    }
    // If the switch yields no mode, the factory of the currently selected global mode is used
    // instead.
    return mode == null ? getMouseMode().createMouseMode() : mode;
  }
  
  private static final MOUSE_MODE _defaultMouseMode = MOUSE_MODE.COMBO;
  /**
   * Shared by all instances; volatile so a change made on one thread is seen when the next event
   * is routed.
   */
  private static volatile MOUSE_MODE _mouseMode = _defaultMouseMode;

  public static MOUSE_MODE getMouseMode() {
    return _mouseMode;
  }
  /**
   * Null resets to COMBO rather than being stored, so getMouseMode never returns null.
   */
  public static void setMouseMode(MOUSE_MODE mouseMode) {
    if (mouseMode == null){
      mouseMode = _defaultMouseMode;
    }
    _mouseMode = mouseMode;
  }

  /**
   * Holds a pending single left-button press until the timer fires; each new press clears it and
   * doMousePressed consumes it.
   */
  private MouseEvent mousePressedEvent;
  private volatile Timer _timer;
  
  private static final String modeID = "Navigation";

  private final List<MapMouseMode> modeList;
  
  public IstiMouseMode() {
    this(true);
  }

  /**
   * Each instance builds its own sub-modes, one per enum value, at that value's ordinal; the list
   * is unmodifiable, so getMapMouseModes callers cannot change routing.
   */
  public IstiMouseMode(boolean b) {
    MapMouseMode[] modes = new MapMouseMode[MOUSE_MODE.values().length];
    for (MOUSE_MODE mouseMode : MOUSE_MODE.values()) {
      modes[mouseMode.ordinal()] = mouseMode.createMouseMode();
    }
    modeList = Collections.unmodifiableList(Arrays.asList(modes));
    setTimerEnabled(b);
  }

  @Override
  public boolean actAsProxyFor(MapMouseMode mmm) {
    return getMapMouseMode(_defaultMouseMode).actAsProxyFor(mmm);
  }

  @Override
  public boolean actAsProxyFor(MapMouseMode mmm, int pdm) {
    return getMapMouseMode(_defaultMouseMode).actAsProxyFor(mmm,pdm);
  }

  /**
   * Swing runs the one-shot timer's action on the event-dispatch thread, the same thread that
   * delivers mouse events.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    doMousePressed();
  }
  
  @Override
  public void addMapMouseListener(MapMouseListener l) {
    for (MapMouseMode mode : modeList) {
      mode.addMapMouseListener(l);
    }
  }

  @Override
  public void addPropertyChangeListener(PropertyChangeListener pcl) {
    for (MapMouseMode mode : modeList) {
      mode.addPropertyChangeListener(pcl);
    }
  }

  /**
   * Reads and clears the held press, so one click replays at most once. For a left press,
   * BUTTON1_DOWN_MASK is cleared and BUTTON3_DOWN_MASK set, so the replayed press and release look
   * like right-button events at the same point and time.
   */
  private void doMousePressed() {
    MouseEvent e = mousePressedEvent;
    if (e == null){
      return;
    }
    mousePressedEvent = null;
    // Chosen from the original event's Alt or Shift state, so the replay reaches the same sub-mode
    // as the press unless the global mode changed.
    MapMouseMode mapMouseMode = getMapMouseMode(e);
    
    // Make the press and release events appear as though they were made with
    // right (or meta) down instead of left (or ctrl) down mouse clicks.
    int modifiers = e.getModifiersEx();

    int button = e.getButton();
    modifiers &= ~InputEvent.getMaskForButton(button);
    button = MouseEvent.BUTTON3;
    modifiers |= InputEvent.getMaskForButton(button);
    e = new MouseEvent(
        e.getComponent(),
        MouseEvent.MOUSE_PRESSED,
        e.getWhen(),
        modifiers,
        e.getX(),
        e.getY(),
        e.getClickCount(),
        e.isPopupTrigger(),
        button);
    mapMouseMode.mousePressed(e);
    e = new MouseEvent(
        e.getComponent(),
        MouseEvent.MOUSE_RELEASED,
        e.getWhen(),
        modifiers,
        e.getX(),
        e.getY(),
        e.getClickCount(),
        e.isPopupTrigger(),
        button);
    mapMouseMode.mouseReleased(e);
  }

  @Override
  public Icon getGUIIcon() {
    return getMapMouseMode(_defaultMouseMode).getGUIIcon();
  }

  @Override
  public String getID() {
    return modeID;
  }

  /**
   * Alt forces NAV and Shift forces COMBO, Alt winning if both are held; with neither, or a null
   * event, the global mode decides.
   */
  protected MapMouseMode getMapMouseMode(InputEvent e) {
    MOUSE_MODE mouseMode = getMouseMode();
    if (e != null) {
      if (e.isAltDown()) {
        mouseMode = MOUSE_MODE.NAV;
      } else if (e.isShiftDown()) {
        mouseMode = MOUSE_MODE.COMBO;
      }
    }
    return getMapMouseMode(mouseMode);
  }

  private MapMouseMode getMapMouseMode(MOUSE_MODE mouseMode) {
    return modeList.get(mouseMode.ordinal());
  }
  
  public List<MapMouseMode> getMapMouseModes() {
    return modeList;
  }
  
  @Override
  public Cursor getModeCursor() {
    return getMapMouseMode(_defaultMouseMode).getModeCursor();
  }

  @Override
  public String getPrettyName() {
    return getMapMouseMode(_defaultMouseMode).getPrettyName();
  }

  @Override
  public MapMouseMode getProxied() {
    return getMapMouseMode(_defaultMouseMode).getProxied();
  }

  @Override
  public int getProxyDistributionMask() {
    return getMapMouseMode(_defaultMouseMode).getProxyDistributionMask();
  }

  @Override
  public boolean isProxyFor(MapMouseMode mmm) {
    return getMapMouseMode(_defaultMouseMode).isProxyFor(mmm);
  }

  public boolean isTimerEnabled() {
    return _timer != null;
  }
  
  @Override
  public boolean isVisible() {
    return getMapMouseMode(_defaultMouseMode).isVisible();
  }
  
  @Override
  public void listenerPaint(Object source, Graphics graphics) {
    getMapMouseMode(_defaultMouseMode).listenerPaint(source, graphics);
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    getMapMouseMode(e).mouseClicked(e);
  }

  @Override
  public void mouseDragged(MouseEvent e) {
    getMapMouseMode(e).mouseDragged(e);
  }

  @Override
  public void mouseEntered(MouseEvent e) {
    getMapMouseMode(e).mouseEntered(e);
  }

  @Override
  public void mouseExited(MouseEvent e) {
    getMapMouseMode(e).mouseExited(e);
  }
  
  @Override
  public void mouseMoved(MouseEvent e) {
    getMapMouseMode(e).mouseMoved(e);
  }
  
  /**
   * Each press stops the timer and drops any held press, so a double click (click count 2 on the
   * second press) cancels the first click's replay. Only a single left click in COMBO mode is
   * held, and the press is still forwarded.
   */
  @Override
  public void mousePressed(MouseEvent e) {
    mousePressedEvent = null;
    Timer timer = _timer;
    if (timer != null) {
      timer.stop();
      if (getMouseMode() == MOUSE_MODE.COMBO &&
          e.getButton() == MouseEvent.BUTTON1 &&
          e.getClickCount() == 1) {
        mousePressedEvent = e;
      }
    }
    getMapMouseMode(e).mousePressed(e);
  }

  /**
   * The timer starts only if the release comes under 200 ms after the held press; a longer hold,
   * such as a drag, never replays.
   */
  @Override
  public void mouseReleased(MouseEvent e) {
    Timer timer = _timer;
    if (timer != null) {
      if (mousePressedEvent != null &&
          e.getButton() == MouseEvent.BUTTON1 &&
          e.getClickCount() == 1) {
        if ((e.getWhen() - mousePressedEvent.getWhen()) < 200) {
          timer.start();
        }
      }
    }
    getMapMouseMode(e).mouseReleased(e);
  }

  @Override
  public void mouseWheelMoved(MouseWheelEvent e) {
    getMapMouseMode(e).mouseWheelMoved(e);
  }

  @Override
  public void releaseProxy() {
    getMapMouseMode(_defaultMouseMode).releaseProxy();
  }

  @Override
  public void removeAllMapMouseListeners() {
    for (MapMouseMode mode : modeList) {
      mode.removeAllMapMouseListeners();
    }
  }

  @Override
  public void removeMapMouseListener(MapMouseListener l) {
    for (MapMouseMode mode : modeList) {
      mode.removeMapMouseListener(l);
    }
  }

  @Override
  public void removePropertyChangeListener(PropertyChangeListener pcl) {
    for (MapMouseMode mode : modeList) {
      mode.removePropertyChangeListener(pcl);
    }
  }

  @Override
  public void setActive(boolean active) {
    getMapMouseMode(_defaultMouseMode).setActive(active);
  }

  @Override
  public void setProxyDistributionMask(int mask) {
    getMapMouseMode(_defaultMouseMode).setProxyDistributionMask(mask);
  }
  
  /**
   * Final because the constructor calls it; does nothing if the requested state already holds.
   * Disabling clears the field before stopping, so later events see no timer.
   */
  public final void setTimerEnabled(boolean b) {
    Timer timer = _timer;
    if (b != (timer != null)) {
      if (b) {
        timer = new Timer(200, this);
        timer.setRepeats(false);
        _timer = timer;
      } else {
        _timer = null;
        timer.stop();
        timer.removeActionListener(this);
      }
    }
  }
  
}
