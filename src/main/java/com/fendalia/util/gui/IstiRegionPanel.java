package com.fendalia.util.gui;

import com.fendalia.util.gis.IstiRegion;
import com.fendalia.util.gis.IstiRegionMgrIntf;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Class IstiRegionPanel shows a list of regions with buttons to add, edit
 * (in an 'IstiRegionEditPanel' dialog) and remove them.  In its dialog
 * (see 'createDialog()') the "OK" button calls the action listeners,
 * which may then fetch the regions with 'getRegionString()'.
 */
public class IstiRegionPanel extends JPanel
{
  private static final long serialVersionUID = 1L;
  /** Separator between regions in the region string. */
  private static final String REGION_SEP_STR = "; ";
  /** The regions ('IstiRegion' objects). */
  private final List regionsList;
  /** The list showing the regions. */
  private final JList regionsJList = new JList();
  /** The "Add" button. */
  private final JButton addButtonObj = new JButton("Add");
  /** The "Edit" button. */
  private final JButton editButtonObj = new JButton("Edit");
  /** The "Remove" button. */
  private final JButton removeButtonObj = new JButton("Remove");
  /** Listeners called when "OK" is clicked. */
  private final List<ActionListener> actionListeners =
                                  new CopyOnWriteArrayList<ActionListener>();
  /** Base name for new regions. */
  private String newRegionNameStr = "Region";
  /** Region manager used to generate names for new regions, or null. */
  private IstiRegionMgrIntf istiRegionMgrObj = null;
  /** Listener for "Help" buttons, or null for none. */
  private ActionListener helpActionListenerObj = null;
  /** The dialog for this panel, or null. */
  private IstiDialogPopup popupObj = null;
  /** Parent component for region-edit dialogs, or null for this panel. */
  private Component editParentComp = null;
  /** The region edit panel whose dialog is showing, or null. */
  private IstiRegionEditPanel editPanelObj = null;

  /**
   * Creates a region panel.
   * @param regionsList the list holding the regions ('IstiRegion'
   * objects) shown and edited by the panel.
   */
  public IstiRegionPanel(List regionsList)
  {
    super(new BorderLayout());
    this.regionsList = regionsList;
    final JScrollPane scrollPaneObj = new JScrollPane(regionsJList);
    scrollPaneObj.setPreferredSize(new Dimension(420, 160));
    add(scrollPaneObj, BorderLayout.CENTER);
    final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    buttonPanel.add(addButtonObj);
    buttonPanel.add(editButtonObj);
    buttonPanel.add(removeButtonObj);
    add(buttonPanel, BorderLayout.SOUTH);
    addButtonObj.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent evtObj)
        {
          editRegion(-1);
        }
      });
    editButtonObj.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent evtObj)
        {
          editRegion(regionsJList.getSelectedIndex());
        }
      });
    removeButtonObj.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent evtObj)
        {
          final int[] idxArr = regionsJList.getSelectedIndices();
          for(int i=idxArr.length-1; i>=0; --i)
            IstiRegionPanel.this.regionsList.remove(idxArr[i]);
          updateList();
        }
      });
    regionsJList.addListSelectionListener(new ListSelectionListener()
      {
        public void valueChanged(ListSelectionEvent evtObj)
        {
          updateButtons();
        }
      });
    regionsJList.addMouseListener(new MouseAdapter()
      {
        public void mouseClicked(MouseEvent evtObj)
        {
          if(evtObj.getClickCount() >= 2 && editButtonObj.isEnabled())
            editButtonObj.doClick();
        }
      });
    updateList();
  }

  /**
   * Shows the regions in the list and updates the buttons.
   */
  private void updateList()
  {
    regionsJList.setListData(regionsList.toArray());
    updateButtons();
  }

  /**
   * Enables the buttons: none while a region is being edited; "Edit" for
   * one selected region; "Remove" for one or more.
   */
  private void updateButtons()
  {
    final int numSel = regionsJList.getSelectedIndices().length;
    addButtonObj.setEnabled(editPanelObj == null);
    editButtonObj.setEnabled(editPanelObj == null && numSel == 1);
    removeButtonObj.setEnabled(editPanelObj == null && numSel > 0);
  }

  /**
   * Shows a dialog to add or edit a region.
   * @param idx the index of the region to edit, or -1 to add a region.
   */
  private void editRegion(final int idx)
  {
    final IstiRegion regionObj =
                          (idx >= 0) ? (IstiRegion)regionsList.get(idx) : null;
    editPanelObj = new IstiRegionEditPanel(regionObj,
          (regionObj == null) ? generateRegionName() : null,
                                                    helpActionListenerObj);
    updateButtons();
    editPanelObj.showDialog((editParentComp != null) ? editParentComp : this,
                   (regionObj == null) ? "Add Region" : "Edit Region",
        new IstiDialogPopup.CloseListener()
        {
          public void dialogClosed(Object evtObj)
          {
            editPanelObj = null;
            if(evtObj instanceof IstiRegion)
            {
              if(idx >= 0)
                regionsList.set(idx, evtObj);
              else
                regionsList.add(evtObj);
            }
            updateList();
          }
        });
  }

  /**
   * Returns a name for a new region, not used by the regions in this
   * panel (nor, if set, in the region manager).
   * @return the region name.
   */
  private String generateRegionName()
  {
    String nameStr = newRegionNameStr;
    do
    {
      nameStr = (istiRegionMgrObj != null) ?
                istiRegionMgrObj.checkGenerateRegionName(nameStr) : nameStr + "1";
    }
    while(isRegionNameUsed(nameStr));
    return nameStr;
  }

  /**
   * Determines if a region in this panel has the name (ignoring case).
   * @param nameStr the name.
   * @return true if the name is used.
   */
  private boolean isRegionNameUsed(String nameStr)
  {
    for(Object obj : regionsList)
    {
      if(((IstiRegion)obj).getName().equalsIgnoreCase(nameStr))
        return true;
    }
    return false;
  }

  /**
   * Sets the base name for new regions (a number is appended).
   * @param str the base name.
   */
  public void setNewRegionNameStr(String str)
  {
    newRegionNameStr = str;
  }

  /**
   * Sets the region manager used to generate names for new regions.
   * @param mgrObj the region manager, or null for none.
   */
  public void setIstiRegionMgrObj(IstiRegionMgrIntf mgrObj)
  {
    istiRegionMgrObj = mgrObj;
  }

  /**
   * Sets the listener for the "Help" buttons of the dialogs; it is called
   * with this panel (or the region edit panel) as the event source.
   * @param listenerObj the listener, or null for no "Help" buttons.
   */
  public void setHelpActionListener(ActionListener listenerObj)
  {
    helpActionListenerObj = listenerObj;
  }

  /**
   * Adds a listener called when "OK" is clicked in the dialog.
   * @param listenerObj the listener.
   */
  public void addActionListener(ActionListener listenerObj)
  {
    actionListeners.add(listenerObj);
  }

  /**
   * Removes a listener added with 'addActionListener()'.
   * @param listenerObj the listener.
   */
  public void removeActionListener(ActionListener listenerObj)
  {
    actionListeners.remove(listenerObj);
  }

  /**
   * Sets the regions from their text form (see 'IstiRegion').
   * @param str the regions text, or null for none.
   */
  public void setRegionString(String str)
  {
    regionsList.clear();
    regionsList.addAll(Arrays.asList(
                          IstiRegion.parseRegions((str != null) ? str : "")));
    updateList();
  }

  /**
   * Returns the text form of the regions (separated by "; ").
   * @return the regions text.
   */
  public String getRegionString()
  {
    final StringBuilder buff = new StringBuilder();
    for(Object obj : regionsList)
    {
      if(buff.length() > 0)
        buff.append(REGION_SEP_STR);
      buff.append(((IstiRegion)obj).getRegionTextValueStr());
    }
    return buff.toString();
  }

  /**
   * Creates a non-modal dialog showing this panel, with "OK", "Cancel"
   * and (if a help listener is set) "Help" buttons.  "OK" calls the action
   * listeners and closes the dialog.  Closing the dialog closes any
   * region-edit dialog.
   * @param titleStr the dialog title.
   * @param parentComp the parent component for the dialog, or null.
   * @param editParentComp the parent component for region-edit dialogs,
   * or null for this panel.
   * @return the dialog.
   */
  public IstiDialogPopup createDialog(String titleStr, Component parentComp,
                                      Component editParentComp)
  {
    this.editParentComp = editParentComp;
    final JButton okButtonObj = new JButton("OK");
    final JButton cancelButtonObj = new JButton("Cancel");
    final JButton helpButtonObj = new JButton("Help");
    final IstiDialogPopup dlgObj = new IstiDialogPopup(parentComp, null, this,
           titleStr, JOptionPane.PLAIN_MESSAGE, (helpActionListenerObj != null) ?
           new Object[] {okButtonObj, cancelButtonObj, helpButtonObj} :
           new Object[] {okButtonObj, cancelButtonObj}, 0, false, true,
                                               JOptionPane.DEFAULT_OPTION);
    okButtonObj.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent evtObj)
        {
          final ActionEvent okEvtObj = new ActionEvent(IstiRegionPanel.this,
                                         ActionEvent.ACTION_PERFORMED, "OK");
          for(ActionListener listenerObj : actionListeners)
            listenerObj.actionPerformed(okEvtObj);
          dlgObj.close();
        }
      });
    cancelButtonObj.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent evtObj)
        {
          dlgObj.close();
        }
      });
    helpButtonObj.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent evtObj)
        {
          helpActionListenerObj.actionPerformed(new ActionEvent(
                IstiRegionPanel.this, ActionEvent.ACTION_PERFORMED, "Help"));
        }
      });
    dlgObj.addCloseListener(new IstiDialogPopup.CloseListener()
      {
        public void dialogClosed(Object evtObj)
        {
          if(editPanelObj != null)
            editPanelObj.closeDialog();
        }
      });
    popupObj = dlgObj;
    return dlgObj;
  }

  /**
   * Determines if the dialog for this panel is showing.
   * @return true if the dialog is visible.
   */
  public boolean isDialogVisible()
  {
    return popupObj != null && popupObj.isVisible();
  }

  /**
   * Brings the dialog for this panel (if any) to the front.
   */
  public void requestFocus()
  {
    if(popupObj != null)
      popupObj.requestFocus();
    else
      super.requestFocus();
  }
}
