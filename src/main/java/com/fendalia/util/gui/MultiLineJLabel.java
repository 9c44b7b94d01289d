package com.fendalia.util.gui;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Class MultiLineJLabel is a label that wraps its text at word boundaries
 * over several lines (a read-only text area that looks like a label).
 */
public class MultiLineJLabel extends JTextArea
{
  private static final long serialVersionUID = 1L;

  /**
   * Creates a multi-line label.
   * @param textStr the text.
   * @param columns the number of columns (sets the preferred width).
   */
  public MultiLineJLabel(String textStr, int columns)
  {
    super(textStr, 0, columns);
    setEditable(false);
    setLineWrap(true);
    setWrapStyleWord(true);
    setOpaque(false);
    setFocusable(false);
    setBorder(null);
    setFont(UIManager.getFont("Label.font"));
  }
}
