package com.fendalia.util.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * Class IstiFileChooser is a file chooser sized from the program frame,
 * with the selection handled as a path string.
 */
public class IstiFileChooser extends JFileChooser
{
  private static final long serialVersionUID = 1L;

  /**
   * Creates a file chooser sized to half the program frame (but no
   * smaller than its default size).
   * @param frameWidth the program frame width.
   * @param frameHeight the program frame height.
   * @return the file chooser.
   */
  public static IstiFileChooser createFileChooser(int frameWidth,
                                                  int frameHeight)
  {
    final IstiFileChooser chooserObj = new IstiFileChooser();
    final Dimension dimObj = chooserObj.getPreferredSize();
    chooserObj.setPreferredSize(new Dimension(Math.max(dimObj.width,
            frameWidth/2), Math.max(dimObj.height, frameHeight/2)));
    return chooserObj;
  }

  /**
   * Sets the selected file (and the directory containing it).
   * @param pathStr the file path.
   */
  public void setCurrentSelection(String pathStr)
  {
    setSelectedFile(new File(pathStr));
  }

  /**
   * Returns the path of the selected file.
   * @return the path, or null if no file is selected.
   */
  public String getCurrentSelection()
  {
    final File fileObj;
    return ((fileObj=getSelectedFile()) != null) ? fileObj.getPath() : null;
  }

  /**
   * Shows the chooser in a modal "Open" dialog.
   * @param parentComp the parent component, or null.
   * @return 'APPROVE_OPTION', 'CANCEL_OPTION' or 'ERROR_OPTION'.
   */
  public int showDialog(Component parentComp)
  {
    return showOpenDialog(parentComp);
  }
}
