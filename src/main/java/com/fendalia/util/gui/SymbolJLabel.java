package com.fendalia.util.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * Class SymbolJLabel is a label that shows a symbol (symbol object 1: a
 * filled circle with an outline) to the left of its text.  A spacer
 * string may be put before the text; the symbol may be moved by an
 * x-offset (a negative offset moves it left, into the room the spacer
 * leaves).
 */
public class SymbolJLabel extends JLabel
{
  private static final long serialVersionUID = 1L;
  /** The default gap between the symbol and the text. */
  private static final int DEF_SYMBOL_GAP = 4;
  /** The fill color of the symbol, or null for none. */
  private Color colorObj;
  /** The outline color of the symbol, or null for none. */
  private Color outlineColorObj = null;
  /** The symbol object (0 = none; 1 = circle). */
  private int symbolObject = 0;
  /** The symbol size in pixels. */
  private int symbolSize = 10;
  /** The label text (without the spacer). */
  private String labelText;
  /** The spacer string put before the label text. */
  private String spacerString = "";

  /**
   * Creates a symbol label (without a symbol until 'setSymbolObject()' is
   * called).
   * @param textStr the label text.
   * @param colorObj the fill color of the symbol, or null.
   * @param opaqueFlag true if the label paints its background.
   */
  public SymbolJLabel(String textStr, Color colorObj, boolean opaqueFlag)
  {
    super(textStr);
    labelText = textStr;
    this.colorObj = colorObj;
    setOpaque(opaqueFlag);
    setIconTextGap(DEF_SYMBOL_GAP);
    setIcon(new Icon()
      {
        public int getIconWidth()
        {
          return (symbolObject != 0) ? symbolSize : 0;
        }

        public int getIconHeight()
        {
          return (symbolObject != 0) ? symbolSize : 0;
        }

        public void paintIcon(Component c, Graphics g, int x, int y)
        {
          paintSymbol(g, x, y);
        }
      });
  }

  /**
   * Paints the symbol.
   * @param g the graphics context.
   * @param x the x position of the symbol.
   * @param y the y position of the symbol.
   */
  private void paintSymbol(Graphics g, int x, int y)
  {
    if(symbolObject != 1)
      return;
    final Graphics2D g2 = (Graphics2D)g.create();
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                          RenderingHints.VALUE_ANTIALIAS_ON);
    if(colorObj != null)
    {
      g2.setColor(colorObj);
      g2.fillOval(x, y, symbolSize-1, symbolSize-1);
    }
    if(outlineColorObj != null)
    {
      g2.setColor(outlineColorObj);
      g2.drawOval(x, y, symbolSize-1, symbolSize-1);
    }
    g2.dispose();
  }

  /**
   * Sets the fill color of the symbol.
   * @param colorObj the color, or null for no fill.
   */
  public void setColorObj(Color colorObj)
  {
    this.colorObj = colorObj;
    repaint();
  }

  /**
   * Sets the outline color of the symbol.
   * @param colorObj the color, or null for no outline.
   */
  public void setOutlineColorObj(Color colorObj)
  {
    outlineColorObj = colorObj;
    repaint();
  }

  /**
   * Sets the symbol object.
   * @param symbolObject 0 for none; 1 for a circle.
   */
  public void setSymbolObject(int symbolObject)
  {
    this.symbolObject = symbolObject;
    revalidate();
    repaint();
  }

  /**
   * Sets the symbol size.
   * @param size the width and height of the symbol in pixels.
   */
  public void setSymbolSize(int size)
  {
    symbolSize = size;
    revalidate();
    repaint();
  }

  /**
   * Sets the x-offset of the symbol, relative to its default position.
   * @param offset the offset in pixels (negative moves the symbol left,
   * into the room the spacer string leaves).
   */
  public void setSymbolXOffset(int offset)
  {
    setIconTextGap(DEF_SYMBOL_GAP + offset);
  }

  /**
   * Sets the spacer string put before the label text.
   * @param str the spacer string (usually spaces).
   */
  public void setSpacerString(String str)
  {
    spacerString = (str != null) ? str : "";
    setText(spacerString + labelText);
  }

  /**
   * Sets the label text (shown after the spacer string).
   * @param str the label text.
   */
  public void setLabelText(String str)
  {
    labelText = str;
    setText(spacerString + labelText);
  }
}
