package com.fendalia.util.gui;

import java.awt.Cursor;

import javax.swing.JButton;

/**
 * Class HandJButton is a button that shows a hand cursor while the mouse
 * is over it.
 */
public class HandJButton extends JButton
{
  private static final long serialVersionUID = 1L;

  /**
   * Creates a button with no text or icon.
   */
  public HandJButton()
  {
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  }
}
