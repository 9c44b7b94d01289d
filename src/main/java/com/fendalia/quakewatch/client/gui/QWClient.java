package com.fendalia.quakewatch.client.gui;

import com.bbn.openmap.gui.LayersMenu;
import com.fendalia.omutil.IstiLayersMenu;
import com.fendalia.omutil.IstiOmUtilFns;
import com.fendalia.quakewatch.alert.AlertMsgDateFormatter;
import com.fendalia.quakewatch.alert.AlertRecipientsList;
import com.fendalia.quakewatch.alert.AlertSenderInterface;
import com.fendalia.quakewatch.alertemail.AlertEmailSender;
import com.fendalia.quakewatch.client.utils.ClientConfigManager;
import com.fendalia.quakewatch.client.utils.QWClearData;
import com.fendalia.quakewatch.client.utils.QWDefaultProperties;
import com.fendalia.quakewatch.common.QWConstants;
import com.fendalia.quakewatch.event.QWEvent;
import com.fendalia.quakewatch.event.QWEventQueue;
import com.fendalia.quakewatch.focusarea.FocusAreaDisplay;
import com.fendalia.quakewatch.guiutil.ConnectionStatus;
import com.fendalia.quakewatch.guiutil.ConnectionStatusDisplay;
import com.fendalia.quakewatch.guiutil.HelpAboutDialog;
import com.fendalia.quakewatch.guiutil.MailServerTest;
import com.fendalia.quakewatch.guiutil.QWCfgSettingsDialog;
import com.fendalia.quakewatch.logging.LoggerFactory;
import com.fendalia.quakewatch.util.ProductDownloader;
import com.fendalia.quakewatch.util.QWClientLauncher;
import com.fendalia.quakewatch.util.QWLaunchBrowser;
import com.fendalia.quakewatch.util.QWProgramInformationInterface;
import com.fendalia.quakewatch.util.QWUtils;
import com.fendalia.updater.IstiUpdater;
import com.fendalia.updater.IstiUpdaterCallbackHandler;
import com.fendalia.updater.IstiUpdaterFactory;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgProperties;
import com.fendalia.util.FileUtils;
import com.fendalia.util.ILaunchBrowser;
import com.fendalia.util.desktop.DesktopUtils;
import com.fendalia.util.desktop.handler.EventHandlerType;
import com.fendalia.util.gis.IstiRegion;
import com.fendalia.util.gis.IstiRegionMgrIntf;
import com.fendalia.util.gis.LocationDistance;
import com.fendalia.util.gui.IstiDialogPopup;
import com.fendalia.util.gui.IstiDialogUtil;
import com.fendalia.util.gui.IstiRegionPanel;
import com.fendalia.util.gui.ViewHTMLPanel;
import com.fendalia.util.gui.ViewHTMLPanelHandler;
import com.fendalia.util.menu.IstiMenuLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.slf4j.Logger;

/**
 * Class QWClient is the QuakeWatch client program: it loads the
 * configuration, builds the main window (map, event list, legend, info and
 * status panels, menus) and starts the event manager.  The program writes
 * to its working directory (see 'QWClientLauncher').
 */
public class QWClient extends JPanel implements QWProgramInformationInterface, QWConstants
{
  private static final long serialVersionUID = 1L;
  private static final Logger logger = LoggerFactory.getLogger(QWClient.class);

  /** Default banner graphic (a program file). */
  public static final String DEF_BANNER_PATHNAME = "res/CISN_Display_banner.gif";
  /** Graphic shown in the 'About' dialog (a program file). */
  public static final String CISN_GRAPHIC_FNAME = "res/CISN_Display_logo.gif";
  /** Default configuration file (a program file). */
  private static final String DEF_CONFIG_FNAME = CONF_DIR_NAME + "/QWClientDefaultConfig.xml";
  /** Menu definition (a program file). */
  private static final String MENU_DEF_FNAME = CONF_DIR_NAME + "/QWClientMenu.txt";
  /** Name of the user configuration file (in the base directory). */
  private static final String CONFIG_FNAME = "QWClientConfig.xml";
  /** Location-note data (a program file). */
  private static final String LOCNOTE_DATA_FNAME = "gdata/LocationNoteData.txt";
  /** Launcher id of the program updater. */
  private static final String UPDATER_LAUNCHER_ID = "786";

  /** The main frame of the program. */
  public static JFrame programFrameObj = null;
  /** Path name of the user configuration file. */
  public static String clientConfigFileNameStr = null;
  /** The command-line parameters (used when the client is restarted). */
  private static String[] programArgs = new String[0];

  /** Configuration manager. */
  public final ClientConfigManager cfgObj;
  /** Browser launcher. */
  public final ILaunchBrowser launchBrowserObj = QWLaunchBrowser.getInstance();
  /** Version of the Java running the program. */
  public final String javaVersionString = System.getProperty("java.version");
  /** Mail-server tester (handles the menu items the menu handler does not). */
  public MailServerTest mailServerTestObj = null;
  /** Menu check box for the ShakeMap intensity legend. */
  public JCheckBoxMenuItem intensityLegendCheckBox = null;

  private final IstiDialogUtil istiDialogUtilObj = new IstiDialogUtil(this);
  private final AlertEmailSender alertEmailSenderObj;
  private final QWDefaultProperties defaultPropertiesObj;
  private final QWEventQueue eventQueueObj;
  private final QWEventJListManager eventListManagerObj;
  private final QWClientMapBean mapBeanObj;
  private final QWEarthquakeLayer eqLayerObj;
  private final QWCfgSettingsDialog cfgSettingsDialogObj;
  private final AlertRecipientsList alertRecipientsListObj;
  private final QWAlarmManager alarmManagerObj;
  private final QuakeInfoTextPanel quakeInfoTextPanelObj;
  private final QWIntensityLegendPanel intensityLegendPanelObj;
  private final IstiLatLonDisplay latLonDisplayObj = new IstiLatLonDisplay();
  private final ConnectionStatusDisplay connectionStatusDisplayObj = new ConnectionStatusDisplay();
  private final AlarmDisableScreen alarmDisableScreenObj = new AlarmDisableScreen(null);
  private final JPanel navHolderPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
  private final BannerImagePanel bannerImagePanelObj;
  private final JPanel legendHolderPanel = new JPanel(new BorderLayout());
  private final JPanel volcanoHolderPanel = new JPanel();
  private final JLabel clockLabelObj = new JLabel(" ", JLabel.CENTER);
  private final JPanel rightSidePanel = new JPanel(new BorderLayout());
  private final JPanel bottomPanel = new JPanel(new BorderLayout());
  private final IstiMenuLoader menuLoaderObj;
  private QWConfigSaver configSaverObj = null;
  private Timer clockTimerObj = null;
  private QWEventManager eventManagerObj = null;
  private IstiDialogPopup helpAboutDialogObj = null;
  private IstiDialogPopup alertRecipientsDialogObj = null;
  /** Initialization errors, shown once the window is up (null after). */
  private List<String> initErrorsList = new ArrayList<String>();
  private volatile int versionValid = -1;
  private boolean terminatedFlag = false;

  /**
   * Starts the client program.
   * @param args the command-line parameters (settings, "help", "version").
   */
  public static void main(String[] args)
  {
    new QWClient(args);
  }

  /**
   * Creates the client and starts it.
   * @param args the command-line parameters.
   */
  public QWClient(String[] args)
  {
    super(new BorderLayout());
    programArgs = (args != null) ? args : new String[0];
    String errStr;
    if((errStr=QWUtils.checkJavaVersion()) != null)
      doEarlyClientExit(errStr, 1);
    QWClearData.clearOldData();
    QWUtils.setClient(this);
    final String confDirStr = fromBaseDir(CONF_DIR_NAME);
    new File(confDirStr).mkdirs();
    clientConfigFileNameStr = new File(confDirStr, CONFIG_FNAME).getPath();
    cfgObj = new ClientConfigManager(this, getProgramFileName(DEF_CONFIG_FNAME),
                                     clientConfigFileNameStr, clientConfigFileNameStr);
    //the email settings are added before the configuration is loaded:
    alertEmailSenderObj = new AlertEmailSender(cfgObj.getProgramCfgProperties(),
              getRevisionString(), new AlertMsgDateFormatter(),
              new LocationDistance(LOCNOTE_DATA_FNAME), false, "Email");
    cfgObj.init();
    cfgObj.loadSettings(programArgs, clientConfigFileNameStr);
    cfgObj.loadLayerProperties();
    if(cfgObj.getErrorFlag())
    {
      System.err.println(cfgObj.getErrorMessage());
      doEarlyClientExit(cfgObj.getErrorMessage(), 1);
    }
    if((errStr=LoggerFactory.setupLogger(cfgObj)).length() > 0)
      logger.warn("Logger setup:  " + errStr);
    logger.info(getRevisionString() + " starting (Java " + javaVersionString + ")");
    IstiOmUtilFns.setBaseWriteDirStr(QWClientLauncher.getBaseWriteDirStr());
    setDisplayTimeZone();
    cfgObj.displayTimeZoneProp.addDataChangedListener(obj -> setDisplayTimeZone());
    defaultPropertiesObj = new QWDefaultProperties(cfgObj, confDirStr);

    programFrameObj = new JFrame(getRevisionString());
    programFrameObj.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    programFrameObj.setContentPane(this);
    eventQueueObj = new QWEventQueue(cfgObj.maxEventQueueSizeProp.intValue());
    eventListManagerObj = new QWEventJListManager(getDefaultFont(false), null,
                                          false, QWEventJListManager.DATETIME_HDR_IDX);

    //map (the frame must exist before its layers are made):
    if((mapBeanObj=QWClientMapBean.createMapBean(this)) == null)
    {
      errStr = "Unable to create the map (no earthquake layer in the layer properties)";
      System.err.println(errStr);
      doEarlyClientExit(errStr, 1);
    }
    eqLayerObj = mapBeanObj.getEarthquakeLayer();
    eqLayerObj.initQWEarthquakeLayer(this);
    mapBeanObj.checkLayerErrors();
    mapBeanObj.checkDoWorldMapLayerSwap();
    final JToolBar toolBarObj = mapBeanObj.createToolBar(
                                    cfgObj.resetCenterLatitudeProp.floatValue(),
                                    cfgObj.resetCenterLongitudeProp.floatValue());
    QWMouseMode.setMouseMode(cfgObj);
    mapBeanObj.setUserMapCenterScale();

    //alert recipients:
    cfgSettingsDialogObj = new QWCfgSettingsDialog(this, alertEmailSenderObj);
    alertRecipientsListObj = new AlertRecipientsList(this, cfgSettingsDialogObj,
                                                     false, getIstiRegionMgrObj());
    if(!cfgObj.loadRecipients())
    {
      setInitError(cfgObj.getErrorMessage());
      cfgObj.clearErrorMessage();
    }

    //panels:
    alarmManagerObj = new QWAlarmManager(this);
    bannerImagePanelObj = new BannerImagePanel(this);
    legendHolderPanel.add(new QWLegendPanel(this), BorderLayout.CENTER);
    intensityLegendPanelObj = new QWIntensityLegendPanel(this, programFrameObj);
    quakeInfoTextPanelObj = new QuakeInfoTextPanel(this);
    alarmDisableScreenObj.setClientConfigManager(cfgObj);
    setupVolcanoPanel();
    clockTimerObj = new Timer(1000, evt -> clockLabelObj.setText(QWUtils.getDateTimeFormatter().
                 format(Instant.now()) + " " + QWUtils.getTimeZone().getID()));
    clockTimerObj.start();
    clockLabelObj.setFont(getDefaultFont(true));
    navHolderPanel.add(toolBarObj);
    add(navHolderPanel, BorderLayout.NORTH);
    add(mapBeanObj, BorderLayout.CENTER);
    final JPanel rightBottomPanel = new JPanel();
    rightBottomPanel.setLayout(new BoxLayout(rightBottomPanel, BoxLayout.Y_AXIS));
    for(JComponent compObj : new JComponent[] {legendHolderPanel, volcanoHolderPanel,
                                   (JComponent)alarmDisableScreenObj.getComponent(), clockLabelObj})
    {
      compObj.setAlignmentX(Component.CENTER_ALIGNMENT);
      rightBottomPanel.add(compObj);
    }
    rightSidePanel.add(bannerImagePanelObj, BorderLayout.NORTH);
    rightSidePanel.add(eventListManagerObj.getQuakeListComponent(), BorderLayout.CENTER);
    rightSidePanel.add(rightBottomPanel, BorderLayout.SOUTH);
    add(rightSidePanel, BorderLayout.EAST);
    final JPanel statusPanel = new JPanel(new BorderLayout());
    statusPanel.add(latLonDisplayObj.getComponent(), BorderLayout.WEST);
    statusPanel.add(connectionStatusDisplayObj.getComponent(), BorderLayout.EAST);
    bottomPanel.add(quakeInfoTextPanelObj, BorderLayout.CENTER);
    bottomPanel.add(statusPanel, BorderLayout.SOUTH);
    add(bottomPanel, BorderLayout.SOUTH);

    //menus (loading them applies the panel settings to the panels):
    final QWClientGuiMenuHandler menuHandlerObj = new QWClientGuiMenuHandler(this);
    menuLoaderObj = new IstiMenuLoader(menuHandlerObj);
    final JMenuBar menuBarObj;
    try
    {
      menuBarObj = menuLoaderObj.loadMenuBar(getProgramFileName(MENU_DEF_FNAME));
    }
    catch(Exception ex)
    {
      errStr = "Unable to load the menus:  " + ex;
      System.err.println(errStr);
      doEarlyClientExit(errStr, 1);
      throw new IllegalStateException(errStr);
    }
    intensityLegendCheckBox = (JCheckBoxMenuItem)findMenuItem(menuBarObj, "showIntensityLegend");
    menuLoaderObj.updateMenuItemShown("DebugPerformGC", cfgObj.debugOptionsFlagProp.booleanValue());
    final LayersMenu layersMenuObj = new IstiLayersMenu();
    mapBeanObj.setupLayersMenu(layersMenuObj);
    menuBarObj.add(layersMenuObj, 2);
    programFrameObj.setJMenuBar(menuBarObj);
    final JPopupMenu eventPopupObj = menuLoaderObj.getPopupMenu("EventPopup");
    eventListManagerObj.addQuakeListMouseListener(new MouseAdapter()
      {
        public void mousePressed(MouseEvent evtObj) { showPopup(evtObj); }
        public void mouseReleased(MouseEvent evtObj) { showPopup(evtObj); }
        private void showPopup(MouseEvent evtObj)
        {
          if(evtObj.isPopupTrigger() && eventPopupObj != null)
            eventPopupObj.show(evtObj.getComponent(), evtObj.getX(), evtObj.getY());
        }
      });
    eventListManagerObj.addListSelectionListener(evtObj ->
      {
        if(evtObj.getValueIsAdjusting())
          return;
        final QWEvent eventObj = eventListManagerObj.getSelectedEventObj();
        eqLayerObj.setSelectedEvent(eventObj, false);
        quakeInfoTextPanelObj.enterInfoTextPanel(eventObj);
      });
    DesktopUtils.setHandler(typeObj ->
      {
        if(typeObj == EventHandlerType.APP_ABOUT)
          showHelpAboutDialog();
        else if(typeObj == EventHandlerType.APP_PREFERENCES)
          showClientConfigDialog(null);
        else
          terminateProgram(0);
      }, EventHandlerType.APP_ABOUT, EventHandlerType.APP_PREFERENCES,
                                         EventHandlerType.APP_QUIT_HANDLER);
    programFrameObj.addWindowListener(new WindowAdapter()
      {
        public void windowClosing(WindowEvent evtObj) { terminateProgram(0); }
        public void windowActivated(WindowEvent evtObj) { mapBeanObj.updateMapToolTipsEnabled(); }
        public void windowDeactivated(WindowEvent evtObj) { mapBeanObj.updateMapToolTipsEnabled(); }
      });

    //show the window:
    programFrameObj.pack();
    programFrameObj.setSize(cfgObj.programFrameWidthProp.intValue(),
                            cfgObj.programFrameHeightProp.intValue());
    if(cfgObj.programFrameXPosProp.intValue() >= 0 && cfgObj.programFrameYPosProp.intValue() >= 0)
    {
      programFrameObj.setLocation(cfgObj.programFrameXPosProp.intValue(),
                                  cfgObj.programFrameYPosProp.intValue());
    }
    else
      programFrameObj.setLocationRelativeTo(null);
    if(cfgObj.programFrameMaximizedFlagProp.booleanValue())
      programFrameObj.setExtendedState(Frame.MAXIMIZED_BOTH);
    setKioskMode();
    cfgObj.kioskModeActiveFlagProp.addDataChangedListener(obj -> setKioskMode());
    programFrameObj.setVisible(true);
    configSaverObj = new QWConfigSaver(this);
    configSaverObj.start();
    final List<String> errorsList = initErrorsList;
    initErrorsList = null;
    if(!errorsList.isEmpty())
      popupErrorMessage(String.join("\n", errorsList), false);
    //the mail server is checked at start only when email alerts are in use:
    mailServerTestObj = new MailServerTest(cfgSettingsDialogObj, menuLoaderObj,
                                 alertRecipientsListObj.getAnyEnabledRecipsFlag());

    //the event manager comes last:
    eventManagerObj = QWEventManagerFactory.createEventManager(this);
    eventManagerObj.start();
  }

  /**
   * Returns the path name of a program file: the file in the working
   * directory, else the file on the class path.
   * @param nameStr the name of the file.
   * @return the path name (the given name if the file is not found).
   */
  private static String getProgramFileName(String nameStr)
  {
    final URL urlObj = FileUtils.fileMultiOpenInputURL(nameStr);
    try
    {
      if(urlObj != null && "file".equals(urlObj.getProtocol()))
        return new File(urlObj.toURI()).getPath();
    }
    catch(Exception ex)
    {
    }
    return nameStr;
  }

  /**
   * Finds the menu item (or menu) with the given name.
   * @param elemObj the menu bar or menu to search.
   * @param nameStr the name of the item.
   * @return the item, or null if not found.
   */
  private static Component findMenuItem(MenuElement elemObj, String nameStr)
  {
    for(MenuElement subObj : elemObj.getSubElements())
    {
      if(nameStr.equals(subObj.getComponent().getName()))
        return subObj.getComponent();
      final Component compObj;
      if((compObj=findMenuItem(subObj, nameStr)) != null)
        return compObj;
    }
    return null;
  }

  /**
   * Fills the volcano-alert-levels panel.
   */
  private void setupVolcanoPanel()
  {
    volcanoHolderPanel.setBorder(BorderFactory.createTitledBorder("Volcano Alert Levels"));
    final Color[] colorsArr = {new Color(0, 160, 0), Color.YELLOW.darker(), Color.ORANGE, Color.RED};
    final String[] namesArr = {"GREEN", "YELLOW", "ORANGE", "RED"};
    for(int i=0; i<namesArr.length; ++i)
    {
      final JLabel labelObj = new JLabel(namesArr[i]);
      labelObj.setForeground(colorsArr[i]);
      labelObj.setFont(getDefaultFont(true));
      volcanoHolderPanel.add(labelObj);
      volcanoHolderPanel.add(Box.createHorizontalStrut(4));
    }
  }

  /**
   * Sets the display time zone from the configuration.
   */
  private void setDisplayTimeZone()
  {
    final TimeZone timeZoneObj = TimeZone.getTimeZone(cfgObj.displayTimeZoneProp.stringValue());
    QWUtils.setTimeZone(timeZoneObj);
    FocusAreaDisplay.setTimeZone(timeZoneObj);
  }

  /**
   * Ends the program before its window is up.
   * @param errStr the error message to show, or null for none.
   * @param exitCode the exit code of the program.
   */
  public static void doEarlyClientExit(String errStr, int exitCode)
  {
    if(errStr != null && !GraphicsEnvironment.isHeadless())
    {
      IstiDialogPopup.showOptionDialog(null, errStr, "Error",
                   JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, true, true);
    }
    System.exit(exitCode);
  }

  /**
   * Returns the path of a file under the base directory of the program.
   * @param pathStr the file path (an absolute path is returned as it is).
   * @return the path.
   */
  public static String fromBaseDir(String pathStr)
  {
    return new File(pathStr).isAbsolute() ? pathStr :
                                   QWClientLauncher.getBaseWriteDirStr() + pathStr;
  }

  /**
   * Returns the default font of the program.
   * @param boldFlag true for a bold font.
   * @return the font.
   */
  public static Font getDefaultFont(boolean boldFlag)
  {
    return new Font(Font.DIALOG, boldFlag ? Font.BOLD : Font.PLAIN, FONT_SIZE);
  }

  /**
   * Shows an error message popup (titled "Error").
   * @param msgStr the message.
   * @param modalFlag true for a modal popup.
   */
  public static void popupErrorMessage(String msgStr, boolean modalFlag)
  {
    popupErrorMessage(msgStr, "Error", modalFlag);
  }

  /**
   * Shows an error message popup.
   * @param msgStr the message.
   * @param titleStr the title.
   * @param modalFlag true for a modal popup.
   */
  public static void popupErrorMessage(String msgStr, String titleStr, boolean modalFlag)
  {
    logger.warn(msgStr);
    popupMessage(msgStr, titleStr, JOptionPane.ERROR_MESSAGE, modalFlag);
  }

  /**
   * Shows a message popup over the program window.
   * @param msgStr the message.
   * @param titleStr the title.
   * @param msgType the 'JOptionPane' message type.
   * @param modalFlag true for a modal popup.
   */
  public static void popupMessage(String msgStr, String titleStr, int msgType, boolean modalFlag)
  {
    IstiDialogPopup.showOptionDialog(programFrameObj, msgStr, titleStr,
                               JOptionPane.DEFAULT_OPTION, msgType, modalFlag, false);
  }

  /**
   * Shows a "Yes"/"No" popup over the program window and waits for the answer.
   * @param msgStr the message.
   * @param titleStr the title.
   * @param modalFlag true for a modal popup.
   * @return 'JOptionPane.YES_OPTION', 'NO_OPTION' or 'CLOSED_OPTION'.
   */
  public static int popupYesNoConfirmMessage(String msgStr, String titleStr, boolean modalFlag)
  {
    return new IstiDialogUtil(programFrameObj).popupYesNoConfirmMessage(msgStr, titleStr, modalFlag);
  }

  /**
   * Records an error found while the program starts (shown once the window
   * is up), or shows it if the program has started.
   * @param errStr the error message.
   */
  public void setInitError(String errStr)
  {
    logger.warn(errStr);
    final List<String> listObj = initErrorsList;
    if(listObj != null)
      listObj.add(errStr);
    else
      popupErrorMessage(errStr, false);
  }

  /**
   * Reports an error initializing a map layer.
   * @param errStr the error message.
   */
  public void reportLayerInitError(String errStr)
  {
    setInitError(errStr);
  }

  public ClientConfigManager getClientConfigManager()
  {
    return cfgObj;
  }

  public QWClientMapBean getMapBeanObj()
  {
    return mapBeanObj;
  }

  public QWEarthquakeLayer getEarthquakeLayer()
  {
    return eqLayerObj;
  }

  public QWEventJListManager getEventListManagerObj()
  {
    return eventListManagerObj;
  }

  public QWEventQueue getEventQueue()
  {
    return eventQueueObj;
  }

  public QWAlarmManager getAlarmManager()
  {
    return alarmManagerObj;
  }

  public List getAlertRecipientsList()
  {
    return alertRecipientsListObj;
  }

  public ConnectionStatusDisplay getConnectionStatusDisplay()
  {
    return connectionStatusDisplayObj;
  }

  /**
   * @return the global alarm regions (empty if none).
   */
  public IstiRegion[] getGlobalAlarmRegionObjs()
  {
    final QWRegionLayer layerObj;
    final IstiRegion[] regionsArr;
    return (mapBeanObj != null && (layerObj=mapBeanObj.getGlobalAlarmRegionLayer()) != null &&
          (regionsArr=layerObj.getMainRegionObjs()) != null) ? regionsArr : new IstiRegion[0];
  }

  /**
   * @return the region manager (the global alarm-region layer), or null.
   */
  public IstiRegionMgrIntf getIstiRegionMgrObj()
  {
    return (mapBeanObj != null) ? mapBeanObj.getGlobalAlarmRegionLayer() : null;
  }

  public IstiDialogUtil getIstiDialogUtil()
  {
    return istiDialogUtilObj;
  }

  public ILaunchBrowser getLaunchBrowserObj()
  {
    return launchBrowserObj;
  }

  public JFrame getProgramFrameObj()
  {
    return programFrameObj;
  }

  public String getProgramName()
  {
    return cfgObj.programNameProp.stringValue();
  }

  public String getProgramVersion()
  {
    return PROGRAM_VERSION;
  }

  /**
   * @return the program name and version.
   */
  public String getRevisionString()
  {
    return getProgramName() + " version " + PROGRAM_VERSION;
  }

  public CfgProperties getProgramCfgProperties()
  {
    return cfgObj.getProgramCfgProperties();
  }

  public boolean isFunctionalitySupported(int funcCode)
  {
    return funcCode == 1;       //global-alarm filtering
  }

  public AlertSenderInterface getAlertSender(Class senderClass)
  {
    return senderClass.isInstance(alertEmailSenderObj) ? alertEmailSenderObj : null;
  }

  /**
   * Returns the USGS event page for the event.
   * @param eventObj the event.
   * @return the URL string, or null if no event-page URL is configured.
   */
  public String getUSGSEventPageUrlStr(QWEvent eventObj)
  {
    return formatEventUrl(cfgObj.usgsEventPageUrlProp, eventObj);
  }

  /**
   * Returns the USGS ShakeMap intensity page for the event.
   * @param eventObj the event.
   * @return the URL string, or null if no ShakeMap URL is configured.
   */
  public String getShakeMapViewIntensityPageUrlStr(QWEvent eventObj)
  {
    return formatEventUrl(cfgObj.usgsShakeMapUrlProp, eventObj);
  }

  private static String formatEventUrl(CfgPropItem itemObj, QWEvent eventObj)
  {
    final String fmtStr = itemObj.stringValue();
    return (eventObj != null && fmtStr != null && fmtStr.length() > 0) ?
                                  String.format(fmtStr, eventObj.getEventIDKey()) : null;
  }

  /**
   * @return true if the USGS event-page URL is configured.
   */
  public boolean isUSGSPagePrefixSet()
  {
    final String str = cfgObj.usgsEventPageUrlProp.stringValue();
    return str != null && str.length() > 0;
  }

  /**
   * @return 0 if this version must be updated, 1 if it is valid, -1 if the
   * default properties could not be downloaded.
   */
  public int getVersionValid()
  {
    return versionValid;
  }

  /**
   * Downloads and loads the default properties and checks the version of
   * this program against them.
   */
  public void loadDefaultProperties()
  {
    if(defaultPropertiesObj.loadDefaultProperties() < 0)
      versionValid = -1;
    else
      versionValid = cfgObj.isVersionTooOld(PROGRAM_VERSION) ? 0 : 1;
  }

  /**
   * @return true if the program window is the active window.
   */
  public boolean isClientWindowActive()
  {
    return programFrameObj != null && programFrameObj.isActive();
  }

  public void setConnStatus(ConnectionStatus connStatus)
  {
    connectionStatusDisplayObj.setConnStatus(connStatus);
  }

  public void clearLatLonTracker()
  {
    latLonDisplayObj.clear();
  }

  public void setLatLonTrackerPos(double latVal, double lonVal)
  {
    latLonDisplayObj.update(latVal, lonVal);
  }

  /**
   * Starts the program updater.
   * @param showMsgFlag true to show a message if the updater cannot be
   * started.
   */
  public void checkUpdate(final boolean showMsgFlag)
  {
    final IstiUpdater updaterObj = IstiUpdaterFactory.getInstance();
    if(updaterObj == null)
    {
      final String msgStr = "Please download and install the new version of this program from " +
                                                               ClientConfigManager.DIST_WEB_SITE;
      logger.info(msgStr);
      if(showMsgFlag)
        popupMessage(msgStr, "Update", JOptionPane.INFORMATION_MESSAGE, false);
      return;
    }
    logger.info("Starting the program updater (" + UPDATER_LAUNCHER_ID + ")");
    updaterObj.update(UPDATER_LAUNCHER_ID, new IstiUpdaterCallbackHandler()
      {
        public void callback(IstiUpdater updater, Reason reason, Object value)
        {
          logger.info("Program updater:  " + reason + " (" + value + ")");
          if(reason == Reason.SHUTDOWN)
            terminateProgram(0);
          else if(reason == Reason.FAILED && showMsgFlag)
            popupErrorMessage("Unable to start the program updater:  " + value, "Update", false);
        }
      });
  }

  /**
   * Copies the state of the window, map and panels into the configuration
   * items.  Must be called on the event-dispatch thread.
   * @return true if any item changed.
   */
  public boolean commitProgramSettingsToItems()
  {
    boolean changedFlag = false;
    if(programFrameObj != null)
    {
      final boolean maxFlag =
          (programFrameObj.getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH;
      changedFlag |= commitItem(cfgObj.programFrameMaximizedFlagProp, maxFlag);
      if(!maxFlag)
      {
        changedFlag |= commitItem(cfgObj.programFrameWidthProp, programFrameObj.getWidth());
        changedFlag |= commitItem(cfgObj.programFrameHeightProp, programFrameObj.getHeight());
        changedFlag |= commitItem(cfgObj.programFrameXPosProp, programFrameObj.getX());
        changedFlag |= commitItem(cfgObj.programFrameYPosProp, programFrameObj.getY());
      }
    }
    if(mapBeanObj != null)
    {
      final Point2D centerObj = mapBeanObj.getCenter();
      changedFlag |= commitItem(cfgObj.userCenterLatitudeProp, centerObj.getY());
      changedFlag |= commitItem(cfgObj.userCenterLongitudeProp, centerObj.getX());
      changedFlag |= commitItem(cfgObj.userMapScaleProp, (double)mapBeanObj.getScale());
      changedFlag |= commitItem(cfgObj.showLatLonTrackerProp, mapBeanObj.getShowTrackerFlag());
    }
    changedFlag |= commitItem(cfgObj.showNavigatePanelProp, navHolderPanel.isVisible());
    changedFlag |= commitItem(cfgObj.showBannerProp, bannerImagePanelObj.isVisible());
    changedFlag |= commitItem(cfgObj.showLegendProp, legendHolderPanel.isVisible());
    changedFlag |= commitItem(cfgObj.showVolcanoProp, volcanoHolderPanel.isVisible());
    changedFlag |= commitItem(cfgObj.showAlarmPanelProp,
                                        alarmDisableScreenObj.getComponent().isVisible());
    changedFlag |= commitItem(cfgObj.showIntensityLegendProp,
                                        intensityLegendPanelObj.isPanelVisible());
    changedFlag |= commitItem(cfgObj.showClockPanelProp, clockLabelObj.isVisible());
    changedFlag |= commitItem(cfgObj.showRightSidePanelsProp, rightSidePanel.isVisible());
    changedFlag |= commitItem(cfgObj.showBottomPanelsProp, bottomPanel.isVisible());
    return changedFlag;
  }

  /**
   * Sets the value of a configuration item.
   * @return true if the value changed.
   */
  private static boolean commitItem(CfgPropItem itemObj, Object valueObj)
  {
    if(Objects.equals(itemObj.getValue(), valueObj))
      return false;
    itemObj.setValue(valueObj);
    return true;
  }

  public void saveConfiguration(boolean forceFlag, boolean popupFlag)
  {
    if(configSaverObj != null)
      configSaverObj.saveConfiguration(forceFlag, popupFlag);
  }

  /**
   * Lets the user choose a configuration file to load; the program is then
   * restarted with it.
   */
  public void loadConfig()
  {
    final JFileChooser chooserObj = new JFileChooser(fromBaseDir(CONF_DIR_NAME));
    chooserObj.setFileFilter(new FileNameExtensionFilter("Configuration files (*.xml)", "xml"));
    if(chooserObj.showOpenDialog(programFrameObj) != JFileChooser.APPROVE_OPTION)
      return;
    final File fileObj = chooserObj.getSelectedFile();
    terminateProgram(-1, null, false, false);
    try
    {
      Files.copy(fileObj.toPath(), new File(clientConfigFileNameStr).toPath(),
                                                StandardCopyOption.REPLACE_EXISTING);
    }
    catch(Exception ex)
    {
      popupErrorMessage("Unable to load configuration file \"" + fileObj + "\":  " + ex, true);
    }
    restartClient(null);
  }

  /**
   * Lets the user choose a file to save the configuration to.
   */
  public void saveConfigToNewFile()
  {
    final JFileChooser chooserObj = new JFileChooser(fromBaseDir(CONF_DIR_NAME));
    chooserObj.setFileFilter(new FileNameExtensionFilter("Configuration files (*.xml)", "xml"));
    if(chooserObj.showSaveDialog(programFrameObj) == JFileChooser.APPROVE_OPTION)
      configSaverObj.saveConfigToNewFile(chooserObj.getSelectedFile().getPath());
  }

  /**
   * Starts the client again (after 'terminateProgram()' without exit).
   * @param args the command-line parameters, or null for those of this run.
   */
  public void restartClient(String[] args)
  {
    final String[] argsArr = (args != null) ? args : programArgs;
    programFrameObj = null;
    new Thread(() -> main(argsArr), "QWClient-restart").start();
  }

  /**
   * Ends the program (saving its configuration).
   * @param exitCode the exit code.
   */
  public void terminateProgram(int exitCode)
  {
    terminateProgram(exitCode, null, false);
  }

  /**
   * Ends the program (saving its configuration).
   * @param exitCode the exit code.
   * @param msgStr a message to log (and show), or null for none.
   * @param popupFlag true to show the message (and wait for it).
   */
  public void terminateProgram(int exitCode, String msgStr, boolean popupFlag)
  {
    terminateProgram(exitCode, msgStr, popupFlag, true);
  }

  /**
   * Stops the program: stops the event manager and the map's layer
   * removal, saves the configuration and closes the window.
   * @param exitCode the exit code.
   * @param msgStr a message to log (and show), or null for none.
   * @param popupFlag true to show the message (and wait for it).
   * @param exitFlag true to exit the program; false to only stop it.
   */
  public void terminateProgram(int exitCode, String msgStr, boolean popupFlag,
                                                              boolean exitFlag)
  {
    synchronized(this)
    {
      if(terminatedFlag)
        return;
      terminatedFlag = true;
    }
    if(msgStr != null)
    {
      logger.error(msgStr);
      if(popupFlag)
        popupErrorMessage(msgStr, true);
    }
    logger.info("Terminating program (" + exitCode + ")");
    if(clockTimerObj != null)
      clockTimerObj.stop();
    if(eventManagerObj != null)
      eventManagerObj.stop();
    mapBeanObj.stopLayerHandlerRemovalProcess();
    if(configSaverObj != null)
      configSaverObj.stop(false);
    try
    {
      if(SwingUtilities.isEventDispatchThread())
        commitProgramSettingsToItems();
      else
        SwingUtilities.invokeAndWait(this::commitProgramSettingsToItems);
    }
    catch(Exception ex)
    {
      logger.warn("Error committing program settings:  " + ex);
    }
    if(!cfgObj.saveConfig(clientConfigFileNameStr))
      logger.warn("Error saving configuration:  " + cfgObj.getErrorMessage());
    if(programFrameObj != null)
      programFrameObj.dispose();
    if(exitFlag)
      System.exit(exitCode);
  }

  public void setNavHolderPanelVisible(boolean flag)
  {
    setPanelVisible(navHolderPanel, flag);
  }

  public void setBannerImagePanelVisible(boolean flag)
  {
    setPanelVisible(bannerImagePanelObj, flag);
  }

  public void setLegendHolderPanelVisible(boolean flag)
  {
    setPanelVisible(legendHolderPanel, flag);
  }

  public void setVolcanoHolderPanelVisible(boolean flag)
  {
    setPanelVisible(volcanoHolderPanel, flag);
  }

  public void setAlaramPanelVisible(boolean flag)
  {
    setPanelVisible(alarmDisableScreenObj.getComponent(), flag);
  }

  public void setShakeMapIntensityLegendVisible(boolean flag)
  {
    intensityLegendPanelObj.setVisible(flag);
  }

  public void setClockPanelObjVisible(boolean flag)
  {
    setPanelVisible(clockLabelObj, flag);
  }

  public void setShowRightSidePanels(boolean flag)
  {
    setPanelVisible(rightSidePanel, flag);
  }

  public void setShowBottomPanels(boolean flag)
  {
    setPanelVisible(bottomPanel, flag);
  }

  private void setPanelVisible(Component compObj, boolean flag)
  {
    compObj.setVisible(flag);
    revalidate();
  }

  public void showContactSupport()
  {
    final String str = cfgObj.contactSupportUrlStrProp.stringValue();
    showURL((str.indexOf(':') < 0) ? "mailto:" + str : str);
  }

  public void showHelpfulLinks()
  {
    showURL(cfgObj.helpfulLinksProp.stringValue());
  }

  public void showUserGuide()
  {
    showURL(cfgObj.userGuideUrlProp.stringValue());
  }

  /**
   * Shows the settings manual (the user guide).
   * @param parentComp the parent component (not used).
   * @param topicStr the topic (not used).
   */
  public void showSettingsHelp(Component parentComp, String topicStr)
  {
    showUserGuide();
  }

  public void showHelpAboutDialog()
  {
    if(helpAboutDialogObj == null)
      helpAboutDialogObj = HelpAboutDialog.createHelpAboutDialog(this);
    else
      HelpAboutDialog.showHelpAboutDialog(helpAboutDialogObj);
  }

  /**
   * Shows the settings dialog.
   * @param groupStr the settings tab to show, or null.
   */
  public void showClientConfigDialog(String groupStr)
  {
    cfgSettingsDialogObj.showSettingsDialog(groupStr, false);
  }

  /**
   * Shows the email alert recipients list (with its Add, Edit, Regions and
   * Remove buttons).
   */
  public void showAlertRecipientsDialog()
  {
    if(alertRecipientsDialogObj == null)
    {
      alertRecipientsDialogObj = new IstiDialogPopup(programFrameObj,
           alertRecipientsListObj.setupGUI(), "Email Alert Recipients", "Close", false);
    }
    alertRecipientsDialogObj.show();
  }

  /**
   * Shows the dialog for editing the global alarm regions.
   */
  public void showAlarmRegionConfigDialog()
  {
    final IstiRegionPanel panelObj = new IstiRegionPanel(new ArrayList());
    panelObj.setIstiRegionMgrObj(getIstiRegionMgrObj());
    panelObj.setRegionString(cfgObj.alarmConfig.regionsAlarmProp.stringValue());
    panelObj.addActionListener(evtObj ->
      {
        cfgObj.alarmConfig.regionsAlarmProp.setValueString(panelObj.getRegionString().trim());
        saveConfiguration(true, false);
      });
    panelObj.createDialog("Alarm Regions", programFrameObj, null).show();
  }

  /**
   * Shows the products of the event (the selected event if null).
   * @param eventObj the event, or null.
   * @param parentComp the parent component for the products menu, or null.
   */
  public void showEventProducts(QWEvent eventObj, final Component parentComp)
  {
    final QWEvent showEventObj = (eventObj != null) ? eventObj :
                                             eventListManagerObj.getSelectedEventObj();
    if(showEventObj == null)
      return;
    ProductDownloader.downloadDetails(showEventObj, () ->
      {
        final EventProductsPanel panelObj = EventProductsPanel.getInstance(
                                         showEventObj, launchBrowserObj, this, null);
        if(panelObj.getNumProducts() > 0)
          panelObj.show((parentComp != null) ? parentComp : this, false);
      });
  }

  /**
   * Shows a file (menu item "ShowFile:name") in an HTML viewer.
   * @param menuItemStr the menu item name.
   * @param labelStr the menu item text (used as the title).
   */
  public void showFileDialog(String menuItemStr, String labelStr)
  {
    final String fileStr = menuItemStr.substring(ViewHTMLPanelHandler.SHOW_FILE_MENU_PREFIX.length());
    final URL urlObj = FileUtils.fileMultiOpenInputURL(fileStr);
    new ViewHTMLPanel(urlObj, 700, 600, (urlObj == null) ? "Unable to find \"" + fileStr + "\"" : null,
                      true, false, null, true).showInDialog(programFrameObj, labelStr, false);
  }

  /**
   * Shows the URL in a web browser (or an error popup if that fails).
   * @param urlStr the URL.
   */
  public void showURL(String urlStr)
  {
    if(!launchBrowserObj.showURL(urlStr))
      popupErrorMessage("Unable to launch browser to show \"" + urlStr + "\"", false);
  }

  public void showURL(URL urlObj)
  {
    showURL(urlObj.toString());
  }

  /**
   * Shows the ShakeMap intensity page of the event in a web browser.
   * @param eventObj the event.
   */
  public void showShakeMapPage(QWEvent eventObj)
  {
    final String urlStr;
    if((urlStr=getShakeMapViewIntensityPageUrlStr(eventObj)) != null)
      launchBrowserObj.showURL(urlStr);
  }

  public void triggerAlarm(String alarmReason, QWEvent eventObj)
  {
    alarmManagerObj.triggerAlarm(alarmReason, eventObj);
  }

  public void stopAlarm()
  {
    alarmManagerObj.stopAlarm();
  }

  public void debugPerformMemoryGC()
  {
    System.gc();
    logger.info("Memory after GC:  " + QWUtils.getMemoryInfoStr());
  }

  /**
   * Applies the kiosk-mode setting (limited user input):  in kiosk mode the
   * menu bar is hidden and the window fills the screen.
   */
  private void setKioskMode()
  {
    final boolean flag = cfgObj.kioskModeActiveFlagProp.booleanValue();
    programFrameObj.getJMenuBar().setVisible(!flag);
    if(flag)
      programFrameObj.setExtendedState(Frame.MAXIMIZED_BOTH);
  }

  /**
   * Turns the debug options on or off (and shows or hides the debug menu
   * items).
   */
  public void debugToggleOptions()
  {
    final boolean flag = !cfgObj.debugOptionsFlagProp.booleanValue();
    cfgObj.debugOptionsFlagProp.setValue(flag);
    menuLoaderObj.updateMenuItemShown("DebugPerformGC", flag);
  }
}
