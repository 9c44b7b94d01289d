package com.fendalia.util.gui;

import java.awt.Frame;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.UIManager;

/**
 * Class ToolTipWindow is a small window that shows tool-tip text next to
 * the mouse position.
 */
public class ToolTipWindow extends JWindow
{
  private static final long serialVersionUID = 1L;
  /** Offset of the window from the mouse position, in pixels. */
  private static final int MOUSE_OFFSET = 12;
  /** The label showing the text. */
  private final JLabel labelObj = new JLabel();

  /**
   * Creates a tool-tip window without an owner frame.
   */
  public ToolTipWindow()
  {
    this(null);
  }

  /**
   * Creates a tool-tip window.
   * @param ownerFrame the owner frame, or null.
   */
  public ToolTipWindow(Frame ownerFrame)
  {
    super(ownerFrame);
    labelObj.setOpaque(true);
    labelObj.setBackground(UIManager.getColor("ToolTip.background"));
    labelObj.setForeground(UIManager.getColor("ToolTip.foreground"));
    labelObj.setFont(UIManager.getFont("ToolTip.font"));
    labelObj.setBorder(UIManager.getBorder("ToolTip.border"));
    getContentPane().add(labelObj);
    setFocusableWindowState(false);
  }

  /**
   * Sets the text and sizes the window to it.
   * @param textStr the text (may be HTML).
   */
  public void setText(String textStr)
  {
    labelObj.setText(textStr);
    pack();
  }

  /**
   * Moves the window next to the position of the given mouse event.
   * @param evtObj the mouse event.
   */
  public void setLocation(MouseEvent evtObj)
  {
    final Point pointObj = evtObj.getLocationOnScreen();
    setLocation(pointObj.x + MOUSE_OFFSET, pointObj.y + MOUSE_OFFSET);
  }
}
