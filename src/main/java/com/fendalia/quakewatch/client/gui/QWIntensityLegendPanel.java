package com.fendalia.quakewatch.client.gui;

import com.fendalia.util.CfgPropItem;
import com.fendalia.util.DataChangedListener;
import com.fendalia.util.FileUtils;
import com.fendalia.util.gui.IstiDialogPopup;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * <code>QWIntensityLegendPanel</code> is a GUI for displaying either a basic
 * or a detailed ShakeMap shaking level legend.
 */

public class QWIntensityLegendPanel extends JPanel
                               implements DataChangedListener
{
    //GIF image containing shaking level legend (basic view)
  public static final URL BASIC_IMAGE_URL =
                  FileUtils.fileMultiOpenInputURL("res/ShakeMap_legend_basic.gif");

  /** Intensity legend panel title text. */
  public static final String TITLE_TEXT = "ShakeMap Instrumental Intensity";
  /**
   * Images and labels are loaded once at class initialisation and shared by every panel.
   */
  private static final Icon BASIC_IMAGE = new ImageIcon(BASIC_IMAGE_URL);
  private static final JLabel BASIC_LABEL = new JLabel(BASIC_IMAGE);
  private static final Icon DETAILED_IMAGE;
  /**
   * Static fields initialise in source order, so this URL is set before the static block below
   * uses it.
   */
  private static final URL DETAILED_IMAGE_URL =
                  FileUtils.fileMultiOpenInputURL("res/ShakeMap_legend_detailed.gif");
  private static final JLabel DETAILED_LABEL;

    /** Dialog object used to display panel. */
  private final IstiDialogPopup intensityLegendDialogObj;
    /** Handle of program frame. */
  private final JFrame programFrameObj;
  private final CfgPropItem shakeMapDetailedLegendFlagProp;
  private static final long serialVersionUID = 1L;

  static {
    DETAILED_IMAGE = new ImageIcon(DETAILED_IMAGE_URL);
    DETAILED_LABEL = new JLabel(DETAILED_IMAGE);
  }

  /**
   * Creates a shaking level legend display panel.
   * @param clientObj Handle of main client.
   * @param programFrameObj Handle of program frame.
   */
  public QWIntensityLegendPanel(QWClient clientObj, JFrame programFrameObj)
  {
    super();
    this.programFrameObj = programFrameObj;
    intensityLegendDialogObj = new IstiDialogPopup(programFrameObj, this,
                                             TITLE_TEXT, -1, null, false);
    // Hidden rather than disposed, so setVisible(true) can show the same dialog again.
    intensityLegendDialogObj.setDefaultCloseOperation(
                          JFrame.HIDE_ON_CLOSE); // just hide window
    // Placed relative to the frame's position and size at construction time.
    doSetDialogLocation();                   //position the dialog

    shakeMapDetailedLegendFlagProp =
            clientObj.cfgObj.shakeMapConfig.shakeMapDetailedLegendFlagProp;
    shakeMapDetailedLegendFlagProp.addDataChangedListener(this);

    // Closing from the window decoration clears the menu checkbox, keeping it in step with the
    // dialog.
    intensityLegendDialogObj.getDialogObj().addWindowListener( new WindowAdapter() {
        public void windowClosing( WindowEvent e )
      {
        if ( clientObj.intensityLegendCheckBox != null ) {
            clientObj.intensityLegendCheckBox.setSelected( false );
        }
      }
        });

    setLayout(new BorderLayout());
    // Shows the view matching the current flag; dataChanged() does not use its argument.
    dataChanged(this);
  }//QWIntensityLegendPanel constructor()

  /**
   * Called when the "ShakeMap Detailed Legend" flag has changed.
   * @param sourceObj the source of the property changed event (the object
   * which the <code>DataChangedListener</code> was registered on)
   */
  public void dataChanged(final Object sourceObj)
  {  //called when data changed, sets new detailed view
    // The source is ignored; the flag is always read again.
    setDetailedView(shakeMapDetailedLegendFlagProp.booleanValue());
  }//dataChanged()

  //Sets new detailed view for dialog components if necessary.
  //Assumes caller thread is SwingUtilities event thread.
  private void doSetDetailedView(boolean flgVal)
  {
    if(flgVal)    //if detailed view then display appropriate image
    {
      // Removing a label that is not a child does nothing, so either view can follow either view.
      remove(BASIC_LABEL);
      add(DETAILED_LABEL,BorderLayout.CENTER);
    }
    else          //else basic view so display appropriate image
    {
      remove(DETAILED_LABEL);
      add(BASIC_LABEL,BorderLayout.CENTER);
    }
    // Resizes the dialog to fit whichever image is now shown.
    intensityLegendDialogObj.pack();
  }//doSetDetailedView

  //Sets the location of the dialog.
  //Assumes caller thread is SwingUtilities event thread.
  private void doSetDialogLocation()
  {
    final Point location = programFrameObj.getLocation();
    final Dimension size = programFrameObj.getSize();
    // A frame at (100,50) sized 800x600 puts the dialog at (300,410).
    location.x += size.width/4;
    location.y += size.height*3/5;

    intensityLegendDialogObj.setLocation(location);
  }//doSetDialogLocation()

  /**
   * Returns an indication of whether this panel is currently visible.
   * <p>Assumes caller thread is that owned for SwingUtilities event thread.
   * @return true if this panel is visible.
   */
  public boolean isPanelVisible()
  {
    return intensityLegendDialogObj.isVisible();
  }//isPanelVisible()

  /**
   * Enables or disables the detailed view of ShakeMap intensity levels.
   * <p>Creates a task (on SwingUtilities event thread) which adds components
   * to the dialog if necessary for the new view (removes them if necessary
   * for the existing view).
   * @param flgVal true for a detailed view, false for basic view.
   */
  public void setDetailedView(final boolean flgVal)
  {
    // Runs at once on the event thread, otherwise queues the change there.
    if(SwingUtilities.isEventDispatchThread())
      doSetDetailedView(flgVal);
    else
      SwingUtilities.invokeLater(
         new Runnable()
         {
           public void run()
           {
             doSetDetailedView(flgVal);    //set new display view
           }
         });
  }//setDetailedView()

  /**
   * Sets the location of this dialog.
   * <p>Creates a task (on SwingUtilities event thread) to set the location
   * of the dialog.
   */
  public void setDialogLocation()
  {
    if(SwingUtilities.isEventDispatchThread())
      doSetDialogLocation();
    else
      SwingUtilities.invokeLater(
        new Runnable()
        {
          public void run()
          {
            doSetDialogLocation();    //set dialog location
          }
        });
  }//setDialogLocation()

  /**
   * Sets the visibility state of this panel.
   * <p>Creates a task (on SwingUtilities event thread) which hides or shows
   * the panel as specified (before or after posting of task, depending on
   * the caller thread being the SwingUtilities event thread or not).
   * @param flgVal true to display panel, false to hide.
   */
  public void setVisible(final boolean flgVal)
  {
    // The panel and its dialog are shown or hidden together.
    if(SwingUtilities.isEventDispatchThread())
    {
      super.setVisible(flgVal);            //display the panel
      intensityLegendDialogObj.setVisible(flgVal);
    }
    else                    //not event thread; call later in event thread
      SwingUtilities.invokeLater(
         new Runnable()
         {
           public void run()
           {
             QWIntensityLegendPanel.super.setVisible(flgVal);
             intensityLegendDialogObj.setVisible(flgVal);
           }
         });
  }//setVisible()
}//class QWIntensityLegendPanel
