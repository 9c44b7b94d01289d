package com.fendalia.util.gui;

import java.awt.Component;
import java.awt.EventQueue;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Class ProgressDialog is a dialog popup showing a message and a progress
 * bar, with an optional cancel button (which closes the dialog).
 * 'show()' and 'close()' may be called from any thread; they are done in
 * call order on the event-dispatch thread.
 */
public class ProgressDialog extends IstiDialogPopup
{
  /** The progress bar. */
  private final JProgressBar progressBarObj;
  /** True to show only if the dialog has not been closed. */
  private boolean showIfNotClosedFlag = false;
  /** Set true when the dialog is closed. */
  private boolean dialogClosedFlag = false;

  /**
   * Creates a progress dialog.
   * @param parentComp the parent component, or null.
   * @param titleStr the dialog title.
   * @param msgStr the message shown above the progress bar.
   * @param cancelStr the text for the cancel button, or null for no
   * button.
   * @param modalFlag true for a modal dialog.
   */
  public ProgressDialog(Component parentComp, String titleStr, String msgStr,
                        String cancelStr, boolean modalFlag)
  {
    this(parentComp, titleStr, msgStr, cancelStr, modalFlag,
                                                         new JProgressBar());
  }

  /**
   * Creates a progress dialog.
   * @param parentComp the parent component, or null.
   * @param titleStr the dialog title.
   * @param msgStr the message shown above the progress bar.
   * @param cancelStr the text for the cancel button, or null for no
   * button.
   * @param modalFlag true for a modal dialog.
   * @param progressBarObj the progress bar to show.
   */
  private ProgressDialog(Component parentComp, String titleStr,
                         String msgStr, String cancelStr, boolean modalFlag,
                         JProgressBar progressBarObj)
  {
    super(parentComp, null, new Object[] {msgStr, progressBarObj}, titleStr,
          JOptionPane.PLAIN_MESSAGE, (cancelStr != null) ?
          new Object[] {cancelStr} : null, 0, modalFlag, false, -99);
    this.progressBarObj = progressBarObj;
    progressBarObj.setIndeterminate(true);
    addCloseListener(new CloseListener()
      {
        public void dialogClosed(Object evtObj)
        {
          dialogClosedFlag = true;
        }
      });
  }

  /**
   * Returns the progress bar.
   * @return the progress bar.
   */
  public JProgressBar getProgressBarObj()
  {
    return progressBarObj;
  }

  /**
   * Sets whether 'show()' does nothing once the dialog has been closed
   * (as when the work finishes before the dialog is shown).
   * @param flag true to show only if not closed.
   */
  public void setShowIfNotClosed(boolean flag)
  {
    showIfNotClosedFlag = flag;
  }

  /**
   * Shows the dialog (on the event-dispatch thread; if called from another
   * thread this returns at once).
   * @return the selected value for a modal dialog shown on the
   * event-dispatch thread; null otherwise.
   */
  public Object show()
  {
    if(!EventQueue.isDispatchThread())
    {
      SwingUtilities.invokeLater(this::show);
      return null;
    }
    if(showIfNotClosedFlag && dialogClosedFlag)
      return null;
    return super.show();
  }
}
