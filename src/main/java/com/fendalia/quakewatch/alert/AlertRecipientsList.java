package com.fendalia.quakewatch.alert;

import com.fendalia.quakewatch.alertemail.AlertEmailRecipient;
import com.fendalia.quakewatch.alertgui.AlarmRegionConfigDialog;
import com.fendalia.quakewatch.alertgui.AlertRecipientConfigDialog;
import com.fendalia.quakewatch.event.QWEvent;
import com.fendalia.quakewatch.logging.LoggerFactory;
import com.fendalia.quakewatch.util.QWProgramInformationInterface;
import com.fendalia.util.ModIterator;
import com.fendalia.util.UtilFns;
import com.fendalia.util.gis.IstiRegionMgrIntf;
import com.fendalia.util.gui.GuiUtilFns;
import com.fendalia.util.gui.IstiDialogUtil;
import com.fendalia.util.propertyeditor.CfgPropertyInspector;
import com.fendalia.util.propertyeditor.CfgSettingsDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;

/**
 * Class AlertRecipientsList manages a list of AlertRecipient objects 
 * and displays them in a GUI list window.
 */
public class AlertRecipientsList implements List
{
  private static final Logger logger = LoggerFactory.getLogger(AlertRecipientsList.class);
  /**
   * List of alert recipients.
   */
  protected final List recipientsListObj;
  /**
   * JList object for display.
   */
  protected final JList recipientsJListObj;
  /**
   * Panel containing GUI components for this object.
   */
  protected JPanel recipientGUIPanel = null;
  /**
   * Flag set true if edit should be allowed via mouse-click on the GUI list.
   */
  protected boolean mouseClickEditFlag = true;
  /**
   * CfgSettingsDialog object for dialogs.
   */
  private final CfgSettingsDialog cfgSettingsDialog;
  /**
   * QWProgramInformationInterface object for this object.
   */
  private final QWProgramInformationInterface progInfo;
  /**
   * Flag set true if tear-off (application-level) alarm regions config
   * dialog should be displayed.
   */
  private final boolean tearOffRegionsDlgFlag;
  /**
   * Manages ISTI regions.
   */
  private final IstiRegionMgrIntf istiRegionMgrObj;

  /**
   * Creates the object containing alert recipient list.
   * @param progInfo the QWProgramInformationInterface object to use.
   * @param cfgSettingsDialog CfgSettingsDialog object for dialogs.
   */
  public AlertRecipientsList(
        QWProgramInformationInterface progInfo, CfgSettingsDialog cfgSettingsDialog)
  {
    // With no region manager given, new recipients receive a null IstiRegionMgrIntf from
    // doAddNewRecipient.
    this(progInfo, cfgSettingsDialog, false, null);
  }

  /**
   * Creates the object containing alert recipient list.
   * @param progInfo the QWProgramInformationInterface object to use.
   * @param cfgSettingsDialog CfgSettingsDialog object for dialogs.
   * @param tearOffRegionsDlgFlag true if tear-off (application-level)
   * alarm regions config dialog should be displayed.
   */
  public AlertRecipientsList(
        QWProgramInformationInterface progInfo, CfgSettingsDialog cfgSettingsDialog,
                                                      boolean tearOffRegionsDlgFlag)
  {
    this(progInfo, cfgSettingsDialog, tearOffRegionsDlgFlag, null);
  }

  /**
   * Creates the object containing alert recipient list.
   * @param progInfo the QWProgramInformationInterface object to use.
   * @param cfgSettingsDialog CfgSettingsDialog object for dialogs.
   * @param tearOffRegionsDlgFlag true if tear-off (application-level)
   * alarm regions config dialog should be displayed.
   * @param istiRegionMgrObj the IstiRegionMgrIntf object to use.
   */
  public AlertRecipientsList(
                    QWProgramInformationInterface progInfo,
                    CfgSettingsDialog cfgSettingsDialog,
              boolean tearOffRegionsDlgFlag, IstiRegionMgrIntf istiRegionMgrObj)
  {
    recipientsListObj = new Vector();      //list of alert recipients
    recipientsJListObj = new JList();      //JList object for display
    this.progInfo = progInfo;
    this.cfgSettingsDialog = cfgSettingsDialog;
    this.tearOffRegionsDlgFlag = tearOffRegionsDlgFlag;
    this.istiRegionMgrObj = istiRegionMgrObj;
    // The JList shows a snapshot array, not the Vector itself. Any change to recipientsListObj is
    // invisible until doUpdateListModel copies it again. That is why every mutating List method
    // below ends with updateListModel.
    recipientsJListObj.setListData(recipientsListObj.toArray());
      //create mouse listener for recipients list:
    recipientsJListObj.addMouseListener(new MouseAdapter()
          {
            public void mouseClicked(MouseEvent evtObj)
            {
              try
              {
                // mouseClickEditFlag is cleared by setButtonsEnabled(false) while a config dialog
                // is open. This keeps a double-click from opening a second dialog at the same
                // time.
                if(mouseClickEditFlag && evtObj.getClickCount() >= 2)
                {  //mouse double-clicked; get location for selection
                  final int idx = recipientsJListObj.
                                          locationToIndex(evtObj.getPoint());
                  if(idx >= 0)
                  {   //valid location for selection
                    final Object obj;
                    // The element is read from the JList model, which holds the snapshot the user
                    // sees, rather than from the Vector.
                    if((obj=recipientsJListObj.getModel().getElementAt(idx))
                                                  instanceof AlertRecipient)
                    {  //object at selected location is of correct class
                      showConfigDialog((AlertRecipient)obj);
                    }
                  }
                }
              }
              catch(Exception ex)
              {
                logger.warn("Error processing mouse click on " +
                                          "recipients list:  " + ex);
                logger.warn(UtilFns.getStackTraceString(ex));
              }
            }
          });
  }

  /**
   * AbstractAction action for "Add" button.
   */
  public final AbstractAction addButtonActionObj = new AbstractAction("Add") {
    // AbstractAction is Serializable, so each anonymous action declares its own serialVersionUID.
    private static final long serialVersionUID = 1L;

    public void actionPerformed(ActionEvent evtObj)
    {  //add a new recipient
      doAddNewRecipient();
    }
  };

  /**
   * "Add" recipient button.
   */
  protected JButton addButtonObj = null;

  /**
   * AbstractAction action for edit button.
   */
  public final AbstractAction editButtonActionObj = new AbstractAction("Edit") {
    private static final long serialVersionUID = 1L;

    public void actionPerformed(ActionEvent evtObj)
    {  //edit the selected recipient
      doEditSelectedRecipient();
    }
  };

  /**
   * "Edit" recipient button.
   */
  protected JButton editButtonObj = null;

  /**
   * AbstractAction action for "Regions" button.
   */
  public final AbstractAction regionsButtonActionObj = new AbstractAction("Regions")
    {
      private static final long serialVersionUID = 1L;
      public void actionPerformed(ActionEvent evtObj)
      {  //show alarm regions for the selected recipient
        doAlarmRegionsForRecipient();
      }
    };

  /**
   * "Regions" button.
   */
  protected JButton regionsButtonObj = null;

  /**
   * AbstractAction action for "Remove" button.
   */
  public final AbstractAction removeButtonActionObj = new AbstractAction("Remove")
  {
    private static final long serialVersionUID = 1L;

    public void actionPerformed(ActionEvent evtObj)
    {  //remove the selected recipients
      doRemoveSelectedRecipients();
    }
  };

  /**
   * "Remove" button.
   */
  private JButton removeButtonObj = null;

  /**
   * Flag true if we are in "doRemoveSelectedRecipients" method.
   */
  protected boolean inRemoveSelRecipsMethodFlag = false;

  /**
   * Returns the window (Dialog or Frame object) for the given component.
   * @param compObj the Component object.
   * @return The Window (Dialog or Frame object) that contains the given
   * component, or null if none found.
   */
  private static Window doGetWindowForComponent(Component compObj)
  {
    // Walks up the parent chain recursively. Swing JFrame and JDialog extend Frame and Dialog, so
    // they match. A Window that is neither, such as a JWindow, is passed over and the search keeps
    // climbing.
    if(compObj == null)
    {     //bottom of parent chain was found with no Frame/Dialog object
      return null;
    }
    if(compObj instanceof Frame  ||
                           compObj instanceof Dialog)   //found Frame/Dialog
    {
      return (Window)compObj;
    }
    return doGetWindowForComponent(compObj.getParent());
  }

  /**
   * Returns the window (Dialog or Frame object) for the given component.
   * @param compObj the Component object.
   * @return The Dialog or Frame object that contains the given component,
   * if any, or the input component as a dialog-parent object.
   */
  public static Component getWindowForComponent(Component compObj)
  {
    Component parentObj;
    // Falls back to the component itself, so callers always get a non-null dialog parent when
    // given a non-null component.
    return ((parentObj=doGetWindowForComponent(compObj)) != null) ?
                                                    parentObj : compObj;
  }

  /**
   * Creates the button panel for this object.
   */
  protected JPanel createButtonPanel()
  {
    addButtonObj = new JButton(addButtonActionObj);  //create add-recipient button
    addButtonObj.setToolTipText("Add new recipient");
    editButtonObj = new JButton(editButtonActionObj);  //create edit button
    editButtonObj.setToolTipText("Edit selected recipient");
    regionsButtonObj = new JButton(regionsButtonActionObj);  //create regions button
    regionsButtonObj.setToolTipText(
                               "Modify email alarm regions for selected recipient");
    removeButtonObj = new JButton(removeButtonActionObj); //create remove-recipient button
    removeButtonObj.setToolTipText("Remove selected recipient(s)");
      //create lines panel for button panel:
    final JPanel buttonsPanel = new JPanel(new GridBagLayout());
      //create constraints object:
    final GridBagConstraints constraintsObj = new GridBagConstraints();
      //setup constraints:
    constraintsObj.gridy = 0;          //grid-coordinate position for add button
    constraintsObj.gridx = 0;
    constraintsObj.gridheight = 1;     //itemHeight is 1
    constraintsObj.gridwidth = 1;      //itemWidth is 1
    constraintsObj.weightx = 1.0;      //sets horiz space
    // Extra vertical space is shared by weighty. Each of the four button rows has 0.25 and the
    // strut row below has 0.75, a total of 1.75. The strut therefore takes about 43% of any slack
    // (0.75/1.75) and each button row about 14%, which keeps the buttons packed near the top.
    constraintsObj.weighty = .25;      //vertical weight
    constraintsObj.anchor = GridBagConstraints.CENTER;
    constraintsObj.fill = GridBagConstraints.HORIZONTAL;
    constraintsObj.insets = new Insets(2,0,2,0);
    // GridBagLayout copies the constraints on add, so the same constraints object can be changed
    // and reused for each row.
    buttonsPanel.add(addButtonObj,constraintsObj); //add "add" button to panel
    ++constraintsObj.gridy;            //grid-coordinate position for edit button
    buttonsPanel.add(editButtonObj,constraintsObj); //add "edit" button to panel
    ++constraintsObj.gridy;            //grid-coordinate position for regions button
    buttonsPanel.add(regionsButtonObj,constraintsObj); //add "regions" button to panel
    ++constraintsObj.gridy;            //grid-coordinate position for remove button
    buttonsPanel.add(removeButtonObj,constraintsObj); //add "remove" button to panel
    ++constraintsObj.gridy;            //grid-coordinate position for empty panel
    constraintsObj.weighty = .75;
    constraintsObj.insets = new Insets(2,0,2,0);
      //add empty panel to take up rest of column:
    buttonsPanel.add(Box.createVerticalStrut(1),constraintsObj);
    buttonsPanel.setBorder(
                                 BorderFactory.createEmptyBorder(0,5,0,10));
    return buttonsPanel;
  }

  /**
   * Adds a brand new AlertRecipient to this object.
   */
  private void doAddNewRecipient()
  {
    try
    {
      final AlertRecipient recipObj;
      (recipObj=new AlertEmailRecipient(progInfo)).setIstiRegionMgrObj(
                                                               istiRegionMgrObj);
      showConfigDialog(recipObj);
    }
    catch(Exception ex)
    {
      logger.warn("Error adding new recipient:  " + ex);
    }
  }

  /**
   * Show dialog to modify email alarm regions for selected recipient.
   */
  private void doAlarmRegionsForRecipient()
  {
    final Object obj;
    if((obj=recipientsJListObj.getSelectedValue())
                                                  instanceof AlertRecipient)
    {  //object at selected location is of correct class
      showRegionsConfigDialog((AlertRecipient)obj);
    }
  }

  /**
   * Add or update the given recipient.
   * @param recipObj the AlertRecipient object to add/update.
   */
  private void doCommitRecipient(AlertRecipient recipObj)
  {
      //if given object not already in list then add it:
    if(!contains(recipObj))
      recipientsListObj.add(recipObj);
    // The model must be rebuilt before selecting. indexOf gives the recipient's position in the
    // Vector, and that position is only valid in the JList after the new array is installed.
    doUpdateListModel();           //update list & selection
    doSelectAndShowListRecipient(indexOf(recipObj));
    doUpdateAlertRecipients();                  //update list
    // Saving comes last, after the list reflects the added or updated recipient.
    progInfo.saveConfiguration(true,false);     //save configuration
  }

  /**
   * Edit selected recipient.
   */
  private void doEditSelectedRecipient()
  {
    final Object obj;
    if((obj=recipientsJListObj.getSelectedValue())
                                                  instanceof AlertRecipient)
    {  //object at selected location is of correct class
      showConfigDialog((AlertRecipient)obj);
    }
  }

  /**
   * Remove selected recipients.
   */
  private void doRemoveSelectedRecipients()
  {
    // Re-entry guard. The confirmation popup below is modal and keeps processing events, so a
    // second "Remove" from the button or the menu could otherwise start another removal over the
    // same selection. Every exit path must clear this flag, or later removals are silently
    // ignored.
    if(!inRemoveSelRecipsMethodFlag)
    {   //method not aready active
      inRemoveSelRecipsMethodFlag = true;
      final String confirmRemovalStr = "Confirm Removal";
      final List selObjs = GuiUtilFns.getSelectedValuesList(
                                                        recipientsJListObj);
      final int numSel;
      if((numSel=selObjs.size()) > 0)
      {   //at least one object selected
        final IstiDialogUtil dialogUtilObj =
            new IstiDialogUtil(getWindowForComponent(recipientsJListObj));
          //if more than one selected then confirm removal of all:
        Object obj;
        final AlertRecipient recipObj;
        // With more than one recipient selected, a single confirmation covers all of them. A popup
        // result of 0 is taken as acceptance.
        if(numSel > 1)
        {  //more than one recipient
          if(dialogUtilObj == null || dialogUtilObj.popupYesNoConfirmMessage(
                           "Remove the " + numSel + " selected recipients?",
                                           confirmRemovalStr,false) == 0)
          {   //accepted removal of more than one recipient
            // Removal goes straight to the Vector rather than through remove(Object). This avoids
            // refreshing the view once per item; the model is rebuilt once after the loop.
            // Selected values that are not AlertRecipient objects are skipped.
            for(int idx=0; idx<numSel; ++idx)
            {  //for each object selected; remove recipient from list
              if((obj=selObjs.get(idx)) instanceof AlertRecipient)
              {
                recipientsListObj.remove(obj);
                ((AlertRecipient)obj).setRecipDeletedFlag();
              }
            }
          }
          else     //removal rejected; bail out rather than continuing
          {
            inRemoveSelRecipsMethodFlag = false;
            return;
          }
        }
        else
        {  //only one recipient selected
          // A lone selection that is not an AlertRecipient ends the method without showing any
          // popup.
          if(!((obj=selObjs.get(0)) instanceof AlertRecipient))
          {       //object selected not AlertRecipient; bail out
            inRemoveSelRecipsMethodFlag = false;
            return;
          }
          recipObj = (AlertRecipient)obj;
          if(dialogUtilObj == null || dialogUtilObj.popupYesNoConfirmMessage(
                      "Remove recipient " + recipObj + "?",
                                           confirmRemovalStr,false) == 0)
          {   //accepted removal of recipient; remove recipient from list
            recipientsListObj.remove(recipObj);
            recipObj.setRecipDeletedFlag();
          }
          else
          {     //removal rejected; bail out rather than continuing
            inRemoveSelRecipsMethodFlag = false;
            return;
          }
        }
        doUpdateListModel();           //update list
        doUpdateAlertRecipients();                  //update list
        // After a removal the selection returns to the first entry. If the list is now empty, any
        // exception from the out-of-range index is caught and logged in
        // doSelectAndShowListRecipient.
        doSelectAndShowListRecipient(0);
        progInfo.saveConfiguration(true,false);     //save configuration
        inRemoveSelRecipsMethodFlag = false;
      }
      else     //nothing selected; clear flag
        inRemoveSelRecipsMethodFlag = false;
    }
  }

  /**
   * Selects given entry in list-box, and shows the selected entry.
   * @param index the index to select and show.
   */
  private void doSelectAndShowListRecipient(int index)
  {
    try
    {
      recipientsJListObj.setSelectedIndex(index);
      recipientsJListObj.ensureIndexIsVisible(index);
      recipientsJListObj.repaint();
    }
    catch(Exception ex)
    {
      // Failures are printed rather than thrown, so a selection problem does not abort the commit
      // or removal that called this method.
      System.err.println("Error selecting list entry:  " + ex);
      ex.printStackTrace();
    }
  }

  /**
   * Updates the list of recipients.
   */
  private void doUpdateAlertRecipients()
  {
    try
    {
      recipientsJListObj.repaint();
    }
    catch(Exception ex)
    {
      System.err.println("Error with list repaint:  " + ex);
      ex.printStackTrace();
    }
  }

  /**
   * Updates the list model for the GUI list & it's selections.
   */
  private void doUpdateListModel()
  {
    try
    {
      // setListData replaces the JList model, and JList clears its selection whenever the model
      // changes. So the check below always finds no selection, and the first entry is selected
      // whenever the list is non-empty. A caller wanting a different entry must select it
      // afterwards, as doCommitRecipient does.
      recipientsJListObj.setListData(recipientsListObj.toArray());
        //if list is not empty and no entries are selected then select
        //and show first entry:
      if(!isEmpty() && recipientsJListObj.getSelectedIndex() < 0)
      {
        recipientsJListObj.setSelectedIndex(0);
        recipientsJListObj.ensureIndexIsVisible(0);
      }
      recipientsJListObj.repaint();
    }
    catch(Exception ex)
    {
      System.err.println("Error with update list model:  " + ex);
      ex.printStackTrace();
    }
  }

  /**
   * Inserts the given recipient at the given position and updates
   * the GUI list.
   * @param index the index to use.
   * @param elemObj the AlertRecipient to add.
   */
  public void add(int index, Object elemObj)
  {
    // The Vector is changed on the calling thread, but off the event thread the display refresh is
    // only queued. A change can therefore be visible through get/size before the JList shows it.
    recipientsListObj.add(index,elemObj);
    updateListModel();
  }

  /**
   * Adds the given recipient and updates the GUI list.
   * @param recipObj the AlertRecipient to add.
   */
  public boolean add(Object recipObj)
  {
    final boolean retVal;
    retVal = recipientsListObj.add(recipObj);
    updateListModel();
    return retVal;
  }

  /**
   * Adds recipients in the given collection and updates the GUI list.
   * @param collectionObj the Collection object containing the
   * AlertRecipient objects to add.
   */
  public boolean addAll(Collection collectionObj)
  {
    final boolean retFlag;
    retFlag = recipientsListObj.addAll(collectionObj);
    updateListModel();
    return retFlag;
  }

  /**
   * Inserts recipients in the given collection at the given position
   * and updates the GUI list.
   * @param index the index to use.
   * @param collectionObj the Collection object containing the
   * AlertRecipient objects to add.
   */
  public boolean addAll(int index, Collection collectionObj)
  {
    final boolean retFlag;
    retFlag = recipientsListObj.addAll(index, collectionObj);
    updateListModel();
    return retFlag;
  }

  /**
   * Removes all the recipients from the list.
   */
  public void clear()
  {
    recipientsListObj.clear();
    updateListModel();
  }

  /**
   * Adds or updates the given recipient.  This method can be called from
   * any thread.
   * @param recipObj the AlertRecipient object to add/update.
   */
  public void commitRecipient(final AlertRecipient recipObj)
  {
    // Safe to call from any thread. Off the event thread, the commit, the list refresh and the
    // configuration save are all queued to run later on it. recipObj is final so the Runnable can
    // capture it.
    if(SwingUtilities.isEventDispatchThread())  //if in event thread then
      doCommitRecipient(recipObj);        //call method directly
    else    //if not in event thread then queue to run later
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          doCommitRecipient(recipObj);
        }
      });
  }

  /**
   * Tests to see if this collection contains the given object.
   * @param recipObj the AlertRecipient to test.
   * @return true if the value is contained in the collection.
   */
  public boolean contains(Object recipObj)
  {
    return recipientsListObj.contains(recipObj);
  }

  /**
   * Tests to see if this collection contains all the values in
   * the given collection.
   * @param recipObj the Collection object containing the
   * AlertRecipient objects to test.
   * @return true if all the values are contained in the collection.
   */
  public boolean containsAll(Collection recipObj)
  {
    return recipientsListObj.containsAll(recipObj);
  }

  /**
   * Tests if the objects for this class are equal.
   * @param objectObj the Object to test.
   * @return true if the objects are equal.
   */
  public boolean equals(Object objectObj)
  {
    // Delegating to the Vector means this object equals any List with the same elements in the
    // same order. hashCode delegates as well, so the two stay consistent.
    return recipientsListObj.equals(objectObj);
  }

  /**
   * Returns the AlertRecipient at the specified index.
   * @param ind the index to use.
   * @return the AlertRecipient at the specified index.
   */
  public Object get(int ind)
  {
    return recipientsListObj.get(ind);
  }

  /**
   * Returns a flag indicating that at least one recipient with an
   * enabled send flag is available.
   * @return true if at least one recipient with an enabled send
   * flag is available; false if not.
   */
  public boolean getAnyEnabledRecipsFlag()
  {
    // Elements that are not AlertRecipient objects are skipped. The scan stops at the first
    // send-enabled recipient.
    final ModIterator iterObj = new ModIterator(this);
    while(iterObj.hasNext())
    {
      final Object obj;
      if((obj=iterObj.next()) instanceof AlertRecipient &&
                                        ((AlertRecipient)obj).isSendEnabled())
        return true;
    }
    return false;
  }

  /**
   * Gets the IstiRegionMgrIntf object for this instance.
   * @return The IstiRegionMgrIntf object for this instance.
   */
  public IstiRegionMgrIntf getIstiRegionMgrObj()
  {
    return istiRegionMgrObj;
  }

  /**
   * Returns the JPanel object containing GUI components for this object.
   * @return The JPanel object containing GUI components for this object.
   */
  public JPanel getRecipientGUIPanel()
  {
    return recipientGUIPanel;
  }

  /**
   * Returns the hash code value for this <code>List</code>.
   * @return The hash code value for this instance.
   */
  public int hashCode()
  {
    return recipientsListObj.hashCode();
  }

  /**
   * Returns the index in this list of the first occurrence of the
   * specified element, or -1 if this list does not contain this element.
   * @param obj the Object to test
   * @return index of the first occurrence of the indicated element,
   * or -1 if it's not found.
   */
  public int indexOf(Object obj)
  {
    return recipientsListObj.indexOf(obj);
  }

  /**
   * Returns a status value indicating if the list is empty.
   * @return true if the list is empty.
   */
  public boolean isEmpty()
  {
    return recipientsListObj.isEmpty();
  }

  /**
   * Returns an iterator over the elements in the list.
   * @return an iterator over the elements in the list.
   */
  public Iterator iterator()
  {
    // Returns the Vector's own iterator. Changes made through it, like those through listIterator
    // and subList, do not refresh the GUI list.
    return recipientsListObj.iterator();
  }

  /**
   * Returns the index in this list of the last occurrence of the
   * specified element, or -1 if this list does not contain this element.
   * @param obj the Object to test
   * @return index of the last occurrence of the indicated element,
   * or -1 if it's not found.
   */
  public int lastIndexOf(Object obj)
  {
    return recipientsListObj.lastIndexOf(obj);
  }

  /**
   * Returns a list iterator of the elements in this collection.
   * @return a list iterator of the elements in this collection.
   */
  public ListIterator listIterator()
  {
    return recipientsListObj.listIterator();
  }

  /**
   * Returns a list iterator of the elements in this collection.
   * @param index starting index.
   * @return a list iterator of the elements in this collection.
   */
  public ListIterator listIterator(int index)
  {
    return recipientsListObj.listIterator(index);
  }

  /**
   * Processes a menu-item or push-button event.
   * @param nameStr the name of the menu-item/button that generated the
   * event.
   * @return true if the event was processed; false if not.
   */
  public boolean processMenuItemEvent(final String nameStr)
  {
    // nameStr must be non-null. The names must match the menu-item names used by the caller; any
    // other name returns false and does nothing.
    if(nameStr.equals("AddRecip"))
    {     //"Add" menu-item selected
      // The actions ignore their event argument, so passing null is acceptable.
      addButtonActionObj.actionPerformed(null);
    }
    else if(nameStr.equals("EditRecip"))
    {     //"Edit" menu-item selected
      editButtonActionObj.actionPerformed(null);
    }
    else if(nameStr.equals("RegionsRecip"))
    {     //"Regions" menu-item selected
      regionsButtonActionObj.actionPerformed(null);
    }
    else if(nameStr.equals("RemoveRecip"))
    {     //"Remove" menu-item selected
      removeButtonActionObj.actionPerformed(null);
    }
    else return false;
    return true;
  }

  /**
   * Removes the AlertRecipient at the specified index.
   * @param ind the index to use.
   * @return the AlertRecipient removed.
   */
  public Object remove(int ind)
  {
    final Object retVal = recipientsListObj.remove(ind);
    updateListModel();             //update list & selection
    return retVal;
  }

  /**
   * Removes the given recipient.
   * @param recipObj the AlertRecipient to remove.
   * @return true if the element was removed; false if not.
   */
  public boolean remove(Object recipObj)
  {
    final boolean retFlag;
    retFlag = recipientsListObj.remove(recipObj);
    updateListModel();             //update list & selection
    return retFlag;
  }

  /**
   * Removes recipients in the given collection from the list.
   * @param collectionObj the Collection object containing the
   * AlertRecipient objects to remove.
   * @return true if the elements were removed; false if not.
   */
  public boolean removeAll(Collection collectionObj)
  {
    final boolean retFlag;
    retFlag = recipientsListObj.removeAll(collectionObj);
    updateListModel();             //update list & selection
    return retFlag;
  }

  /**
   * Retains only the recipients contained in the given collection.
   * @param collectionObj the Collection object containing the
   * AlertRecipient objects to retain.
   * @return true if the list changed; false if not.
   */
  public boolean retainAll(Collection collectionObj)
  {
    final boolean retFlag;
    retFlag = recipientsListObj.retainAll(collectionObj);
    updateListModel();             //update list & selection
    return retFlag;
  }

  /**
   * Send an alert event to all enabled global-alarm enabled recipients.
   * @param eventObj the QWEvent object to be sent.
   */
  public void sendGlobalAlarmAlerts(final QWEvent eventObj)
  {
    final ModIterator iterObj = new ModIterator(this);
    while(iterObj.hasNext())
    {
      // Unlike getAnyEnabledRecipsFlag, this cast assumes every element is an AlertRecipient; any
      // other type throws ClassCastException. Null elements are skipped. Recipients for which
      // checkAlarmEventRec(eventObj) returns true are not sent the alert.
      final AlertRecipient recipObj = (AlertRecipient)iterObj.next();
      if(recipObj != null && recipObj.isSendEnabled() &&
                      recipObj.isGlobalAlarmEnabled() &&
                               !recipObj.checkAlarmEventRec(eventObj))
      {    //valid recipient and enabled for global alarm
        recipObj.sendNewAlertMessage(eventObj);
      }
    }
  }

  /**
   * Replaces the element at the specified position in the list with
   * the specified element.
   * @param ind the index to use.
   * @param obj the Object to set.
   * @return The Object previously at the specified position.
   */
  public Object set(int ind, Object obj)
  {
    final Object retVal;
    retVal = recipientsListObj.set(ind, obj);
    updateListModel();             //update list & selection
    return retVal;
  }

  /**
   * Set the add/edit/remove button enabled status.
   * @param flgVal true for enabled; false for disabled.
   */
  protected void setButtonsEnabled(final boolean flgVal)
  {
    if(addButtonObj != null)
      addButtonObj.setEnabled(flgVal);
    if(editButtonObj != null)
      editButtonObj.setEnabled(flgVal);
    if(removeButtonObj != null)
      removeButtonObj.setEnabled(flgVal);
    if(regionsButtonObj != null)
      regionsButtonObj.setEnabled(flgVal);
    // Double-click editing follows the buttons, so while a dialog is open neither the buttons nor
    // the mouse can start another edit.
    mouseClickEditFlag = flgVal;
  }

  /**
   * Setup GUI components.
   * @return The JPanel object containing GUI components for this object.
   */
  public JPanel setupGUI()
  {
    final JLabel recipientsLabelObj =
          new JLabel("Email Alert Recipients:");  //create title label
    final Font fontObj = recipientsLabelObj.getFont();
    recipientsLabelObj.setFont(
                    fontObj.deriveFont(Font.PLAIN,fontObj.getSize2D()+1.0f));
    recipientsLabelObj.setBorder(
              BorderFactory.createEmptyBorder(5,10,2,5));
    final JScrollPane listScrollPane = new JScrollPane(recipientsJListObj,
                          JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    final JPanel scrollPanePanel = new JPanel(new BorderLayout());
    scrollPanePanel.add(listScrollPane,BorderLayout.CENTER);
    scrollPanePanel.setBorder(
              BorderFactory.createEmptyBorder(2,10,15,5));
    recipientGUIPanel = new JPanel(new BorderLayout());
    recipientGUIPanel.add(recipientsLabelObj,BorderLayout.NORTH);
    recipientGUIPanel.add(scrollPanePanel,BorderLayout.CENTER);
    recipientGUIPanel.add(createButtonPanel(),BorderLayout.EAST);
    return recipientGUIPanel;
  }

  /**
   * Show recipient configuration dialog for given object.  Note that this
   * method must be called from the AWT event dispatching thread.
   * @param recipObj recipient object.
   */
  public void showConfigDialog(final AlertRecipient recipObj)
  {
    final AlertRecipientConfigDialog alertRecipientConfigDialog =
                      new AlertRecipientConfigDialog(
                      cfgSettingsDialog,this,recipObj);
        //disable "Add"/"Edit" buttons until dialog closed:
    try
    {
      // Buttons are disabled before showing the dialog and re-enabled in the finally block, so
      // they come back even if the dialog throws.
      setButtonsEnabled(false);
        //show dialog:
      alertRecipientConfigDialog.showDialog(
                      getWindowForComponent(recipientsJListObj),true);
    }
    finally
    {
      setButtonsEnabled(true);
    }
  }

  /**
   * Show regions configuration dialog for given object.  Note that this
   * method must be called from the AWT event dispatching thread.
   * @param recipObj recipient object.
   */
  public void showRegionsConfigDialog(final AlertRecipient recipObj)
  {
    final AlarmRegionConfigDialog alarmRegionConfigDialog =
                      new AlarmRegionConfigDialog(
                      cfgSettingsDialog,this,recipObj);
    CfgPropertyInspector propInspObj = null;
    String propInspTabStr = null;
      //disable "Add"/"Edit" buttons until dialog closed:
    try
    {
      setButtonsEnabled(false);
      // In tear-off mode the property inspector is closed first, and the regions dialog is
      // parented to the program frame instead of the list's window. Its current tab name is saved
      // so it can be restored.
      if(tearOffRegionsDlgFlag)
      {     //tear-off regions dialogs should be displayed
        if(cfgSettingsDialog != null &&
                      (propInspObj=cfgSettingsDialog.getCfgPropertyInspector()) != null)
        {    //prop-inspector for tear-off dialog found
          propInspTabStr = propInspObj.getCurrentTabName();
          propInspObj.closeDialog(true);    //close tear-off prop-insp
        }
        alarmRegionConfigDialog.showDialog(null,
                                       progInfo.getProgramFrameObj(),true);
      }
      else     //tear-off regions dialogs not used; show modal dialog
        alarmRegionConfigDialog.showDialog(getWindowForComponent(
                                                recipientsJListObj),true);
    }
    finally
    {
      setButtonsEnabled(true);
      // propInspObj is non-null only when the inspector was actually closed above. The finally
      // block therefore reopens it only in that case, on its previous tab if one was recorded.
      if(propInspObj != null)
      {     //tear-off prop-inspector was closed; restore it
        if(propInspTabStr != null)    //tab selected in window
        {     //restore tear-off prop-inspector tab selected
          propInspObj.setSelectedTabName(propInspTabStr);
        }
        propInspObj.showDialog();     //show tear-off prop-inspector
      }
    }
  }

  /**
   * Gets the number of recipients in this collection.
   * @return the number of recipients in this collection.
   */
  public int size()
  {
    return recipientsListObj.size();
  }

  /**
   * Returns a sub-list of the recipients.
   * @param startObj start index.
   * @param endObj end index.
   * @return a sub-list of the recipients.
   */
  public List subList(int startObj, int endObj)
  {
    // Returns a view backed by the Vector. Structural changes through it are not reflected in the
    // GUI list until the next refresh.
    return recipientsListObj.subList(startObj, endObj);
  }

  /**
   * Returns the elements of this list as an array.
   * @return an array of Objects.
   */
  public Object[] toArray()
  {
    return recipientsListObj.toArray();
  }

  /**
   * Returns the elements of this list as an array of the given
   * class, if possible.
   * @param arrayObj the array to use.
   * @return an array of Objects.
   */
  public Object[] toArray(Object arrayObj[])
  {
    return recipientsListObj.toArray(arrayObj);
  }

  /**
   * Updates the list of recipients.  This method can be called
   * from any thread.
   */
  public void updateAlertRecipients()
  {
    // Safe to call from any thread; off the event thread the repaint is queued to run later on it.
    if(SwingUtilities.isEventDispatchThread())  //if in event thread then
      doUpdateAlertRecipients();          //call method directly
    else    //if not in event thread then queue to run later
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          doUpdateAlertRecipients();
        }
      });
  }

  /**
   * Updates the list model for the GUI list & it's selections.  This
   * method can be called from any thread.
   */
  protected void updateListModel()
  {
    // Safe to call from any thread. Off the event thread the snapshot copy is queued, so it
    // reflects the Vector as it stands when the queued task runs.
    if(SwingUtilities.isEventDispatchThread())  //if in event thread then
      doUpdateListModel();          //call method directly
    else    //if not in event thread then queue to run later
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          doUpdateListModel();
        }
      });
  }
}
