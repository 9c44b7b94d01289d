package com.fendalia.omutil;

import com.bbn.openmap.Layer;
import com.bbn.openmap.PropertyConsumer;
import com.bbn.openmap.PropertyHandler;
import com.bbn.openmap.gui.LayerAddPanel;
import com.bbn.openmap.gui.WindowSupport;
import com.bbn.openmap.plugin.PlugIn;
import com.bbn.openmap.plugin.PlugInLayer;
import com.bbn.openmap.util.ComponentFactory;
import com.bbn.openmap.util.PropUtils;
import com.fendalia.util.CallBackStringFlag;
import com.fendalia.util.CallBackStringParam;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.FifoHashtable;
import com.fendalia.util.FileDownloader;
import com.fendalia.util.FileUtils;
import com.fendalia.util.IstiFileFilter;
import com.fendalia.util.IstiXmlUtils;
import com.fendalia.util.ListComparator;
import com.fendalia.util.UtilFns;
import com.fendalia.util.VectorSet;
import com.fendalia.util.ZipFileUtils;
import com.fendalia.util.gui.IstiDialogPopup;
import com.fendalia.util.gui.IstiFileChooser;
import com.fendalia.util.gui.ProgressDialog;
import com.fendalia.util.gui.ViewHTMLPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

import org.jdom2.Element;

/**
 * Class IstiLayerAddPanel allows the user to add custom
 * configured layers (adds a "Configure" button).
 */
public class IstiLayerAddPanel extends LayerAddPanel{
  /** layer-reset button action command. */
  protected static final String resetActionCommand = "resetCommand";
  /** layer-selection-list action command. */
  protected static final String listSelectionActionCommand =
                                                  "listSelectionActionCommand";
  /** layer-file chooser action command. */
  protected static final String selectLayerFileCommand =
                                                      "selectLayerFileCommand";
  /** action command for "Remote" button. */
  protected static final String remoteActionCommand = "remoteCommand";

  /** property link string for URL values */
  protected static final String URL_VALUE = "URL";
  /** property link string for FILENAME values */
  protected static final String FILENAME_SELECT_VALUE = "FILENAME_SELECT";
  /** property link string for FILENAME values */
  protected static final String FILENAME_VALUE = "FILENAME";
  /** Layer-zip description string */
  protected static final String LAYER_ZIP_DESC = "Layer Zip Package";
  /** Layer-zip package prefix string */
  protected static final String LAYER_ZIP_PREFIX = "layerZip";
  /** Layer-zip file extension string */
  protected static final String LAYER_ZIP_EXT = ".zip";
  /** Layer-zip file extension pattern-check string */
  protected static final String LAYER_ZIP_CHKEXT = '*'+LAYER_ZIP_EXT;
  /** size of the layer file textfield */
  protected static final int TEXT_FIELD1_SIZE = 20;
  /** size of the layer file textfield when the remote button is used */
  protected static final int TEXT_FIELD2_SIZE = 30;
  /** shape-layer file extension string */
  protected static final String SHAPE_LAYER_EXT = ".shp";
  /** shakemap-layer file extension string */
  protected static final String SHAKEMAP_LAYER_EXT = ".dbf";
  /** shakemap-layer name check string */
  protected static final String SHAKEMAP_LAYER_CHKSTR = "shakemap";
  /** mmi-layer name check string */
  protected static final String SHAKEMAP_MMI_CHKSTR = "mmi";
  /** Layer-defaults file-extension string */
  protected static final String LAYERDEFS_FILEEXT_STR = ".ldf";
  /** Layer-defaults root-element string */
  protected static final String LAYERDEFS_ROOTELEM_STR = "LayerProperties";
  /** Remote downloaded layers sub-directory string */
  protected static final String REMOTEDL_SUBDIR_STR = "dl";

  /**
   * The IstiLayerHandler that this will talk to to actually add the
   * layer.
   */
  protected final IstiLayerHandler istiLayerHandlerObj;
  /**
   * The property frame that will show up if the configure button is pressed.
   */
  protected OMPropertyInspector layerInspectorObj;

  /** add-layer button */
  protected final JButton addButton = new JButton("Add");
  /** configure-layer button */
  protected final JButton configureButton = new JButton("Configure");
  /** edit-layer button */
  protected final JButton editLayersButton = new JButton("Edit Layers");
  /** remote-layer button */
  protected final JButton remoteButton = new JButton("Remote");

  /** layer-file textfield */
  protected final JTextField layerFileTextField =
                                            new JTextField("",TEXT_FIELD1_SIZE);
  /** select-layer-file button */
  protected final JButton selectLayerFileButton =
                                                new JButton("Select File");


  /** the layer-file chooser object */
  protected final IstiFileChooser layerFileChooserObj;
  /** file filter for all layer files */
  protected IstiFileFilter allLayerFilesFilterObj = null;
  
  /** current working directory */
  protected static final File currentWorkingDirectory =
                                  new File(".").getAbsoluteFile().getParentFile();
  
  /** string of current working directory path */
  protected static final String currentWorkingDirectoryPath =
                         currentWorkingDirectory.getPath() + File.separator;

  /** the directory for downloading layer files. */
  protected File downloadLayerDirFileObj = null;

  
  /** Table of LayerInformation objects keyed by associated file-extension
   *  string; updated by createDefaultLayerProperties() method. */
  protected Hashtable layerInfoExtTable = new Hashtable();
  
  /** FIFO table of LayerInformation objects keyed by associated layer
   *  description; updated by createDefaultLayerProperties() method. */
  protected FifoHashtable layerInfoDescTable = new FifoHashtable();
  
  /** List of file-extension strings; updated by
   * createDefaultLayerProperties() method. */
  protected ArrayList layerExtStringsList = new ArrayList();


  /** configuration-item property for the remote layers location */
  protected CfgPropItem remoteLayersLocationProp = null;
  /** client HTML panel for selecting remote layers */
  protected ViewHTMLPanel remoteLayersViewPanel = null;

  /** List comparator for layer type entries; used by
   * createDefaultLayerProperties() method. */
  protected static final ListComparator LAYER_TYPES_COMPARATOR =
                                           new ListComparator(new String[] {
              "Tool Tip Shape", "Shape", "ShakeMap", "SMB Location",
              "QPager Map", LAYER_ZIP_DESC, "Scale", "Graticule"});

  /** Flag set true when panel created. */
  private boolean panelCreatedFlag = false;


  /**
   * Creates a new IstiLayerAddPanel.
   * @param propertyHandler a PropertyHandler for handling properties for
   * individual layers.
   * @param layerHandler an IstiLayerHandler for handling the actual
   * listing panel for all active main-window layers.
   */
  public IstiLayerAddPanel(PropertyHandler propertyHandler,
                           IstiLayerHandler layerHandler)
  {
    // A frame size of 0 by 0 is passed to the file-chooser factory.
    this(propertyHandler,layerHandler,0,0);
  }

  /**
   * Creates a new IstiLayerAddPanel.
   * @param propertyHandler a PropertyHandler for handling properties for
   * individual layers.
   * @param layerHandler an IstiLayerHandler for handling the actual
   * listing panel for all active main-window layers.
   * @param frameWidth the main program frame width.
   * @param frameHeight the main program frame height.
   */
  public IstiLayerAddPanel(PropertyHandler propertyHandler,
                           IstiLayerHandler layerHandler,
                           int frameWidth,int frameHeight)
  {
    super(propertyHandler,layerHandler);
    istiLayerHandlerObj = layerHandler;
    // Hidden until a listener is supplied; setEditLayersActionListener() uses this visibility as
    // its "already set up" flag.
    editLayersButton.setVisible(false);
    //setup layer-file chooser
    layerFileChooserObj = IstiFileChooser.createFileChooser(
                                                       frameWidth,frameHeight);
    layerFileChooserObj.setCurrentDirectory(currentWorkingDirectory);
  }

  /**
   * Sets the ActionListener that will hear from the Edit Layers
   * button.  If the Edit Layers button is already turned on, then
   * nothing happens.
   * @param l ActionListener
   */
  public void setEditLayersActionListener(ActionListener l){
    // A second call while the button is visible is ignored, so a listener is never added twice. A
    // null listener leaves the button hidden.
    if (!editLayersButton.isVisible() && l != null) {
      editLayersButton.addActionListener(l);
      editLayersButton.setActionCommand("edit");
      editLayersButton.setToolTipText("Display the edit layers panel");
      editLayersButton.setVisible(true);
    }
  }

  /**
   * Set the configuration-item property for the remote layers location.
   * @param itemObj CfgPropItem object to use.
   */
  public void setRemoteLayersLocationProp(CfgPropItem itemObj)
  {
    remoteLayersLocationProp = itemObj;
    updateRemoteLayersButton();
  }
  
  /**
   * Set the "current" directory for the layer-file chooser.
   * @param dirFileObj the directory as a File object.
   */
  public void setCurrentChooserDirectory(File dirFileObj)
  {
    // A failure here is printed and otherwise ignored, leaving the previous directory.
    try {
      layerFileChooserObj.setCurrentDirectory(dirFileObj);
    }
    catch(Exception ex) {
      System.err.println("Error setting current chooser directory:  " + ex);
      ex.printStackTrace();
    }
  }

  /**
   * Set the directory for downloading layer files.
   * @param dirStr the directory as a string.
   */
  public void setDownloadLayerDirectory(String dirStr)
  {
    // No check is made here; initLayer() climbs to the nearest existing ancestor.
    downloadLayerDirFileObj = new File(dirStr);
  }

  /**
   * Creates the panel.
   * @param layers Layers
   */
  public void createPanel(Layer[] layers)
  {
    // Clearing the flag lets createPanel() rebuild instead of returning early, and makes the next
    // showPanel() position the window again.
    panelCreatedFlag = false;
    super.createPanel(layers);
  }

  /**
   * Creates the panel.
   */
  public void createPanel(){
    // The flag is set by the first showPanel() after creation and cleared by createPanel(Layer[]).
    if(panelCreatedFlag)
      return;
    //get list of default layer property information entries
    createDefaultLayerProperties();
    //setup panel-layout
    JPanel p = new JPanel(); // the content panel

    addButton.addActionListener(this);
    addButton.setActionCommand("doneCommand");
    addButton.setToolTipText("Add specified layer");

    JButton cancelButton = new JButton("Close");
    cancelButton.addActionListener(this);
    cancelButton.setActionCommand("cancelCommand");
    cancelButton.setToolTipText("Close dialog window");

    JButton resetButton = new JButton("Reset");
    resetButton.addActionListener(this);
    resetButton.setActionCommand(resetActionCommand);
    resetButton.setToolTipText("Reset entry fields");

    configureButton.addActionListener(this);
    configureButton.setActionCommand("configureActionCommand");
    configureButton.setToolTipText("Configure layer before adding");

    remoteButton.addActionListener(this);
    remoteButton.setActionCommand(remoteActionCommand);
    remoteButton.setToolTipText("Download remote layer");

    //set up the prefix field
    prefixTextField = new JTextField("Layer Name",20);
    prefixTextField.setToolTipText("Name of layer");
    prefixTextField.getDocument().addDocumentListener(new DocumentListener(){
      public void insertUpdate(DocumentEvent de) {
        processUpdate(de);
      }
      public void removeUpdate(DocumentEvent de) {
        processUpdate(de);
      }
      public void changedUpdate(DocumentEvent de) {
        processUpdate(de);
      }
      private void processUpdate(DocumentEvent de) {
        updatePanel(prefixTextField,de);
      }
    } );
    
    //set up 'select layer file' button
    selectLayerFileButton.addActionListener(this);
    selectLayerFileButton.setActionCommand(selectLayerFileCommand);
    selectLayerFileButton.setToolTipText("Select layer file");

    //setup the layer-file chooser
    int i = 0;
    // Must run after createDefaultLayerProperties() has filled the tables. The array gets one slot
    // per distinct lowercased extension, including "*.zip".
    final String[] allExt = new String[layerInfoExtTable.size()];
    Iterator iterObj = layerInfoExtTable.values().iterator();
    while(iterObj.hasNext())
    {
      Object obj;
      allExt[i] = ((obj=iterObj.next()) instanceof LayerInformation) ?
                                   ((LayerInformation)obj).fileExtension : null;
      ++i;
    }
    // Each type with an extension gets its own filter, even when types share an extension. Types
    // are added in description-table order, and updateSelectedFileFilter() tells shared filters
    // apart by description.
    iterObj = layerInfoDescTable.values().iterator();
    while(iterObj.hasNext())
    {
      Object obj;
      if((obj=iterObj.next()) instanceof LayerInformation)
      {
        LayerInformation infoObj = (LayerInformation)obj;
        if(infoObj.fileExtension != null &&
                                         infoObj.fileExtension.length() > 0)
        {
          layerFileChooserObj.addChoosableFileFilter(new IstiFileFilter(
              infoObj.fileExtension,infoObj.layerDescription));
        }
      }
    }
    // The reference is kept so the "All Layers" filter can be recognised in
    // updateLayerTypeFromFilter() and actionPerformed().
    layerFileChooserObj.addChoosableFileFilter(allLayerFilesFilterObj =
                    new IstiFileFilter(allExt,"All Layers"));
    layerFileChooserObj.setDialogTitle(selectLayerFileButton.getText());
    //setup panel layer-file text-field
    layerFileTextField.setToolTipText("Filename for layer");
    layerFileTextField.getDocument().addDocumentListener(new DocumentListener()
    {
      public void insertUpdate(DocumentEvent de) {
        processUpdate(de);
      }
      public void removeUpdate(DocumentEvent de) {
        processUpdate(de);
      }
      public void changedUpdate(DocumentEvent de) {
        processUpdate(de);
      }
      private void processUpdate(DocumentEvent de) {
        updatePanel(layerFileTextField,de);
      }
    } );

    //setup panel layer-type list
    if (layerClasses == null)
      layerClasses = getLayerTypes();

    // With no types the list stays null, and every later use of list checks for that.
    if(layerInfoDescTable.size() <= 0)
    {     // no layer types available; panel not needed so display message
      p.add(new JLabel("No Layers available for creation."));
    }
    else
    {     // layer types available; add field-entries to panel
      final Vector nameListObj = layerInfoDescTable.getKeysVector();
      // The blank first entry means "no type"; it is not a key of the description table, so it
      // maps to null.
      nameListObj.insertElementAt("",0);
      list = new JComboBox(nameListObj);
      list.addActionListener(this);
      list.setActionCommand(listSelectionActionCommand);
      list.setToolTipText("Layer type");

      p.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
      //setup layout
      p.setLayout(new GridBagLayout());
      final GridBagConstraints c = new GridBagConstraints();
      c.insets.top = c.insets.bottom = 3;
      c.insets.left = c.insets.right = 1;
      // Starts at -1 so the increments give rows 0, 1 and 2.
      c.gridy = -1;
      c.anchor = GridBagConstraints.WEST;
      //add layer-file entry
      c.gridx = 0;
      c.gridwidth = 1;
      ++c.gridy;
      p.add(new JLabel("Layer File:"),c);
      ++c.gridx;
      p.add(layerFileTextField,c);
      ++c.gridx;
      p.add(selectLayerFileButton,c);
      //add layer prefix entry
      c.anchor = GridBagConstraints.WEST;
      c.gridx = 0;
      c.gridwidth = 1;
      ++c.gridy;
      p.add(new JLabel("Layer Name:"),c );
      ++c.gridx;
      p.add(prefixTextField,c );
      //add layer-type list
      c.anchor = GridBagConstraints.WEST;
      c.gridx = 0;
      c.gridwidth = 1;
      ++c.gridy;
      p.add(new JLabel("Layer Type:"),c );
      ++c.gridx;
      p.add(list,c );
    }
    
    //set remote button visibility flag 
    updateRemoteLayersButton();

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
    buttonPanel.add(addButton);
    buttonPanel.add(cancelButton);
    buttonPanel.add(resetButton);
    buttonPanel.add(configureButton);
    buttonPanel.add(editLayersButton);
    buttonPanel.add(remoteButton);

    //set overall panel layout
    setLayout(new BorderLayout());
    add(p,BorderLayout.CENTER);
    add(buttonPanel,BorderLayout.SOUTH);
    // Must follow creation of the list, because resetPanel() reads the selected type.
    resetPanel();
  }

  /**
   * Set the remote layers button visible or invisible, based on
   * whether the associated configuration item is set.  If the
   * button visibility is changed, then the window dialog will
   * be invalidated so that it will be redrawn (when "packed").
   */
  protected void updateRemoteLayersButton()
  {
    // The old visibility is kept so the window is invalidated only when it actually changes.
    boolean remoteButtonFlag = remoteButton.isVisible();
    if (remoteLayersLocationProp != null &&
            remoteLayersLocationProp.stringValue() != null &&
            remoteLayersLocationProp.stringValue().trim().length() > 0) {
      remoteButton.setVisible(true);
      // Null when this runs before createPanel(), for example from setRemoteLayersLocationProp().
      if (prefixTextField != null)
      {
        prefixTextField.setColumns(TEXT_FIELD2_SIZE);
      }
      layerFileTextField.setColumns(TEXT_FIELD2_SIZE);
    } else {
      remoteButton.setVisible(false);
      if (prefixTextField != null)
      {
        prefixTextField.setColumns(TEXT_FIELD1_SIZE);
      }
      layerFileTextField.setColumns(TEXT_FIELD1_SIZE);
    }
    if (remoteButton.isVisible() != remoteButtonFlag)
    {
      // getWindow() falls back to this panel when no window support exists.
      Container window = getWindow();
      if (window.isVisible())
      {
        window.invalidate();
      }
    }
  }

  /**
   * Update the currently selected file-filter, based on the layer-type
   * that is selected for the current or "new" layer.
   */
  protected void updateSelectedFileFilter()
  {
    // Prefers the first filter, in chooser order, whose description contains both the type's
    // extension and its description (ignoring case). Failing that, the last filter that merely
    // contains the extension is used. Failing both, the "All Layers" filter or the chooser's
    // accept-all filter is used.
    final LayerInformation selectedLayerInfo = getLayerInfoForSelectedLayer();
    if(selectedLayerInfo != null && selectedLayerInfo.fileExtension != null)
    {
      final FileFilter fileFilters[] =
                                 layerFileChooserObj.getChoosableFileFilters();
      final int numFileFilters = fileFilters.length;
      FileFilter filterObj,saveFilterObj = null;
      String filterDescription;
      for(int i=0; i<numFileFilters; ++i)
      {
        if((filterObj=fileFilters[i]) != null &&
                (filterDescription=filterObj.getDescription()) != null &&
                                   filterDescription.indexOf(
                                   selectedLayerInfo.fileExtension) >= 0)
        {
          if(filterDescription.toLowerCase().indexOf(
                 selectedLayerInfo.layerDescription.toLowerCase()) >= 0)
          {     // select the file-filter and return
            layerFileChooserObj.setFileFilter(filterObj);
            return;
          }
          saveFilterObj = filterObj;
        }
      }
      if(saveFilterObj != null)
      {     // this sets the file-filter to the last one found
            // that matches the layer-file extension
        layerFileChooserObj.setFileFilter(saveFilterObj);
        return;
      }
    }
    layerFileChooserObj.setFileFilter(
                    (allLayerFilesFilterObj != null) ? allLayerFilesFilterObj :
                                  layerFileChooserObj.getAcceptAllFileFilter());
  }

  /**
   * Update the currently selected layer-type from the given file-filter.
   * @param fileFilterObj the file-filter object to use.
   * @param descriptionStr the description string for the given file-filter.
   */
  protected void updateLayerTypeFromFilter(FileFilter fileFilterObj,
                                                    String descriptionStr)
  {
    // The filter must not be null. The "All Layers" and accept-all filters never change the type.
    if(list == null ||
             fileFilterObj.equals(allLayerFilesFilterObj) ||
                fileFilterObj.equals(layerFileChooserObj.getAcceptAllFileFilter()))
    {     // no list or all-layers filter; nothing to select
      return;
    }
    // Descriptions are tried in table order and the first one contained in the filter description
    // wins. When one description contains another, as "Tool Tip Shape" contains "Shape", the
    // longer must come earlier to be chosen.
    descriptionStr = descriptionStr.toLowerCase();
    Iterator iterObj = layerInfoDescTable.keySet().iterator();
    Object obj;
    do
    {
      if(!iterObj.hasNext())
      {     // no match found
        return;
      }
    }
    while(!((obj=iterObj.next()) instanceof String) ||
                             descriptionStr.indexOf(((String)obj).toLowerCase()) < 0);
    if(!obj.equals(list.getSelectedItem()))    
      list.setSelectedItem(obj);     //select the matching list item
  }

  /**
   * updatePanel() gets called whenever the contents of a textfield are
   * updated.  Based on several criteria, updatePanel() determines
   * whether the "add" button gets enabled.  In addition, if the
   * layer file is changed, then the layer type is updated from the
   * file extension and the layer name is set from the file name.
   */
  protected void updatePanel(JTextComponent comp,DocumentEvent de) {
    // Any edit to either text field discards a layer built earlier, for example by Configure, so
    // Add and Configure always rebuild it from the current fields.
    resetLayer();
    final String layerFile = layerFileTextField.getText();

    boolean buttonEnable = false;
    boolean selectLayerFileEnable = true;
    //Update item in list.
    if (comp.equals(layerFileTextField)) {
      //update layer type if file-type matches but not selected type
      final LayerInformation fileLayerInfo = getLayerInfoForFile(layerFile);
      // A file whose extension belongs to a known type selects that type. The selection fires the
      // list-selection action, which keeps the file path only because the extensions now match;
      // otherwise resetPanel() would clear the field while the user types.
      if(fileLayerInfo != null)
      {    //matched extension; update layer-type if different from current
        final LayerInformation selectedLayerInfo =
                                                getLayerInfoForSelectedLayer();
        if((selectedLayerInfo == null && list != null ||
            selectedLayerInfo.fileExtension == null) ||
            !selectedLayerInfo.fileExtension.equals(fileLayerInfo.fileExtension))
        {     // extension different from current selection; update layer-type
          list.setSelectedItem(fileLayerInfo.layerDescription);
        }
      }
      // For a zip package named "quakes.shp.zip", the suggested name drops ".shp.zip" and becomes
      // "quakes". Other files lose only their extension.
      String displayText = new File(layerFile).getName();
      String extStr;
      int pos;
      if(fileLayerInfo != null && LAYER_ZIP_DESC.equals(fileLayerInfo.layerDescription) &&
         (extStr=getLayerExtFromZipName(displayText)) != null &&
         (pos=displayText.toLowerCase().lastIndexOf(extStr.toLowerCase())) > 0)
        displayText = displayText.substring(0,pos);
      else
        displayText = FileUtils.getFileNameWithoutExtension(displayText);
      prefixTextField.setText(UtilFns.getPrettyString(displayText));
    }
    // Add and Configure are enabled only when the name is non-empty, a type is selected, and, for
    // types with an extension, the file exists and its extension matches, ignoring case ("a.SHP"
    // passes for "*.shp"). Types without an extension disable the file controls.
    String displayText = prefixTextField.getText().trim();
    if (displayText.length() > 0) {
      buttonEnable = true;
      try {
        final LayerInformation selectedLayerInfo =
                                                getLayerInfoForSelectedLayer();
        if(selectedLayerInfo != null)
        {    //layer type selected
          if(selectedLayerInfo.fileExtension != null)
          {     //file-type set in layer; check for matching extension of file
            final String ext = getFileExt(layerFile);
            if(!selectedLayerInfo.fileExtension.equalsIgnoreCase(ext) ||
                                                 !(new File(layerFile)).exists())
            {    //layer extension doesn't match or file doesn't exist; fail
              buttonEnable = false;
            }
          }
          else
          {     //no file-type set in layer; disable select-layer-file button
            selectLayerFileEnable = false;
          }
        }
        else
          buttonEnable = false;
      }
      catch (ClassCastException e) {
        // Nothing to do but leave default values.
      }
    }
    addButton.setEnabled(buttonEnable);
    configureButton.setEnabled(buttonEnable);
    selectLayerFileButton.setEnabled(selectLayerFileEnable);
    layerFileTextField.setEnabled(selectLayerFileEnable);
  }

  /**
   * Shows the dialog containing this panel.  The first time it is shown,
   * the dialog is positioned relative to the layer-handler component (or
   * next to the layers panel if no component is available).
   */
  public void showPanel() {
     // Runs later on the event thread, after the superclass has shown the window, so the window
     // can be positioned.
     SwingUtilities.invokeLater(new Runnable() {
        public void run() {
           IstiLayerAddPanel.super.showPanel();
           if (!panelCreatedFlag) {
              panelCreatedFlag = true;
              Container window = getWindow();
              Component comp = istiLayerHandlerObj.getComponent();
              if(window instanceof Window && comp != null)
                 ((Window)window).setLocationRelativeTo(comp);
              else
                 window.setLocation(IstiLayersPanel.panelBounds.width + 12, 2);
           }
           
           updateRemoteLayersButton();
           
           //select first item if nothing currently in textfield
           // and if list exists 
           final String str = layerFileTextField.getText();
           // Selecting the blank entry fires the list action, which resets the fields.
           if(list != null && (str == null || str.length() <= 0))
             list.setSelectedIndex(0);
        }
     });
  }

  /**
   * Get this panel's window.  May be a Frame or a Dialog.  Calls
   * getWindowSupport() and gets the window from this.
   * @return the window for this panel
   */
  protected Container getWindow() {
    Container window = null;
    WindowSupport ws = getWindowSupport();
    if (ws != null) {
      window = ws.getWindow();
    }
    if (window == null) {
      window = this;
    }
    return window;
  }
  
  /**
   * Hide this panel.
   */
  public void hidePanel() {
    getWindow().setVisible(false);
    resetPanel();
  }
  /**
   * Forget the last layer.
   */
  protected void resetLayer() {
    // Releases the prefix the handler recorded for the discarded layer, so the same name can be
    // given out again. This assumes every built layer is a PropertyConsumer.
    if (layer != null && propertyHandler != null) {
      propertyHandler.removeUsedPrefix(((PropertyConsumer)layer).getPropertyPrefix());
    }
    layer = null;
  }
  /**
   * Reset input box values to default 
   */
  protected void resetPanel()
  {
    // For a type without a file, such as a grid-style layer, the description becomes the default
    // name so Add can be enabled at once.
    resetLayer();
    layerFileTextField.setText("");
    final LayerInformation selectedLayerInfo = getLayerInfoForSelectedLayer();
    if(selectedLayerInfo != null && selectedLayerInfo.fileExtension == null)
    {    //no file-type for layer; use layer description as name
      prefixTextField.setText(selectedLayerInfo.layerDescription);
    }
    else
    {
      prefixTextField.setText("");
    }
    updateSelectedFileFilter();
  }
  /**
   * Set up layer if necessary.
   * @return true if the layer is set up (or was already set up),
   * false if an error occurred.
   */
  protected boolean initLayer() {
    if(layer == null && list != null) {
      String prettyName = (String) list.getSelectedItem();
      String layerFileStr = layerFileTextField.getText().trim();
      String displayText = prefixTextField.getText().trim();
      
      if(LAYER_ZIP_DESC.equals(prettyName) && layerFileStr.length() > 0)
      {     //layer-zip package; unzip file and process contents
        ZipFile zipFileObj = null;
        try
        {     //get zip-file object
          zipFileObj = new ZipFile(layerFileStr);
          final String prefEntryStr = findPreferredZipEntryFile(zipFileObj,layerFileStr);
          if(prefEntryStr == null || prefEntryStr.length() <= 0)
          {     //no valid layer files found in zip-file
            IstiDialogPopup.showMessageDialog(getWindow(),
                "Unable to find any valid layer files in layer-zip archive \""+
                                            layerFileStr+"\"","Layer Error",false,false);
            return false;
          }
          final File lFileObj = new File(layerFileStr);
          //output directory is the download-layer directory (or its nearest
          // existing parent), else the directory of the layer-zip file, else
          // the current working directory
          File outDirFileObj = downloadLayerDirFileObj;
          // Climbs from the download directory to its nearest existing ancestor; for example
          // "maps/dl" falls back to "maps" when only "maps" exists. Failing that, the zip file's
          // directory is used, then the working directory.
          while(outDirFileObj != null && !outDirFileObj.isDirectory())
            outDirFileObj = outDirFileObj.getParentFile();
          if(outDirFileObj == null &&
                              (outDirFileObj=lFileObj.getParentFile()) == null)
            outDirFileObj = currentWorkingDirectory;
          //remove leading "./" or ".\" if present
          String path1Str,path2Str;
          if(!(path2Str=FileUtils.removeLeadingDotDir(
                                   path1Str=outDirFileObj.getPath())).equals(path1Str))
            outDirFileObj = new File(path2Str);
          // When the zip holds a single top-level directory, it is unzipped straight into the
          // output directory. Otherwise a new subdirectory is made, named from the zip: "quakes"
          // for "quakes.shp.zip" when ".shp" is a known layer extension.
          String subDirStr = ZipFileUtils.getSingleDirInZip(zipFileObj);
          if(subDirStr == null || subDirStr.length() <= 0)
          {     //didn't find a single directory inside layer-zip package
            //create layer sub-directory using file name without extension
            final String nameStr = lFileObj.getName();
            final String extStr;
            final int pos;
            if((extStr=getLayerExtFromZipName(nameStr)) != null &&
               (pos=nameStr.toLowerCase().lastIndexOf(extStr.toLowerCase())) > 0)
              subDirStr = nameStr.substring(0,pos);
            else
              subDirStr = FileUtils.getFileNameWithoutExtension(nameStr);
            outDirFileObj = FileUtils.createUnusedFileNameObj(subDirStr,
                                                            outDirFileObj,false,false);
            outDirFileObj.mkdirs();
          }
          //unzip zip-file to output directory (will overwrite existing files)
          ZipFileUtils.unzipZipFile(zipFileObj,outDirFileObj,true);
          // The preferred entry path is relative to the output directory. The path becomes
          // relative again when it falls under the working directory; for example,
          // "<cwd>/maps/quakes/quakes.shp" becomes "maps/quakes/quakes.shp".
          String newLFileStr = prefEntryStr;   //file name from zip-file
          if(!outDirFileObj.getAbsoluteFile().equals(currentWorkingDirectory))
            newLFileStr = new File(outDirFileObj,newLFileStr).getPath();
          if(newLFileStr.startsWith(currentWorkingDirectoryPath))
          {     //layer file inside current-working directory;
                // setup relative path
            newLFileStr = newLFileStr.substring(
                                        currentWorkingDirectoryPath.length());
          }
          final LayerInformation infoObj;
          // Type and path switch to the extracted file only if it maps to a known type. Otherwise
          // the zip type stays selected, and the class lookup below fails unless a class is
          // registered under that description.
          if((infoObj = getLayerInfoForFile(newLFileStr)) != null &&
             infoObj.layerDescription != null && infoObj.layerDescription.length() > 0)
          {     //new layer-file loaded OK
            layerFileStr = newLFileStr;     //update layer file-path
            prettyName = infoObj.layerDescription;     //update layer description
          }
        }
        catch(Exception ex)
        {     //some kind of input-file error
          IstiDialogPopup.showMessageDialog(getWindow(),
              "Error processing layer-zip archive \""+
              layerFileStr+"\":  "+ex,"Layer Error",false,false);
          return false;
        }
        finally
        {     //release the zip-file handle
          if(zipFileObj != null)
          {
            try { zipFileObj.close(); } catch(Exception ex) {}
          }
        }
      }
      
      Object obj;
      String newClassName;
      // The class name is looked up by the selected description in layerClasses, and it must be a
      // non-empty String.
      if(prettyName != null && prettyName.length() > 0 &&
              (obj=layerClasses.get(prettyName)) instanceof String &&
              (newClassName=(String)obj).length() > 0)
      {    //layer file type specified and matching layer class-name found
        // get layer prefix for current layer type
        String prefixStr = propertyHandler.getUniquePrefix(displayText);
        LayerInformation li = null;
        Properties props = null;
        try {
          li = (LayerInformation)layerInfoDescTable.get(prettyName);
          if(li != null && li.layerProps != null)
          {    //have specific properties for this type of layer
            // Keeps the type's configured prefix when the type has no file extension, or when the
            // unique prefix differs from it only by case (for example "Graticule" against
            // "graticule"). Otherwise the unique prefix from the layer name is used.
            if(!prefixStr.equals(li.layerPrefix))
            {    //new-layer prefix not same as default prefix; if current
                 // entry doesn't have defined file-type -OR- new-layer
                 // prefix is slightly different (different by case)
                 // then use original prefix
              if(li.fileExtension == null ||
                       prefixStr.equalsIgnoreCase(li.layerPrefix))
              {
                prefixStr = li.layerPrefix;
              }
            }
            props = createProperties(li,prefixStr,layerFileStr);
          }
        } catch (ClassCastException castException1) {
          // entry is not layer information; create layer without properties
        }
        // Without configured properties the layer is created bare and given only its prefix.
        // ComponentFactory may return null here, which the Add handler reports as an instantiation
        // failure.
        if(props == null)
        {    //no properties defined for this type of layer
          layer = ComponentFactory.create(newClassName);
          if(layer instanceof PropertyConsumer) {
            ((PropertyConsumer)layer).setPropertyPrefix(prefixStr);
          }
        }
        else
        {    //properties are defined for this type of layer
          layer = ComponentFactory.create(newClassName, prefixStr, props);
          // The properties are built a second time after the layer exists. If that set differs
          // from the first, the layer is created again from the newer set.
          final Properties setProps = createProperties(li,prefixStr,layerFileStr);
          if(!setProps.equals(props))
          {     //inserting values into properties changed some-thing; redo
            layer = ComponentFactory.create(newClassName, prefixStr, setProps);
          }
        }

        if(layer instanceof PropertyConsumer) {  
          final PropertyConsumer pc = (PropertyConsumer)layer;
          
          // If the layer returned is a plug in, wrap it inside a
          // PlugInLayer, which a PlugIn expects for internal
          // communication purposes.
          if (layer instanceof PlugIn) {
            PlugInLayer pil = new PlugInLayer();
            pil.setPlugIn((PlugIn)layer);
            layer = pil;
          }

          // This name is what the Add handler compares against existing layers when it checks for
          // a duplicate.
          if (layer instanceof Component) {
            ((Component)layer).setName(displayText);
          }

          layerInspectorObj = new OMPropertyInspector(pc);

          // Every property change in the inspector is pushed straight back into the layer under
          // its current prefix.
          layerInspectorObj.addPropertyChangeListener (new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
               try{
                 pc.setProperties(
                     pc.getPropertyPrefix(),
                     ((Properties) layerInspectorObj.getProperties()) );
               } catch (ClassCastException e) {
                 //we know what it is, no need to catch the error.
               }
            }
          });
        }
        return true;
      }
      else
      {    //unable to setup layer class
        IstiDialogPopup.showMessageDialog(getWindow(),
          "Unable to setup layer class for layer file \""+
          layerFileStr+"\"","Layer Error",false,false);
        return false;
      }
    } // layer == null
    return true;
  }

  /**
   * Find a valid layer-filename extension inside the given layer
   * file string.
   * @param layerFileStr layer-filename file string to use.
   * @return Valid layer-filename extension string, or null if none found.
   */
  protected String getLayerExtFromZipName(String layerFileStr)
  {
    // Finds the layer extension buried inside a zip name. For "quakes.shp.zip", the part before
    // the last dot is "quakes.shp", which gives "*.shp"; if that is a known type, ".shp" is
    // returned without its '*'. A name starting with its only dot, an inner ".zip", or an unknown
    // inner extension gives null.
    int cPos;
    final String str;
    if(layerFileStr != null && (cPos=layerFileStr.lastIndexOf('.')) > 0 &&
        (str=getFileExt(layerFileStr.substring(0,cPos))) != null &&
       !LAYER_ZIP_CHKEXT.equalsIgnoreCase(str) && getLayerInfoForExt(str) != null)
    {
      return (str.charAt(0) == '*') ? str.substring(1) : str;
    }
    return null;
  }

  /**
   * Find the most-preferred layer file inside the given layer-zip package.
   * The preference order is determined by the 'layerExtStringsList' list and
   * the data-file-name-comparison features.
   * @param zipFileObj layer-zip package to use.
   * @param layerFileStr layer-filename file string to use for determining
   * preference or null if none given.
   * @return The file-path of the most-preferred layer file, or null if no
   * valid file found.
   */
  protected String findPreferredZipEntryFile(ZipFile zipFileObj,
                                                        String layerFileStr)
  {
    if(zipFileObj != null)
    {     //given zip-file not null
      String baseLayerFileStr;
      final ArrayList extStrsList;
      String extStr = getLayerExtFromZipName(layerFileStr);
      if(extStr != null && extStr.length() > 0)
      {    //given layer-filename string has some preferred layer file inside
        int cPos;
        // The extension search is case-sensitive. For "QUAKES.SHP.zip" nothing is found and the
        // fallback below takes the name up to the last dot, "QUAKES.SHP".
        baseLayerFileStr =
            (layerFileStr != null && (cPos=layerFileStr.lastIndexOf(extStr)) > 0) ?
                   (new File(layerFileStr.substring(0,cPos))).getName() : null;
        final int idx;
        // The extension named inside the zip file name is moved to the front of a copy of the
        // list. The shared list is reused untouched only when that extension is already first.
        if((idx=layerExtStringsList.indexOf(extStr)) != 0)
        {    //new-ext first item not in list at zero-index; resort list
          extStrsList = new ArrayList(layerExtStringsList);
          if(idx > 0)
          {   //new-ext item exists somewhere later in the list; remove it
            extStrsList.remove(idx);
          }
          extStrsList.add(0,extStr);    //insert new-ext at start of list
        }
        else    //resort of list not needed
          extStrsList = layerExtStringsList;     //list already as desired
      }
      else
      {    //given layer-filename string doesn't contain a layer extension
        extStrsList = layerExtStringsList;  //default data-file-extensions list
        baseLayerFileStr = null;
      }
      if(baseLayerFileStr == null && layerFileStr != null)
      {    //have given layer-file string but no base-name extracted
        int cPos;
        if((cPos=layerFileStr.lastIndexOf('.')) < 0)
          cPos = layerFileStr.length();
        baseLayerFileStr =
                    (new File(layerFileStr.substring(0,cPos))).getName();
      }
      final int extStrsListSize = extStrsList.size();
      int zipEntryStrLen,idx,baseLayerFileStrLen,extStrLen;
      Object obj;
      // First pass: the entry's file name must start with the base name (ignoring case), be longer
      // than it, and end with the extension. For "quakes.shp.zip" holding "readme.dbf" and
      // "data/quakes.shp", this returns "data/quakes.shp". Extensions are tried in list order, and
      // within one extension zip-entry order decides.
      if(baseLayerFileStr != null && (baseLayerFileStrLen=baseLayerFileStr.length()) > 0)
      {    //base-name string is not empty
        for(idx=0; idx<extStrsListSize; ++idx)
        {    //for each data-file-extension in extensions list
          if((obj=extStrsList.get(idx)) instanceof String)
          {     //item is a string
            extStr = (String)obj;
            extStrLen = extStr.length();
            Enumeration zipEnumObj = zipFileObj.entries();
            while(zipEnumObj.hasMoreElements())
            {     //for each entry in zip-file
              if((obj=zipEnumObj.nextElement()) instanceof ZipEntry)
              {     //item is a zip-entry object
                final ZipEntry entryObj = (ZipEntry)obj;
                final String zipEntryPathStr;
                if(!entryObj.isDirectory() && (zipEntryPathStr=entryObj.getName())!=null)
                {     //not a directory and zip-entry file-path not null
                  final String zipEntryStr = (new File(zipEntryPathStr)).getName();
                  if((zipEntryStrLen=zipEntryStr.length()) > baseLayerFileStrLen &&
                          zipEntryStr.substring(0,baseLayerFileStrLen).equalsIgnoreCase(
                          baseLayerFileStr) && (zipEntryStrLen>extStrLen &&
                          zipEntryStr.substring(zipEntryStrLen-extStrLen).equalsIgnoreCase(
                          extStr)))
                  {     //zip-entry file-name starts with base-name and has ext
                    return zipEntryPathStr;     //give highest priority
                  }
                }
              }
            }
          }
        }
      }
      // Second pass: the first entry with any listed extension, in list order, regardless of its
      // name. Directory entries are never returned.
      for(idx=0; idx<extStrsListSize; ++idx)
      {    //for each data-file-extension in extensions list
        if((obj=extStrsList.get(idx)) instanceof String)
        {    //item is a string
          extStr = (String)obj;
          extStrLen = extStr.length();
          Enumeration zipEnumObj = zipFileObj.entries();
          while(zipEnumObj.hasMoreElements())
          {     //for each entry in zip-file
            if((obj=zipEnumObj.nextElement()) instanceof ZipEntry)
            {     //item is a zip-entry object
              final ZipEntry entryObj = (ZipEntry)obj;
              final String zipEntryPathStr;
              if(!entryObj.isDirectory() && (zipEntryPathStr=entryObj.getName())!=null)
              {     //not a directory and zip-entry file-path not null
                final String zipEntryStr = (new File(zipEntryPathStr)).getName();
                if((zipEntryStrLen=zipEntryStr.length()) > extStrLen &&
                    zipEntryStr.substring(zipEntryStrLen-extStrLen).equalsIgnoreCase(
                                                                extStr))
                {     //zip-entry file-name has ext from extensions list
                  return zipEntryPathStr;
                }
              }
            }
          }
        }
      }
    }
    return null;    //return null if no valid file in zip file
  }
  
  /**
   * Handle events from the GUI elements of this panel.
   */
  public void actionPerformed(ActionEvent e) {
    // Commands are compared by reference, not with equals(), so each command must be set from the
    // same constant or literal that is tested here; literals and static constants share one
    // interned instance.
    if (e.getActionCommand() == selectLayerFileCommand)
    {    //'select layer file' button pressed
      //get and update file chooser
      String currentFileStr = layerFileTextField.getText();
      if(currentFileStr != null && currentFileStr.trim().length() > 0)
      {     //user previously entered a type layer-file path
        layerFileChooserObj.setCurrentSelection(currentFileStr);
      }
      if(layerFileChooserObj.showDialog(this) == JFileChooser.APPROVE_OPTION)
      {     //file selected
        currentFileStr = layerFileChooserObj.getCurrentSelection();
        // Paths under the working directory are stored relative to it.
        if(currentFileStr.startsWith(currentWorkingDirectoryPath))
        {     //file-path in current-working directory; remove directory prefix
          currentFileStr = currentFileStr.substring(
                                        currentWorkingDirectoryPath.length());
        }
        final String descStr;
        final FileFilter filterObj = layerFileChooserObj.getFileFilter();
        if(filterObj != null && (descStr=filterObj.getDescription()) != null)
        {     //have file filter and description string
          String nameStr;
          // The ".shp" to ".dbf" swap applies under the "All Layers" filter or a filter whose
          // description lacks ".shp". Under a Shape filter the chosen .shp file is kept.
          if((filterObj.equals(allLayerFilesFilterObj) ||
                                    descStr.toLowerCase().indexOf(
                                    SHAPE_LAYER_EXT) < 0) &&
                           (nameStr=convShapeShakeFilename(currentFileStr)) != null)
            currentFileStr = nameStr;     //change file-name to shakemap dbf file
          // The type is set from the chosen filter before the text is set. Setting the text then
          // runs updatePanel(), which may reselect the type from the file extension.
          updateLayerTypeFromFilter(filterObj,descStr);
        }
        layerFileTextField.setText(currentFileStr);
      }
      return;
    }

    //response to list!
    if (e.getActionCommand() == listSelectionActionCommand)
    {
      final LayerInformation fileLayerInfo =
                              getLayerInfoForFile(layerFileTextField.getText());
      final LayerInformation selectedLayerInfo = 
                                     getLayerInfoForSelectedLayer();
      // The file path survives a type change only when its extension equals the new type's
      // extension. Any other change, including picking the blank entry, clears the file and name
      // fields through resetPanel().
      if(selectedLayerInfo != null && fileLayerInfo != null &&
                     fileLayerInfo.fileExtension != null &&
                           fileLayerInfo.fileExtension.equals(
                                                     selectedLayerInfo.fileExtension))
      {    //retain file-path if new layer extension matches file extension
        updateSelectedFileFilter();     //update file-chooser file-filter
      }
      else
        resetPanel();
    }
    //response to reset!
    else if (e.getActionCommand() == resetActionCommand) {
      // Resetting after selecting the blank entry as well leaves both fields empty.
      resetPanel();
      if (list != null) {
        list.setSelectedIndex(0);
      }
      return;
    }

    //response to configure button press!
    else if (e.getActionCommand() == "configureActionCommand") {
      if (initLayer()) {
        if (layerInspectorObj != null) {
          layerInspectorObj.showDialog(this, getName(),
              "Configure " + prefixTextField.getText().trim() + " Layer", false,
              false);
        }
      }
      return;
    }
    else if (e.getActionCommand() == remoteActionCommand) {
      doRemoteLayerAction();
      return;
    }
    else if (e.getActionCommand() == "doneCommand") {
      // Closes the inspector as if OK were pressed, so edits still pending in it reach the layer
      // before it is added.
      if (layerInspectorObj != null) {
        layerInspectorObj.closeDialog(true);  //treat like ok button
      }

      // Reuses the layer built by Configure when no field has changed since; otherwise initLayer()
      // builds it here.
      if (!initLayer()) {
        return;
      }

      int layerPosition = 0;
      final LayerInformation selectedLayerInfo = 
                                     getLayerInfoForSelectedLayer();
      // If the layer wants to be special about where it is placed, go
      // for it.
      if(istiLayerHandlerObj != null && layer instanceof Layer) {
        Vector placeAfterListObj = null;
        // preload the layer props for inquiry
        Properties layerProps;
        // A "<prefix>.placeLayerAfter" value, for example "graticule,scale", is split on commas to
        // choose the position. It is then removed and the properties are set again, so the layer
        // no longer carries it.
        if((layerProps=((Layer) layer).getProperties(null)) != null)
        {
          String layerPrefixStr =
                     PropUtils.getScopedPropertyPrefix((Layer) layer);
          String placeAfterListStr;
          if((placeAfterListStr=layerProps.getProperty(
                                 layerPrefixStr + "placeLayerAfter")) != null)
          {
            placeAfterListObj = PropUtils.parseMarkers(placeAfterListStr, ",");
            layerProps.remove(layerPrefixStr + "placeLayerAfter");
            ((Layer) layer).setProperties(layerProps);
          }
        }
        int pos;
        // The handler's position wins when it is zero or more. The prefix-based position is used
        // only for types without a file extension, and only when it is greater than zero. Position
        // 0 stays as the default.
        if((pos=istiLayerHandlerObj.determineLayerPos(placeAfterListObj,
                                                      layer.getClass())) >= 0)
          layerPosition = pos;
        else if(selectedLayerInfo != null &&
                selectedLayerInfo.fileExtension == null &&
                selectedLayerInfo.layerPrefix != null &&
                (pos=istiLayerHandlerObj.determineLayerPosForPrefix(
                              selectedLayerInfo.layerPrefix)) > 0)
          layerPosition = pos;
      }
      Layer localLayerObj;
      if(layer != null && istiLayerHandlerObj != null) {
        if (layer instanceof Layer) {
          localLayerObj = (Layer)layer;
        } else if (layer instanceof PlugIn) {
          Object obj;
          // A PlugIn is accepted only if its component is a Layer; anything else is reported as
          // "Unable to load layer".
          localLayerObj = (obj=((PlugIn)layer).getComponent()) instanceof Layer ? (Layer)obj : null;
        } else {
          localLayerObj = null;
        }

        if(localLayerObj != null) {
          // Declining to replace the existing layer returns before resetPanel(), so the fields and
          // the built layer are kept for another try.
          if(istiLayerHandlerObj.getLayer(localLayerObj.getName()) != null &&
             IstiDialogPopup.showOptionDialog(
                     getWindow(),
                     "An existing layer has the same name (\"" +
                     localLayerObj.getName() +
                     "\"); do you want to replace it with the new layer?",
                     "Duplicate Layer Name",
                     0,
                     false, true) != JOptionPane.YES_OPTION) {
            return;
          }
          istiLayerHandlerObj.addLayer(localLayerObj, layerPosition);
          layer = null;     //layer now in use; keep its prefix reserved
          prefixTextField.setText("Layer Name");
        } else {
          IstiDialogPopup.showMessageDialog(getWindow(),
                                            "Unable to load layer",
                                            "Layer Error",
                                            false, true);
        }
      } else {
        if(istiLayerHandlerObj == null) {
          IstiDialogPopup.showMessageDialog(
              getWindow(), "Unable to add layer:  Layer handler not found",
              "Layer Error",
              false, true);
        } else {
          IstiDialogPopup.showMessageDialog(
              getWindow(),
              "Unable to instantiate class for layer" +
              ((selectedLayerInfo != null &&
                selectedLayerInfo.className != null) ?
               " (\"" + selectedLayerInfo.className + "\")" : ""),
              "Layer Error",
              false, true);
        }
      }

      resetPanel();

      if (list != null) {
        list.setSelectedIndex(0);
      }
    }
    else {
      super.actionPerformed(e);
    }

    // Also reached after the list-selection branch and after the superclass call. For
    // cancelCommand the superclass sees the event first and the window is hidden afterwards.
    if (e.getActionCommand() == "cancelCommand") {
      hidePanel();
    }
  }

  /**
   * Returns the file-extension of the given path.
   * @param fileName String
   * @return String
   */
  protected static String getFileExt(String fileName) {
    // Returns the extension with its dot and a leading '*': "a.shp" gives "*.shp". A dot that is
    // first or last, as in ".shp" or "a.", gives null. The last dot anywhere in the path is used.
    if (fileName == null) {
      return null;
    }
    final int i = fileName.lastIndexOf(".");
    if (i > 0 &&  i < fileName.length() - 1) {
      return '*' + fileName.substring(i);
    }
    return null;
  } 

  /**
   * Get the layer information associated with the given extension.
   * @param fileExt file-extension string (i.e. "*.dbf"); may be null.
   * @param layerFileStr layer-file string; may be null.
   * @return LayerInformation object with specified extension, or null
   * if none found.
   */
  protected LayerInformation getLayerInfoForExt(String fileExt,
                                                                String layerFileStr)
  {
    if(fileExt != null)
    {
      // Extension-table keys are stored lowercased, so the lookup ignores case.
      Object obj = layerInfoExtTable.get(fileExt.toLowerCase());
      if(obj instanceof LayerInformation)
      {     //found first-match of entry for given extension in hashtable
        final LayerInformation foundLayerInfoObj = (LayerInformation)obj;
        if(layerFileStr != null && layerFileStr.length() > 0)
        {     //given file-name string has length
          final String lNameStr =
                        (new File(layerFileStr)).getName().toLowerCase();
          final String lName2Str;
          // A file named "mmi" with any extension is also matched as "shakemap" with the same
          // extension. This lets an MMI file pick a type whose description contains "shakemap".
          // The literals equal SHAKEMAP_MMI_CHKSTR and SHAKEMAP_LAYER_CHKSTR.
          if("mmi".equals(FileUtils.getFileNameWithoutExtension(lNameStr)))
          {     //mmi-layer selected; setup 'shakemap' name-check string
            lName2Str = "shakemap" + FileUtils.getFileExtension(lNameStr);
          }
          else
            lName2Str = null;
          // Among the types that share this extension, the first in description-table order whose
          // description appears in the file name is preferred. If none does, the type that first
          // registered the extension is returned.
          final Iterator iterObj = layerInfoDescTable.entrySet().iterator();
          while(iterObj.hasNext())
          {     //for each entry in table
            if((obj=((Map.Entry)iterObj.next()).getValue()) instanceof
                                                          LayerInformation)
            {     //entry value is a LayerInformation object
              final LayerInformation infoObj = (LayerInformation)obj;
              if(fileExt.equalsIgnoreCase(infoObj.fileExtension))
              {     //entry has the given extension
                if(infoObj.layerDescription != null &&
                   infoObj.layerDescription.length() > 0 &&
                   (lNameStr.indexOf(
                        infoObj.layerDescription.toLowerCase()) >= 0 ||
                    lName2Str != null &&
                    lName2Str.indexOf(infoObj.layerDescription.toLowerCase()) >= 0))
                {     //have layer-description for entry and it is contained
                      // in the layer-file string
                  return infoObj;     //return this entry
                }
              }
            }
          }
        }
        return foundLayerInfoObj;     //give first-match if no better match
      }
    }
    return null;     //return null if no entry found with specified extension
  }
  
  /**
   * Get the layer information associated with the given extension.
   * @param fileExt file-extension string (i.e. "*.dbf"); may be null.
   * @return LayerInformation object with specified extension, or null
   * if none found.
   */
  protected LayerInformation getLayerInfoForExt(String fileExt)
  {
    return getLayerInfoForExt(fileExt,null);
  }

  /**
   * Get the layer information associated with the given file path.
   * @param fileName a file path string.
   */
  protected LayerInformation getLayerInfoForFile(String fileName)
  {
    return getLayerInfoForExt(getFileExt(fileName),fileName);
  }

  /**
   * Get the layer information associated with the currently selected
   * layer type.
   * @return LayerInformation object for the selected layer type, or null
   * if none found.
   */
  protected LayerInformation getLayerInfoForSelectedLayer()
  {
    // Returns null for the blank first entry or when there is no list. The cast relies on the
    // description table holding only LayerInformation values.
    final LayerInformation selectedLayerInfo =
                      (list == null) ? null :
                                 (LayerInformation)layerInfoDescTable.get(
                                                       list.getSelectedItem());
    return selectedLayerInfo;
  }

  /**
   * Converts 'shape' file-names to 'shakemap' file names by
   * changing the extension from '*.shp' to '*.dbf' if possible.
   * @param inFNameStr input shape file-path string.
   * @return The shakemap file-name that corresponds to the given
   * shape file-name, or null if the conversion could not be done.
   */
  protected String convShapeShakeFilename(String inFNameStr)
  {
    // Checks ".shp" on the lowercased name but replaces the last four characters of the original
    // path: "data/mmi.SHP" is tried as "data/mmi.dbf". Null is returned unless that file exists.
    final String lNameStr =
                        (new File(inFNameStr)).getName().toLowerCase();
    if(lNameStr.endsWith(SHAPE_LAYER_EXT))
    {     //file-name has 'shape' extension
      final String chkNameStr =
                            inFNameStr.substring(0,
                            inFNameStr.length()-SHAPE_LAYER_EXT.length()) +
                            SHAKEMAP_LAYER_EXT;
      if((new File(chkNameStr)).exists())
      {     //replacement file-name exists
        return chkNameStr;
      }
    }
    return null;
  }

  /**
   * Returns a Vector of Strings naming the types of layers that this
   * LayerAddPanel can create.  This implementation goes to the
   * openmap.addableLayers property just like the superclass, then
   * adds the default layer names and removes the unremovable layer
   * names of the IstiLayerHandler.
   */
  protected Vector getTypeList() {
    Properties props = propertyHandler.getProperties();
    VectorSet typeVec = new VectorSet();
    typeVec.addAll(PropUtils.parseSpacedMarkers(props
        .getProperty("openmap.addableLayers")));
    // Default layer names are added to the addable types, and unremovable layer names are then
    // taken out.
    if (istiLayerHandlerObj != null) {
      typeVec.addAll(istiLayerHandlerObj.getDefaultLayerNames());
      typeVec.removeAll(istiLayerHandlerObj.getUnremovableLayerNames());
    }
    return typeVec;
  }
  
  /**
   * Returns a Hashtable mapping the pretty names of the types of layers
   * that this LayerAddPanel can create to their class names.  The types
   * are taken from the getTypeList() method.
   */
  protected Hashtable getLayerTypes() {
    Hashtable layerTable = new Hashtable();
    if(propertyHandler==null)
      return layerTable;
    Properties props = propertyHandler.getProperties();
    Vector typeList = getTypeList();
    if(typeList==null)
      return layerTable;
    String className, prettyName;
    Object typePrefix;
    // Types without a pretty name become "Layer 1", "Layer 2", and so on. The counter also
    // advances for types that have no class. A repeated pretty name replaces the earlier class.
    int unNamedCount = 1;
    
    for (int i = 0; i < typeList.size(); i++) {
      typePrefix = typeList.get(i);
      className = props.getProperty(typePrefix + ".class");
      prettyName = props.getProperty(typePrefix + ".prettyName");
      if (prettyName == null) {
        prettyName = "Layer " + unNamedCount++;
      }
      if (className != null) {
        layerTable.put(prettyName, className);
      }
    }
    return layerTable;
  }

  /**
   * Set up the current default property values for the layers listed
   * in the OpenMap layerTypes property.
   */
  protected void createDefaultLayerProperties() {
    // Get the layer's properties, if they're there.
    if(propertyHandler==null)
      return;
    Properties props = propertyHandler.getProperties();
    Vector typeList = getTypeList();
    if(typeList==null)
      return;
    
    // Fresh tables are allocated instead of clearing the old ones when a reload finds them filled.
    if(layerInfoExtTable==null || layerInfoExtTable.size()>0) //allocate layer-info table
      layerInfoExtTable = new Hashtable();
    if(layerInfoDescTable==null || layerInfoDescTable.size()>0) //allocate layer-info table
      layerInfoDescTable = new FifoHashtable();

    LayerInformation li;
    String className, prettyName, key;

    for (int i = 0; i < typeList.size(); i++)
    {
      final String typePrefix = typeList.get(i).toString();
      className = props.getProperty(typePrefix + ".class");
      prettyName = props.getProperty(typePrefix + ".prettyName");

      if (className != null) {
        // Descriptions are kept sorted with LAYER_TYPES_COMPARATOR. The first type to register an
        // extension keeps that extension's slot for lookups.
        li = new LayerInformation(className, prettyName, typePrefix, props);
        layerInfoDescTable.putSort(li.layerDescription,li,
                                            true,LAYER_TYPES_COMPARATOR);
        if (li.fileExtension != null && li.fileExtension.length() > 0) {
          key = li.fileExtension.toLowerCase();
          if (!layerInfoExtTable.containsKey(key))
            layerInfoExtTable.put(key, li);
        }
      }
    }
    // create list of individual file extension strings
    if(layerExtStringsList == null || layerExtStringsList.size() > 0)
      layerExtStringsList = new ArrayList();
    final Iterator iterObj = layerInfoDescTable.entrySet().iterator();
    while(iterObj.hasNext())
    {     //for each entry in table
      Object obj;
      if((obj=((Map.Entry)iterObj.next()).getValue()) instanceof
                                                    LayerInformation)
      {     //entry value is a LayerInformation object
        // Builds the ordered extension list, without '*' and without duplicates, used as the
        // preference order when searching zip packages. A bare "*" is skipped.
        String extStr=(li=(LayerInformation)obj).fileExtension;
        if(extStr != null && extStr.length() > 1)
        {   //extension string is good
          if(extStr.charAt(0) == '*')  //remove filter char if present
            extStr = extStr.substring(1);
          if(!layerExtStringsList.contains(extStr))
            layerExtStringsList.add(extStr);  //add to list
        }
      }
    }
    //create 'layer zip package' entry; set up info object and add
    li = new LayerInformation("",LAYER_ZIP_DESC,LAYER_ZIP_PREFIX,LAYER_ZIP_CHKEXT);
    // The zip-package type is added after the extension list is built, so ".zip" is never searched
    // for inside a zip. Its empty class name means it cannot be created directly, and it replaces
    // any "*.zip" entry in the extension table.
    layerInfoDescTable.putSort(li.layerDescription,li,
                                        true,LAYER_TYPES_COMPARATOR);
    layerInfoExtTable.put(li.fileExtension, li);
  }

  /**
   * Handles an action where the user wants to select a remote layer to download
   * and add.
   */
  protected void doRemoteLayerAction() {
    URL urlObj;
    try {
      // A missing or malformed location gives a null URL, which is passed to the page viewer.
      urlObj = (remoteLayersLocationProp != null &&
              remoteLayersLocationProp.stringValue() != null) ? new URL(
              remoteLayersLocationProp.stringValue()) : null;
    } catch (MalformedURLException ex) {
      urlObj = null;
    }
    
    // A picker that is still open is brought to focus instead of a second one being opened.
    if (remoteLayersViewPanel == null || !remoteLayersViewPanel.isVisible()) {
      remoteLayersViewPanel = new ViewHTMLPanel(null, 750, 650, null, true,
            false, new CallBackStringFlag() {
        public boolean callBackFlagMethod(String urlStr)
        {
          try
          {
            if(urlStr == null)
              return false;
            // A ".zip" link closes the picker and starts the download. A ".htm" link is loaded
            // directly. Any other link is loaded only when its content type is missing or text and
            // its length is at most 999999. An unknown length (-1) passes the check.
            if(urlStr.toLowerCase().endsWith(LAYER_ZIP_EXT))
            {     //remote-file is a "*.zip" file
              if (remoteLayersViewPanel != null)
              {     //remote-layers html panel created
                //close the remote-selection window first
                remoteLayersViewPanel.closeDialog();
              }
              fetchSelectRemoteLayerZip(urlStr);
              return true;
            }
            final URL urlObj = new URL(urlStr);
            //try to fetch HTML header for URL; abort if size not OK
            int pos;
            if((pos=urlStr.lastIndexOf('.')) < 0 || urlStr.length()<=(pos+3) ||
                                 !urlStr.substring(pos).equalsIgnoreCase(".htm"))
            {     //remote-file name does not end with ".htm"; get header-info
              final URLConnection connObj = urlObj.openConnection();
              String typeStr;
              if((typeStr=connObj.getContentType()) == null ||
                 typeStr.trim().toLowerCase().startsWith("text"))
              {     //remote-file type not given or text; check length
                if(connObj.getContentLength() > 999999)
                  return false;   //length not OK; return false
                // length is OK; continue on to setup HTML panel
              }
              else    //remote-file not text type; return false
                return false;
            }  
            return (remoteLayersViewPanel != null) ?
                remoteLayersViewPanel.doSetPage(urlObj) : false;
          }
          catch(Exception ex) {}
          return false;
        }
      }, true);
      remoteLayersViewPanel.setPage(urlObj);
      remoteLayersViewPanel.showInDialog(getWindow(),
                                "Select Remote Layer", false);
    }
    else
      remoteLayersViewPanel.requestFocus();
  }

  /**
   * Method to fetch and load the user selected "*.zip" file
   * from a remote directory.
   * @param layerZipStr remote-file string to use.
   */
  protected void fetchSelectRemoteLayerZip(String layerZipStr) throws Exception
  {
    if(layerZipStr != null && layerZipStr.trim().length() > 0)
    {     //layer-zip string not empty or null;
      //setup directory to receive downloaded file
      File outDirFileObj = new File(downloadLayerDirFileObj,
                                                REMOTEDL_SUBDIR_STR);
      //remove leading "./" or ".\" if present
      String path1Str,path2Str;
      if(!(path2Str=FileUtils.removeLeadingDotDir(
               path1Str=outDirFileObj.getPath())).equals(path1Str))
        outDirFileObj = new File(path2Str);
      //create dialog to show download progress bar and cancel button
      final ProgressDialog progressDialogObj = new ProgressDialog(
          remoteButton,"Downloading",
          "Downloading remote-layer data...","Cancel",false);
      //create object to receive file
      final FileDownloader downloaderObj = new FileDownloader(
         layerZipStr,outDirFileObj,null,progressDialogObj,
         progressDialogObj.getProgressBarObj(),false);
      //setup flag so we can tell if download cancelled (need object)
      final boolean [] downloadCancelledFlag = new boolean [] {false};
      //add listener for when progress dialog closed (i.e. cancel button pressed)
      progressDialogObj.addCloseListener(new IstiDialogPopup.CloseListener()
        {
          public void dialogClosed(Object evtObj)
          {
            // Closing the dialog after the download finished does not cancel it.
            if(!downloaderObj.isDownloadDone())
            {     //download not done; update flag & terminate thread
              downloadCancelledFlag[0] = true;
              downloaderObj.terminateThread("Download cancelled");
            }
          }
        }
      );
      //setup object for callback with download completion status info
      final CallBackStringParam callBackObj = new CallBackStringParam() {
        public void callBackMethod(String msgStr) {
          // A non-null message means failure. The error is shown only when the user did not cancel
          // and the thread was not terminated.
          if(msgStr != null) {
            if(!downloadCancelledFlag[0]&&!downloaderObj.isTerminated())
            {     //download not cancelled and terminate stat not set
                // show error message
              IstiDialogPopup.showMessageDialog(remoteButton,
                      "Error downloading layer:  "+msgStr,
                      "Download Layer Error",false,false);
            }
          }
          else {     //download completed
            final File fileObj = downloaderObj.getOutputFileObj();
            if(fileObj != null)
            {     //download file successfully
              // Setting the path runs updatePanel(), which selects the zip-package type from the
              // ".zip" extension.
              layerFileTextField.setText(fileObj.getPath());
            }
          }
        }
      };
      downloaderObj.setCallBackObj(callBackObj);    //set callback object
      downloaderObj.start();    //start download thread
    }
  }

  /**
   * Creates a Properties instance containing the properties read from the given
   * LayerInformation object.
   * @param li a LayerInformation object which is the source of the properties
   * to add to the new returned Properties.
   * @param layerPrefixStr the prefix to be used in the returned properties for
   * the properties found in the given LayerInformation object.
   * @param layerFileStr the layer-file name to use.
   * @return a Properties instance containing the properties read from the given
   * LayerInformation object.
   */
  public static Properties createProperties(LayerInformation li,
                                             String layerPrefixStr,
                                             String layerFileStr)
  {
    Properties props = new Properties();
    if(li == null || li.layerProps == null)
    {    //no layer properties; only load layer defaults
      loadLayerDefaultsFile(layerPrefixStr,layerFileStr,props);
      return props;
    }
    
    String value,newFileName;
    int oldExtPos, newExtPos;
    for (Enumeration e = li.layerProps.propertyNames(); e.hasMoreElements();)
    {
      final String element = e.nextElement().toString();
      
      if ((value = li.layerProps.getProperty(element)) == null)
        continue;
      
      // FILENAME_SELECT contains FILENAME, so this test covers both markers. With layer file
      // "maps/quakes.shp", FILENAME_SELECT, or a marker value with no dot, gives
      // "maps/quakes.shp". "FILENAME.dbf" keeps its own extension and gives "maps/quakes.dbf".
      if(layerFileStr != null && value.indexOf(FILENAME_VALUE) >= 0)
      {     //layer file-name given and value is a FILENAME_VALUE
        if(value.indexOf(FILENAME_SELECT_VALUE) >= 0 ||
           (newExtPos=value.lastIndexOf(".")) < 0)
        {   //FILENAME_SELECT given; replace entire value with file-name
          newFileName = layerFileStr;
        }
        else
        {   //filename given with extension; replace name but not ext
          if((oldExtPos=layerFileStr.lastIndexOf(".")) < 0)
            oldExtPos = layerFileStr.length();
          newFileName = layerFileStr.substring(0,oldExtPos)+
                        value.substring(newExtPos);
        }
        // A value that also contains URL becomes a file: URL of that path. If the URL cannot be
        // formed, the whole entry is dropped.
        if(value.indexOf(URL_VALUE) >= 0)
        {     //value is a URL
          try
          {     //setup layer file-name as a URL
            value = (new File(newFileName)).toURI().toURL().toExternalForm();
          }
          catch(MalformedURLException ex) //error; skip entry
          { continue; }
        }
        else    //use plain file-name string for value
          value = newFileName;
      }
      // Values that name the type's default prefix are rebased; with default "shape" and new
      // prefix "shape2", "shape.x" becomes "shape2.x".
      if(value.startsWith(li.layerPrefix))
      {
        value = layerPrefixStr + value.substring(li.layerPrefix.length());
      }
      // Stored keys still begin with the remainder after the default prefix, such as ".class", so
      // this gives keys like "shape2.class".
      props.setProperty(layerPrefixStr + element, value);
    }
    // Defaults from the ".ldf" file are loaded last, so they override values taken from the layer
    // type.
    loadLayerDefaultsFile(layerPrefixStr,layerFileStr,props);
    return props;
  }

  /**
   * Load the layer-defaults ("*.ldf") file, if present, for the given
   * layer-file string.
   * @param layerPrefixStr the prefix to be used in the returned properties for
   * the properties found in the given LayerInformation object.
   * @param layerFileStr the layer-file name to use.
   * @param layerPropsObj layer's properties object.
   */
  public static void loadLayerDefaultsFile(String layerPrefixStr,String layerFileStr,
                                                          Properties layerPropsObj)
  {
    int cPos;
    try
    {
      // The defaults file sits beside the layer file: "maps/quakes.shp" uses "maps/quakes.ldf". A
      // name without a dot gets ".ldf" appended.
      if(layerFileStr == null || (cPos=layerFileStr.length()) <= 0)
        return;
      if((cPos=layerFileStr.lastIndexOf('.')) < 0)
        cPos = layerFileStr.length();
      final String defsFileStr = layerFileStr.substring(0,cPos) +
                                 LAYERDEFS_FILEEXT_STR;
      final IstiXmlUtils xmlUtilsObj = new IstiXmlUtils();
      final Element elemObj;
      String defsDataStr;
      // The text of the root element is parsed as a body of properties. A missing file, another
      // root element, or empty text adds nothing.
      if(xmlUtilsObj.loadFile(defsFileStr,LAYERDEFS_ROOTELEM_STR) &&
         (elemObj=xmlUtilsObj.getRootElement()) != null &&
         (defsDataStr=elemObj.getTextTrim()) != null && defsDataStr.length() > 0)
      {    //OK to continue; load properties inside defs file
        final Properties defsPropObj = new Properties();
        defsPropObj.load(new ByteArrayInputStream(defsDataStr.getBytes()));
        //get common prefix string from defaults, if existing
        Object obj;
        // Finds the first segment shared by every key. For "quakes.lineColor" and
        // "quakes.fillColor" it is "quakes"; a key without a '.' or an unrelated segment cancels
        // the prefix. "quakesA.x" beside "quakes.y" still yields "quakes".
        Enumeration enumObj = defsPropObj.keys();
        String keyStr,defPrefixStr=null,str;
        while(enumObj.hasMoreElements())
        {     //for each key-string in defaults properties
          if(!((obj=enumObj.nextElement()) instanceof String))
            continue;
          keyStr = ((String)obj).trim();
          if((cPos=keyStr.indexOf('.')) <= 0)
          {     //no '.' found in key-string; clear prefix and exit loop
            defPrefixStr = null;
            break;
          }
          str = keyStr.substring(0,cPos);   //extract prefix for this key
          if(defPrefixStr == null)
            defPrefixStr = str;    //first prefix; save for comparison
          else if(str.startsWith(defPrefixStr))    //longer match
            continue;
          else if(defPrefixStr.startsWith(str))    //shorter match
            defPrefixStr = str;    //set shorter prefix
          else
          {     //sub-string of first not found; clear and exit loop
            defPrefixStr = null;
            break;
          }
        }
        final int defPrefixStrLen = (defPrefixStr != null) ? defPrefixStr.length() : 0;
        if(layerPrefixStr == null)
          layerPrefixStr = "";
        final Iterator iterObj = defsPropObj.entrySet().iterator();
        Map.Entry entryObj;
        while(iterObj.hasNext())
        {     //for each entry in defaults properties
          if((obj=iterObj.next()) instanceof Map.Entry &&
                  (obj=(entryObj=(Map.Entry)obj).getKey()) instanceof String)
          {     //found valid entry object containing valid key object
            keyStr = ((String)obj).trim();
            // With the shared prefix "quakes", "quakes.lineColor" becomes
            // "<layerPrefix>.lineColor" and "quakesA.x" becomes "<layerPrefix>A.x". Without a
            // shared prefix, "lineColor" gets a dot inserted, while "a.b" is appended to the layer
            // prefix as it stands.
            if(defPrefixStr!=null && keyStr.length()>defPrefixStrLen)
            {     //have common-prefix and key-string length is greater
              keyStr = layerPrefixStr + keyStr.substring(defPrefixStrLen);
            }
            else
            {     //no prefix or key-string not longer than prefix
              keyStr = layerPrefixStr + ((keyStr.indexOf('.') >= 0) ?
                              keyStr : ('.' + keyStr));    //put in dummy '.'
            }
            if ((obj=entryObj.getValue()) instanceof String)
              layerPropsObj.setProperty(keyStr,(String)obj);
          }
        }
      }
    }
    catch(Exception ex) {}
    catch(Throwable t1)
    {
      t1.printStackTrace();
    }
  }
  
  /**
   * A convenience class to hold information about a layer that can be
   * created.
   */
  public static class LayerInformation {
    /**
     * The name of the layer class.
     */
    protected final String className;
    /**
     * Prefix, especially for the prefix found in a
     * layerTypes-declared openmap layer.
     */
    protected final String layerPrefix;
    /**
     * The default file or folder extension expected for this type of
     * layer.
     */
    protected String fileExtension = null;
    /**
     * The description of the layer.
     */
    protected final String layerDescription;
    /**
     * The properties found in the openmap properties file, for the
     * given layerPrefix.
     */
    protected final Properties layerProps;
    
    /**
     * Constructor.
     */
    public LayerInformation(String className, String layerDescription,
                    String layerPrefix, Properties props) {
      this.className = className;
      this.layerDescription = layerDescription;
      this.layerPrefix = layerPrefix;
      layerProps = new Properties();
      for (Enumeration e = props.propertyNames();e.hasMoreElements();) {
        String element = e.nextElement().toString();
        if (element.startsWith(layerPrefix)) {
          String value = props.getProperty(element);
          layerProps.setProperty(
              element.substring(layerPrefix.length()), value);
          // The extension comes from the first value, in property-enumeration order, that contains
          // FILENAME_SELECT; for example "FILENAME_SELECT.shp" gives "*.shp". If several values
          // qualify, which one wins is unspecified.
          if(fileExtension == null &&
                                  value.indexOf(FILENAME_SELECT_VALUE) >= 0)
          {
            final String ext;
            if((ext=getFileExt(value)) != null)
              fileExtension=ext;
          }
        }
      }
    }
    /**
     * Constructor.
     */
    public LayerInformation(String className, String layerDescription,
              String layerPrefix, String fileExtension, Properties layerProps) {
      this.className = className;
      this.layerDescription = layerDescription;
      this.layerPrefix = layerPrefix;
      this.fileExtension = fileExtension;
      // A null properties argument is replaced by an empty set.
      this.layerProps = (layerProps != null) ? layerProps : new Properties();
    }
    /**
     * Constructor.
     */
    public LayerInformation(String className, String layerDescription,
                    String layerPrefix, String fileExtension)
    {
      this(className,layerDescription,layerPrefix,fileExtension,null);
    }
  }

}
