package com.fendalia.util.gui;

import com.fendalia.util.CallBackStringFlag;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Class ViewHTMLPanel shows an HTML page.  A clicked link is passed to
 * the link call-back object (which may load it with 'doSetPage()'), or,
 * if none, loaded into the panel.  The panel may be shown in a dialog.
 */
public class ViewHTMLPanel extends JPanel
{
  private static final long serialVersionUID = 1L;
  /** The pane showing the page. */
  private final JEditorPane editorPaneObj = new JEditorPane();
  /** Pages shown before the current one (for the "Back" button). */
  private final Deque<URL> historyStack = new ArrayDeque<URL>();
  /** The "Back" button, or null for none. */
  private final JButton backButtonObj;
  /** The dialog showing this panel, or null. */
  private IstiDialogPopup popupObj = null;

  /**
   * Creates an HTML panel.
   * @param urlObj the page to show, or null for none.
   * @param width the preferred width.
   * @param height the preferred height.
   * @param htmlStr HTML text to show when no page is given, or null.
   * @param backButtonFlag true for a "Back" button.
   * @param editableFlag true to allow editing of the text.
   * @param linkCallBackObj the object called with the URL string of a
   * clicked link (returning false if the link was not used), or null to
   * load clicked links into the panel.
   * @param closeButtonFlag true for a "Close" button (which closes the
   * dialog showing the panel).
   */
  public ViewHTMLPanel(URL urlObj, int width, int height, String htmlStr,
                       boolean backButtonFlag, boolean editableFlag,
                       final CallBackStringFlag linkCallBackObj,
                       boolean closeButtonFlag)
  {
    super(new BorderLayout());
    setPreferredSize(new Dimension(width, height));
    editorPaneObj.setEditable(editableFlag);
    editorPaneObj.setContentType("text/html");
    if(htmlStr != null)
      editorPaneObj.setText(htmlStr);
    editorPaneObj.addHyperlinkListener(new HyperlinkListener()
      {
        public void hyperlinkUpdate(HyperlinkEvent evtObj)
        {
          if(evtObj.getEventType() != HyperlinkEvent.EventType.ACTIVATED)
            return;
          final boolean usedFlag = (linkCallBackObj != null) ?
              linkCallBackObj.callBackFlagMethod((evtObj.getURL() != null) ?
              evtObj.getURL().toString() : evtObj.getDescription()) :
              doSetPage(evtObj.getURL());
          if(!usedFlag)
            Toolkit.getDefaultToolkit().beep();
        }
      });
    add(new JScrollPane(editorPaneObj), BorderLayout.CENTER);
    final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    if(backButtonFlag)
    {
      backButtonObj = new JButton("Back");
      backButtonObj.setEnabled(false);
      backButtonObj.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent evtObj)
          {
            if(!historyStack.isEmpty())
              loadPage(historyStack.pop());
            backButtonObj.setEnabled(!historyStack.isEmpty());
          }
        });
      buttonPanel.add(backButtonObj);
    }
    else
      backButtonObj = null;
    if(closeButtonFlag)
    {
      final JButton closeButtonObj = new JButton("Close");
      closeButtonObj.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent evtObj)
          {
            closeDialog();
          }
        });
      buttonPanel.add(closeButtonObj);
    }
    if(buttonPanel.getComponentCount() > 0)
      add(buttonPanel, BorderLayout.SOUTH);
    if(urlObj != null)
      setPage(urlObj);
  }

  /**
   * Shows the page, or an error message if it cannot be loaded.
   * @param urlObj the page URL.
   */
  public void setPage(URL urlObj)
  {
    if(!doSetPage(urlObj))
    {
      editorPaneObj.setContentType("text/plain");
      editorPaneObj.setText("Unable to load page:  " + urlObj);
    }
  }

  /**
   * Shows the page; the current page (if any) becomes the "Back" page.
   * @param urlObj the page URL.
   * @return true if the page was loaded; false if not.
   */
  public boolean doSetPage(URL urlObj)
  {
    final URL currentUrlObj = editorPaneObj.getPage();
    if(!loadPage(urlObj))
      return false;
    if(currentUrlObj != null && backButtonObj != null)
    {
      historyStack.push(currentUrlObj);
      backButtonObj.setEnabled(true);
    }
    return true;
  }

  /**
   * Loads the page into the pane.
   * @param urlObj the page URL.
   * @return true if the page was loaded; false if not.
   */
  private boolean loadPage(URL urlObj)
  {
    try
    {
      editorPaneObj.setPage(urlObj);
      return true;
    }
    catch(IOException ex)
    {
      return false;
    }
  }

  /**
   * Shows the panel in a dialog without option buttons.  When the dialog
   * is closed the panel is made not visible.
   * @param parentComp the parent component, or null.
   * @param titleStr the dialog title.
   * @param modalFlag true for a modal dialog (this method then returns
   * when it is closed).
   */
  public void showInDialog(Container parentComp, String titleStr,
                           boolean modalFlag)
  {
    setVisible(true);
    final IstiDialogPopup dlgObj = new IstiDialogPopup(parentComp, this,
                    titleStr, JOptionPane.PLAIN_MESSAGE, modalFlag, -99);
    dlgObj.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    dlgObj.addCloseListener(new IstiDialogPopup.CloseListener()
      {
        public void dialogClosed(Object evtObj)
        {
          setVisible(false);
        }
      });
    popupObj = dlgObj;
    dlgObj.show();
  }

  /**
   * Closes the dialog showing the panel, if any.
   */
  public void closeDialog()
  {
    if(popupObj != null)
      popupObj.close();
  }

  /**
   * Brings the dialog showing the panel (if any) to the front.
   */
  public void requestFocus()
  {
    if(popupObj != null)
      popupObj.requestFocus();
    else
      super.requestFocus();
  }
}
