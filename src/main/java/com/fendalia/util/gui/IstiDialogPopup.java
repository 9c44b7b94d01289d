package com.fendalia.util.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Class IstiDialogPopup shows a 'JOptionPane' in its own 'JDialog'.  The
 * dialog may be shown again after it is closed, and a non-modal dialog
 * may be waited on (see 'showAndWait()').  An option type of -99 gives
 * a dialog without option buttons.
 */
public class IstiDialogPopup
{
  /** Option type value for a dialog without option buttons. */
  private static final int NO_BUTTONS_OPTION = -99;
  /** The option pane shown in the dialog. */
  private final JOptionPane optionPaneObj;
  /** The dialog. */
  private final JDialog dialogObj;
  /** True if the dialog is modal. */
  private final boolean modalFlag;
  /** Listeners called when the dialog is closed. */
  private final List<CloseListener> closeListeners =
                                   new CopyOnWriteArrayList<CloseListener>();
  /** Component to receive the focus when the dialog is shown, or null. */
  private Component initialFocusCompObj = null;
  /** True to pack the dialog each time it is shown. */
  private boolean repackNeededFlag = true;
  /** True while the initial focus is to be set. */
  private boolean focusPendingFlag = false;
  /** Set true by 'close()'; set false by 'show()'. */
  private volatile boolean closedFlag = false;
  /** Event loop used by 'showAndWait()' on the event-dispatch thread. */
  private SecondaryLoop waitLoopObj = null;

  /**
   * Creates a dialog popup.
   * @param parentComp the parent component, or null.
   * @param iconObj the icon to show, or null for the message-type icon.
   * @param msgObj the message object (string or component).
   * @param titleStr the dialog title.
   * @param msgType the 'JOptionPane' message type.
   * @param optionsArr the option buttons (objects or components), or
   * null for the buttons of 'optionType'.
   * @param initialValueIdx index of the initially selected option.
   * @param modalFlag true for a modal dialog.
   * @param resizableFlag true if the user may resize the dialog.
   * @param optionType the 'JOptionPane' option type, or -99 for no
   * buttons.
   */
  public IstiDialogPopup(Component parentComp, Icon iconObj, Object msgObj,
                         String titleStr, int msgType, Object[] optionsArr,
                         int initialValueIdx, boolean modalFlag,
                         boolean resizableFlag, int optionType)
  {
    this.modalFlag = modalFlag;
    if(optionsArr == null && optionType == NO_BUTTONS_OPTION)
      optionsArr = new Object[0];
    optionPaneObj = new JOptionPane(msgObj, msgType,
        (optionType == NO_BUTTONS_OPTION) ? JOptionPane.DEFAULT_OPTION :
        optionType, iconObj, optionsArr, (optionsArr != null &&
        initialValueIdx >= 0 && initialValueIdx < optionsArr.length) ?
        optionsArr[initialValueIdx] : null);
    final Window ownerObj = (parentComp == null || parentComp instanceof
                 Window) ? (Window)parentComp :
                 SwingUtilities.getWindowAncestor(parentComp);
    dialogObj = new JDialog(ownerObj, titleStr, modalFlag ?
          Dialog.ModalityType.APPLICATION_MODAL :
                                         Dialog.ModalityType.MODELESS);
    dialogObj.getContentPane().add(optionPaneObj, BorderLayout.CENTER);
    dialogObj.setResizable(resizableFlag);
    dialogObj.pack();
    dialogObj.setLocationRelativeTo(parentComp);
    optionPaneObj.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY,
        new PropertyChangeListener()
        {
          public void propertyChange(PropertyChangeEvent evtObj)
          {     //option button pressed; close dialog
            if(dialogObj.isVisible() &&
                      evtObj.getNewValue() != JOptionPane.UNINITIALIZED_VALUE)
              close();
          }
        });
    dialogObj.addWindowListener(new WindowAdapter()
      {
        public void windowClosing(WindowEvent evtObj)
        {
          close();
        }
      });
    dialogObj.addWindowFocusListener(new WindowAdapter()
      {
        public void windowGainedFocus(WindowEvent evtObj)
        {
          if(focusPendingFlag)
          {     //first focus after show; set initial focus
            focusPendingFlag = false;
            setInitialFocus();
          }
        }
      });
  }

  /**
   * Creates a resizable dialog popup.
   * @param parentComp the parent component, or null.
   * @param msgObj the message object.
   * @param titleStr the dialog title.
   * @param msgType the 'JOptionPane' message type.
   * @param modalFlag true for a modal dialog.
   * @param optionType the 'JOptionPane' option type, or -99 for no
   * buttons.
   */
  public IstiDialogPopup(Component parentComp, Object msgObj,
                         String titleStr, int msgType, boolean modalFlag,
                         int optionType)
  {
    this(parentComp, null, msgObj, titleStr, msgType, null, 0, modalFlag,
                                                          true, optionType);
  }

  /**
   * Creates a resizable dialog popup with the given option buttons.
   * @param parentComp the parent component, or null.
   * @param msgObj the message object.
   * @param titleStr the dialog title.
   * @param optionsArr the option buttons.
   * @param initialValueIdx index of the initially selected option.
   * @param modalFlag true for a modal dialog.
   */
  public IstiDialogPopup(Component parentComp, Object msgObj,
                         String titleStr, Object[] optionsArr,
                         int initialValueIdx, boolean modalFlag)
  {
    this(parentComp, null, msgObj, titleStr, JOptionPane.PLAIN_MESSAGE,
         optionsArr, initialValueIdx, modalFlag, true,
                                               JOptionPane.DEFAULT_OPTION);
  }

  /**
   * Creates a resizable dialog popup.
   * @param parentComp the parent component, or null.
   * @param msgObj the message object.
   * @param titleStr the dialog title.
   * @param msgType the 'JOptionPane' message type.
   * @param optionsArr the option buttons, or null for none.
   * @param modalFlag true for a modal dialog.
   */
  public IstiDialogPopup(Component parentComp, Object msgObj,
                         String titleStr, int msgType, Object[] optionsArr,
                         boolean modalFlag)
  {
    this(parentComp, null, msgObj, titleStr, msgType, optionsArr, 0,
                                      modalFlag, true, NO_BUTTONS_OPTION);
  }

  /**
   * Creates a resizable dialog popup with a plain message.
   * @param parentComp the parent component, or null.
   * @param msgObj the message object.
   * @param titleStr the dialog title.
   * @param modalFlag true for a modal dialog.
   * @param optionType the 'JOptionPane' option type, or -99 for no
   * buttons.
   */
  public IstiDialogPopup(Component parentComp, Object msgObj,
                         String titleStr, boolean modalFlag, int optionType)
  {
    this(parentComp, msgObj, titleStr, JOptionPane.PLAIN_MESSAGE, modalFlag,
                                                                optionType);
  }

  /**
   * Creates a resizable dialog popup with a single button.
   * @param parentComp the parent component, or null.
   * @param msgObj the message object.
   * @param titleStr the dialog title.
   * @param buttonStr the text for the button.
   * @param modalFlag true for a modal dialog.
   */
  public IstiDialogPopup(Component parentComp, Object msgObj,
                         String titleStr, String buttonStr, boolean modalFlag)
  {
    this(parentComp, msgObj, titleStr, new Object[] {buttonStr}, 0,
                                                                 modalFlag);
  }

  /**
   * Shows the dialog.  A modal dialog is shown until it is closed; a
   * non-modal dialog is shown and this method returns at once.
   * @return the selected value for a modal dialog (or null if closed
   * without a selection); null for a non-modal dialog.
   */
  public Object show()
  {
    closedFlag = false;
    focusPendingFlag = true;
    optionPaneObj.setValue(JOptionPane.UNINITIALIZED_VALUE);
    if(repackNeededFlag)
      dialogObj.pack();
    dialogObj.setVisible(true);
    return modalFlag ? getValue() : null;
  }

  /**
   * Shows the dialog and waits until it is closed (even if non-modal).
   * @return the selected value, or null if closed without a selection.
   */
  public Object showAndWait()
  {
    show();
    if(modalFlag)
      return getValue();
    if(EventQueue.isDispatchThread())
    {     //keep dispatching events while waiting
      final SecondaryLoop loopObj = Toolkit.getDefaultToolkit().
                                 getSystemEventQueue().createSecondaryLoop();
      waitLoopObj = loopObj;
      if(!closedFlag)
        loopObj.enter();
    }
    else
    {
      synchronized(closeListeners)
      {
        while(!closedFlag)
        {
          try
          {
            closeListeners.wait();
          }
          catch(InterruptedException ex)
          {
            Thread.currentThread().interrupt();
            break;
          }
        }
      }
    }
    return getValue();
  }

  /**
   * Shows the dialog, waits until it is closed and returns the index of
   * the selected option (the 'JOptionPane' result when no options array
   * was given).
   * @return the selected index, or 'JOptionPane.CLOSED_OPTION' if the
   * dialog was closed without a selection.
   */
  public int showAndReturnIndex()
  {
    final Object valueObj;
    if((valueObj=showAndWait()) == null)
      return JOptionPane.CLOSED_OPTION;
    final Object[] optionsArr;
    if((optionsArr=optionPaneObj.getOptions()) == null)
    {
      return (valueObj instanceof Integer) ? (Integer)valueObj :
                                                  JOptionPane.CLOSED_OPTION;
    }
    for(int i=0; i<optionsArr.length; ++i)
    {
      if(valueObj.equals(optionsArr[i]))
        return i;
    }
    return JOptionPane.CLOSED_OPTION;
  }

  /**
   * Closes the dialog and calls the close listeners.  May be called from
   * any thread.
   */
  public void close()
  {
    if(EventQueue.isDispatchThread())
      doClose();
    else
      SwingUtilities.invokeLater(this::doClose);
  }

  /**
   * Closes the dialog (disposes it if its default close operation is
   * 'DISPOSE_ON_CLOSE'), then calls the close listeners if not already
   * closed.
   */
  private void doClose()
  {
    if(dialogObj.getDefaultCloseOperation() ==
                                          WindowConstants.DISPOSE_ON_CLOSE)
      dialogObj.dispose();
    else
      dialogObj.setVisible(false);
    if(closedFlag)
      return;
    synchronized(closeListeners)
    {
      closedFlag = true;
      closeListeners.notifyAll();
    }
    if(waitLoopObj != null)
    {
      waitLoopObj.exit();
      waitLoopObj = null;
    }
    final Object valueObj = getValue();
    for(CloseListener listenerObj : closeListeners)
      listenerObj.dialogClosed(valueObj);
  }

  /**
   * Returns the value selected in the option pane.
   * @return the selected value, or null if none.
   */
  private Object getValue()
  {
    final Object valueObj = optionPaneObj.getValue();
    return (valueObj == JOptionPane.UNINITIALIZED_VALUE) ? null : valueObj;
  }

  /**
   * Adds a listener called when the dialog is closed.
   * @param listenerObj the listener.
   */
  public void addCloseListener(CloseListener listenerObj)
  {
    closeListeners.add(listenerObj);
  }

  /**
   * Shows the dialog ('show()') or closes it ('close()').
   * @param flag true to show; false to close.
   */
  public void setVisible(boolean flag)
  {
    if(flag)
      show();
    else
      close();
  }

  /**
   * Calls 'setVisible()' later on the event-dispatch thread, so it may be
   * called from any thread without blocking.
   * @param flag true to show; false to close.
   */
  public void setVisibleViaInvokeLater(final boolean flag)
  {
    SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          setVisible(flag);
        }
      });
  }

  /**
   * Determines if the dialog is showing.
   * @return true if the dialog is visible.
   */
  public boolean isVisible()
  {
    return dialogObj.isVisible();
  }

  /**
   * Brings the dialog to the front and requests the focus for it.
   */
  public void requestFocus()
  {
    dialogObj.toFront();
    dialogObj.requestFocus();
  }

  /**
   * Sets the component to receive the focus each time the dialog is
   * shown (by default the initially selected option button).
   * @param compObj the component, or null.
   */
  public void setInitialFocusComponent(Component compObj)
  {
    initialFocusCompObj = compObj;
  }

  /**
   * Requests the focus for the initial-focus component (or, if none, for
   * the initially selected option button).
   */
  public void setInitialFocus()
  {
    if(initialFocusCompObj != null)
      initialFocusCompObj.requestFocusInWindow();
    else
      optionPaneObj.selectInitialValue();
  }

  /**
   * Sets whether the dialog is packed each time it is shown.
   * @param flag true to pack on each show (the default); false to keep
   * the current size.
   */
  public void setRepackNeededFlag(boolean flag)
  {
    repackNeededFlag = flag;
  }

  /**
   * Disposes the dialog window.
   */
  public void dispose()
  {
    dialogObj.dispose();
  }

  /**
   * Sizes the dialog to its contents.
   */
  public void pack()
  {
    dialogObj.pack();
  }

  /**
   * Returns the preferred size of the dialog.
   * @return the preferred size.
   */
  public Dimension getPreferredSize()
  {
    return dialogObj.getPreferredSize();
  }

  /**
   * Sets the minimum size of the dialog.
   * @param dimObj the minimum size.
   */
  public void setMinimumSize(Dimension dimObj)
  {
    dialogObj.setMinimumSize(dimObj);
  }

  /**
   * Sets the location of the dialog.
   * @param x the x screen coordinate.
   * @param y the y screen coordinate.
   */
  public void setLocation(int x, int y)
  {
    dialogObj.setLocation(x, y);
  }

  /**
   * Sets the location of the dialog.
   * @param pointObj the screen location.
   */
  public void setLocation(Point pointObj)
  {
    dialogObj.setLocation(pointObj);
  }

  /**
   * Centers the dialog over the given component.
   * @param compObj the component, or null to center on the screen.
   */
  public void setLocationRelativeTo(Component compObj)
  {
    dialogObj.setLocationRelativeTo(compObj);
  }

  /**
   * Sets the operation done when the user closes the dialog window.
   * @param operation a 'WindowConstants' close operation.
   */
  public void setDefaultCloseOperation(int operation)
  {
    dialogObj.setDefaultCloseOperation(operation);
  }

  /**
   * Adds a window listener to the dialog.
   * @param listenerObj the listener.
   */
  public void addWindowListener(WindowListener listenerObj)
  {
    dialogObj.addWindowListener(listenerObj);
  }

  /**
   * Returns the option pane shown in the dialog.
   * @return the option pane.
   */
  public JOptionPane getOptionPaneObj()
  {
    return optionPaneObj;
  }

  /**
   * Returns the dialog window.
   * @return the dialog.
   */
  public JDialog getDialogObj()
  {
    return dialogObj;
  }

  /**
   * Shows a modal information message and waits until it is closed.
   * @param parentComp the parent component, or null.
   * @param msgObj the message object.
   * @param titleStr the dialog title.
   */
  public static void showMessageDialog(Component parentComp, Object msgObj,
                                       String titleStr)
  {
    showMessageDialog(parentComp, msgObj, titleStr, true, true);
  }

  /**
   * Shows an information message.
   * @param parentComp the parent component, or null.
   * @param msgObj the message object.
   * @param titleStr the dialog title.
   * @param modalFlag true for a modal dialog.
   * @param waitFlag true to wait until the dialog is closed.
   */
  public static void showMessageDialog(Component parentComp, Object msgObj,
                       String titleStr, boolean modalFlag, boolean waitFlag)
  {
    showOptionDialog(parentComp, msgObj, titleStr,
                     JOptionPane.DEFAULT_OPTION,
                     JOptionPane.INFORMATION_MESSAGE, modalFlag, waitFlag);
  }

  /**
   * Shows a modal option dialog and waits until it is closed.
   * @param parentComp the parent component, or null.
   * @param msgObj the message object.
   * @param titleStr the dialog title.
   * @param optionType the 'JOptionPane' option type.
   * @param msgType the 'JOptionPane' message type.
   * @return the 'JOptionPane' option selected, or
   * 'JOptionPane.CLOSED_OPTION'.
   */
  public static int showOptionDialog(Component parentComp, Object msgObj,
                          String titleStr, int optionType, int msgType)
  {
    return showOptionDialog(parentComp, msgObj, titleStr, optionType,
                                                       msgType, true, true);
  }

  /**
   * Shows an option dialog with a question message.
   * @param parentComp the parent component, or null.
   * @param msgObj the message object.
   * @param titleStr the dialog title.
   * @param optionType the 'JOptionPane' option type.
   * @param modalFlag true for a modal dialog.
   * @param waitFlag true to wait until the dialog is closed.
   * @return the 'JOptionPane' option selected, or
   * 'JOptionPane.CLOSED_OPTION' if closed or not waited on.
   */
  public static int showOptionDialog(Component parentComp, Object msgObj,
                         String titleStr, int optionType, boolean modalFlag,
                         boolean waitFlag)
  {
    return showOptionDialog(parentComp, msgObj, titleStr, optionType,
                       JOptionPane.QUESTION_MESSAGE, modalFlag, waitFlag);
  }

  /**
   * Shows an option dialog.
   * @param parentComp the parent component, or null.
   * @param msgObj the message object.
   * @param titleStr the dialog title.
   * @param optionType the 'JOptionPane' option type.
   * @param msgType the 'JOptionPane' message type.
   * @param modalFlag true for a modal dialog.
   * @param waitFlag true to wait until the dialog is closed.
   * @return the 'JOptionPane' option selected, or
   * 'JOptionPane.CLOSED_OPTION' if closed or not waited on.
   */
  public static int showOptionDialog(Component parentComp, Object msgObj,
                         String titleStr, int optionType, int msgType,
                         boolean modalFlag, boolean waitFlag)
  {
    final IstiDialogPopup popupObj = new IstiDialogPopup(parentComp, msgObj,
                                titleStr, msgType, modalFlag, optionType);
    popupObj.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    if(modalFlag || waitFlag)
      return popupObj.showAndReturnIndex();
    popupObj.show();
    return JOptionPane.CLOSED_OPTION;
  }

  /**
   * Interface CloseListener is called when an 'IstiDialogPopup' (or a
   * dialog built on it) is closed.
   */
  public interface CloseListener
  {
    /**
     * Called when the dialog is closed.
     * @param evtObj the value selected in the dialog, or null.
     */
    void dialogClosed(Object evtObj);
  }
}
