package com.fendalia.quakewatch.client.gui;

import com.fendalia.omutil.SeismicNetworkInfo;
import com.fendalia.omutil.SeismicNetworkInfoFactory;
import com.fendalia.quakewatch.client.utils.QWLocationDistance;
import com.fendalia.quakewatch.common.QWConstants;
import com.fendalia.quakewatch.event.QWEvent;
import com.fendalia.quakewatch.logging.LoggerFactory;
import com.fendalia.util.MeasurementUnits;
import com.fendalia.util.MeasurementUnitsInformation;
import com.fendalia.util.gui.LaunchBrowserListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;

/**
 * QuakeInfoTextPanel.java:  Defines a panel for data text output.
 */
public class QuakeInfoTextPanel extends JPanel
                         implements MeasurementUnitsInformation, QWConstants
{
	private static final long serialVersionUID = 1L;

  /**
   * CLEAR_COLOR indicates a color that is not defined.
   */
  public final static Color CLEAR_COLOR = new Color(0,0,0,0);
  
  private static final String LOCNOTE_DATA_FNAME = "gdata/LocationNoteData.txt";

  private static final Logger logger = LoggerFactory.getLogger( QuakeInfoTextPanel.class );

  /**
   * IDs longer than 14 characters are cut to 12 plus "...". For example, a 20-character ID shows
   * as its first 12 characters and "...".
   */
  private final static int MAX_EVENTID_LEN = 14;
  /**
   * Versions longer than 8 characters are cut to 6 plus "...".
   */
  private final static int MAX_VERSION_LEN = 8;
  private final static String QUARRY_INDICATOR_STR = " (probable quarry explosion)";
  private final static String STATUS_UNVERIFIED_TEXT = "Unverified";
  private final static String STATUS_VERIFIED_TEXT = "Verified";
  private final static Font infoFont = new Font("Dialog",Font.BOLD,14);  
    private final static String eventIdPanelText = "Event ID:  ";
    private final static String eventStatusPanelText = "Status:  ";
    private final static String infoDataSourceLabelText = "Data Source:  ";
  private final static String infoLatLabelText = "Latitude:  ";
  private final static String infoLonLabelText = "Longitude:  ";
  private final static String infoTimeLabelText = "Time:  ";


  /**
   * Every component listed here gets the configured background color on each update.
   */
  private final Vector backGroundColorList = new Vector(); // start with this panel
  private final  QWClient clientObj;
  private final JPanel dataSourcePanel;
  private final QWLocationDistance distanceObj;
  private QWEvent enteredEventObj = null;
  private final QWEarthquakeLayer eqLayerObj;
  private final JPanel eventDepthPanel;
    // The following panels show the info for the focal event
    private final JPanel eventIdPanel;
   private final JPanel eventStatusPanel;
  private FontMetrics lastFontMetrics;
  private final JPanel magnitudePanel;
  private final Vector panelButtonsColorList = new Vector();
    private final JLabel infoDataSourceLabel = new JLabel();
    private final LaunchBrowserListener infoDataSourceLauncher;
  private final JLabel infoDateLabel = new JLabel();
  private final JLabel infoDepthLabel = new JLabel();
  private final JLabel infoEventIdLabel = new JLabel();
    private final JLabel infoEventStatusLabel = new JLabel();
  private final JLabel infoLatLabel = new JLabel();
  private final JLabel infoLonLabel = new JLabel();
  private final JLabel infoMagLabel = new JLabel();
  private final JLabel infoNoteLabel = new JLabel();
  private final JLabel infoTimeLabel = new JLabel();
	private final ProductButtonsPanel productButtonsPanel;
  private final Vector promptDataColorList = new Vector();
  private final Vector promptLabelColorList = new Vector();
  private final Runnable runRepaint;
  private QWEvent selectedEventObj = null;
  private String locationNote = null;






  /**
    * Defines the TextOutPanel Display Panel
    * @param clientObj the QuakeWatch client
    */
  public QuakeInfoTextPanel(final QWClient clientObj ) {
    setLayout(new GridBagLayout());           // GridBagLayout used for tracked resiz.
    final GridBagConstraints c = new GridBagConstraints(); // used for constraints on gridbag layout
    
    // The panel itself comes first, so its background follows the configured color.
    this.backGroundColorList.add(this);
    this.clientObj = clientObj;
    infoDataSourceLauncher = new LaunchBrowserListener(clientObj.launchBrowserObj,
                                                       this.infoDataSourceLabel);
    
    this.eqLayerObj = clientObj.getEarthquakeLayer();

    // set the panel up
    this.setBorder(BorderFactory.createCompoundBorder(
    														BorderFactory.createMatteBorder(2,0,0,0, Color.black),
                                                            BorderFactory.createEmptyBorder(0,3,0,1)));

	// The panel shares the color lists, so its components are recolored by updateTextPanelData
	// too.
	this.productButtonsPanel = new ProductButtonsPanel(clientObj, panelButtonsColorList, backGroundColorList, infoFont, eqLayerObj);
	
	// Kept as fields so update() can size them from the font metrics.
	this.eventIdPanel = this.createInfoPanel( eventIdPanelText, this.infoEventIdLabel, infoFont);
	this.eventStatusPanel = this.createInfoPanel( eventStatusPanelText, this.infoEventStatusLabel, infoFont);
	this.dataSourcePanel = this.createInfoPanel( infoDataSourceLabelText, this.infoDataSourceLabel, infoFont);

    this.magnitudePanel = this.createInfoPanel( "Magnitude:  ", this.infoMagLabel, infoFont);
    this.eventDepthPanel = this.createInfoPanel( "Depth:  ", this.infoDepthLabel, infoFont);
    
    // Runs before distanceObj is assigned. This is safe only because both event fields are still
    // null, so just the clearing branch runs, and it never touches distanceObj. The Date,
    // Latitude, Time, Longitude and Note labels are registered after this call, so they get
    // configured colors on the next update.
    updateTextPanelData();
    this.distanceObj = QWLocationDistance.getInstance();
    // Missing data is only logged. The panel still shows whatever note getNearestPointString
    // returns.
    if ( !this.distanceObj.isDataValid() )
    	logger.warn( "Unable to load location-note data from file \"" + LOCNOTE_DATA_FNAME + "\"" );

    // set the panel up for layout

    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.ipadx = 1;
    c.ipady = 1;
    c.weightx = 1;
    c.weighty = 1;
    c.gridx = 0;            // column 0
    c.gridy = 0;
    add( this.eventIdPanel, c);
    c.gridx++;
    add( this.eventStatusPanel, c);
    c.gridx++;
    add( this.dataSourcePanel, c);

    c.gridx = 0;            // column 0
    c.gridy++;              // row 1
    add(this.createInfoPanel( "Date:  ", this.infoDateLabel, infoFont), c);
    c.gridx++;              // column 1
    add(this.magnitudePanel, c);
    c.gridx++;              // column 2
    add(this.createInfoPanel( "Latitude:  ", this.infoLatLabel, infoFont), c);

    c.gridx = 0;            // column 0
    c.gridy++;              // row 2
    add(this.createInfoPanel( infoTimeLabelText, this.infoTimeLabel, infoFont), c);
    c.gridx++;              // column 1
    add(this.eventDepthPanel, c);
    c.gridx++;              // column 2
    add(this.createInfoPanel( infoLonLabelText, this.infoLonLabel, infoFont), c);

    c.gridx = 0;            // column 0
    c.gridy++;              // row 3
    c.gridwidth = 3;        // 3 columns wide
    add(this.createInfoPanel( "Note:  ", this.infoNoteLabel, infoFont), c);

    // add the main product buttons
    c.anchor = GridBagConstraints.CENTER;
    // Glue in column 3 takes the spare width. A gridheight of 0 (REMAINDER) spans the remaining
    // rows. The buttons in column 4 keep their natural size because weightx is 0.
    c.gridx = 3;
    c.gridy = 0;
    c.gridheight = 0;
    c.gridwidth = 1;
    c.fill = GridBagConstraints.BOTH;
    add(Box.createGlue(), c);
    c.gridx++;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0;
    add(productButtonsPanel, c);

    // set up runRepaint Runnable used for repainting panel
    this.runRepaint = new Runnable(){ public void run(){
        // recompute panel layout when font metrics change
        QuakeInfoTextPanel.this.revalidate();
        // Revalidate first, so the panel lays out again with the new preferred sizes.
        QuakeInfoTextPanel.this.repaint();
      }};
	}


  /**
  * Creates a panel for info from the fields
  * @param promptStr info label to display within the panel.
  * @param labelObj separate JLabel to hold the actual information.
  * @param fontObj to inherit from.
  * @return info panel.
  */
  private final JPanel createInfoPanel( final String promptStr,
                   final JLabel labelObj,
                   final Font fontObj)
  {
    // The prompt and data labels go to separate foreground lists. The labels and the returned
    // panel all get the background color.
    JLabel promptLabel = new JLabel(promptStr);
        promptLabel.setFont(fontObj);
        
        this.promptLabelColorList.add(promptLabel);
        this.backGroundColorList.add(promptLabel);
        labelObj.setFont(fontObj);
        this.promptDataColorList.add(labelObj);
        this.backGroundColorList.add(labelObj);
        JPanel retPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        this.backGroundColorList.add(retPanel);
        retPanel.add(promptLabel);
        retPanel.add(labelObj);
        return retPanel;
  }
  
  /**
  * Catch an enter (or clear upon null) event for a new focal EQ event.
  * @param eventObj QWEvent, focal event of new info.
  */
  public void enterInfoTextPanel( final QWEvent eventObj )
  {
    // A null event clears the panel.
    this.enteredEventObj = eventObj;
    updateInfoTextPanel();
  }
	
  
  /**
  * get the measurement units for this entry
  * @return the units
  */
  public int getMeasurementUnits() {
      return this.distanceObj.getMeasurementUnits();
  }

  
  /**
  * set the measurement units for this entry
  * @param mu the units to set
  */
  public void setMeasurementUnits(int mu) {
      this.distanceObj.setMeasurementUnits(mu);
      updateMeasurementUnits();
  }
  
  /**
  * Update the info text panel with a new EQ.
  */
  public void updateInfoTextPanel()
  {
    // The update is queued on the event thread, so this may be called from any thread.
    SwingUtilities.invokeLater(new Runnable() {
                 public void run() {
                   updateTextPanelData();
                 }
               });
  }

  
  /**
  * update measurements units
  */
  public void updateMeasurementUnits() {
    updateInfoTextPanel();
    // When called on the event thread, the queued update runs after this line. It then sees a null
    // note and rebuilds it in the new units.
    this.locationNote = null;
  }

  /**
  * Update the info text panel with the cached EQ info.
  */
  private final void updateTextPanelData()
  {
    // The location note is cached per focal event and recomputed only when the event changes or
    // the note is cleared.
    if ( this.selectedEventObj != this.enteredEventObj )
    {
      this.selectedEventObj = this.enteredEventObj;
      this.locationNote = null;
    }
    
         // info vars to include info source:
    String evtIDStr = null;
    String versStr = null;
    String srcDescStr = null;
    String srcURLStr = null;
    String srcStr = null;

    if (this.selectedEventObj != null)
    {
    	// format the event id:
    	evtIDStr = this.selectedEventObj.getEventIDKey();
    	if ( evtIDStr == null ) evtIDStr = "";
    	evtIDStr = evtIDStr.trim();
    	if ( evtIDStr.length() > MAX_EVENTID_LEN )
    		evtIDStr = evtIDStr.substring(0,MAX_EVENTID_LEN-2).trim() + "...";
    	
    	// format the version:
    	versStr = this.selectedEventObj.getVersionString();
    	int len = versStr.length();
    	if ( len > 0 )
    	{
    		if ( len > MAX_VERSION_LEN )
    			versStr = versStr.substring(0,MAX_VERSION_LEN-2).trim() + "...";
    		// An empty version adds nothing to the ID text.
    		versStr = " v" + versStr;
    	}
    	
        this.infoEventIdLabel.setText(evtIDStr + versStr);
        this.infoEventIdLabel.setToolTipText( null );

        if (this.selectedEventObj.isVerified())
        {
        	this.infoEventStatusLabel.setText(STATUS_VERIFIED_TEXT);
            this.infoEventStatusLabel.setToolTipText("Human reviewed by a seismologist");
        }
        else
        {
        	this.infoEventStatusLabel.setText(STATUS_UNVERIFIED_TEXT);
            this.infoEventStatusLabel.setToolTipText("Automated earthquake solution");
        }

        srcStr = this.selectedEventObj.getDataSource();
        final SeismicNetworkInfo net = SeismicNetworkInfoFactory.
                                                getSeismicNetworkInfo( srcStr );
        // An unknown network shows its code in upper case, with no tooltip or link.
        if (net != null) {
	        srcStr = net.getName();
	        // Names longer than the reference name (38 characters) are cut to 35 plus "...", which
	        // fits the width reserved for it in update().
	        if ( srcStr.length() > "United States National Seismic Network".length() )
	        	srcStr = srcStr.substring(0, "United States National Seismic Network".length() - 3) + "...";
	        srcDescStr = net.getToolTipText();
	        srcURLStr = net.getLinkString();
        } 
        else
        { srcStr = srcStr.toUpperCase();
		}
        this.infoDataSourceLabel.setText( srcStr );
        this.infoDataSourceLabel.setToolTipText( srcDescStr );
        this.infoDataSourceLauncher.setLinkStr(srcURLStr);
        
        this.infoMagLabel.setText(this.selectedEventObj.getMagnitudeValueString());

        // Depth units follow the location-distance setting: miles unless metric.
        final boolean isMetric = MeasurementUnits.isMetric(this.getMeasurementUnits());
        this.infoDepthLabel.setText(this.selectedEventObj.getDepthString(
                !isMetric) + (!isMetric ? " miles" : " km"));

        this.infoDateLabel.setText(this.selectedEventObj.getDateString());

        this.infoLatLabel.setText(this.selectedEventObj.getLatitudeString());

        this.infoTimeLabel.setText(this.selectedEventObj.getTimeString());

        this.infoLonLabel.setText(this.selectedEventObj.getLongitudeString());

        
        // get the location note string:
        if ( this.locationNote == null )
        {
        	this.locationNote = this.distanceObj.getNearestPointString( this.selectedEventObj );
        	// The quarry suffix is added only when a note exists.
        	if ( this.locationNote != null && this.selectedEventObj.isQuarry() )
        	{ 
        			// EQ is a likely quarry event
        		this.locationNote += QUARRY_INDICATOR_STR;
        	}
        }
    }
    else
    {
    	this.selectedEventObj = null;
    	this.locationNote = null;
        this.infoEventIdLabel.setText(null);
        this.infoEventIdLabel.setToolTipText(null);
        this.infoEventStatusLabel.setText(null);
        this.infoEventStatusLabel.setToolTipText(null);
        this.infoDataSourceLabel.setText(null);
        this.infoDataSourceLabel.setToolTipText(null);
        this.infoDataSourceLauncher.setLinkStr(null);
        this.infoDateLabel.setText(null);
        this.infoMagLabel.setText(null);
        this.infoLatLabel.setText(null);
        this.infoTimeLabel.setText(null);
        this.infoDepthLabel.setText(null);
        this.infoLonLabel.setText(null);
    }
    
    // Set in both branches, so the note is null after a clear.
    this.infoNoteLabel.setText( this.locationNote );


    // The buttons are updated even with a null event.
    this.productButtonsPanel.update(this.selectedEventObj);
    
    // update colors:
    Color dataColor = null;
  	Color backgroundColor = null;

  	// Both colors start null, so the configured colors are always used.
  	if (dataColor == null || CLEAR_COLOR.equals(dataColor)) {
            // The infoPanelDataColor is not defined yet (or it's defined as CLEAR)
        dataColor = clientObj.cfgObj.colorConfig.infoPanelDataColorProp.colorValue();
    }
    if (backgroundColor == null || CLEAR_COLOR.equals(backgroundColor)) {
            // The infoPanelBackgroundColor is not defined yet (or it's defined as CLEAR)
        backgroundColor = clientObj.cfgObj.colorConfig.infoPanelBackgroundColorProp.colorValue();
    }

   // set the "highlight" color used when a verified event is the focus:
	final Color verifiedEventColor = clientObj.cfgObj.colorConfig.verifiedEventColorProp.colorValue();

    // set the text colors for the panel:
    final Color panelButtonsColor = clientObj.cfgObj.colorConfig.infoPanelButtonsColorProp.colorValue();
    final Color promptColor = clientObj.cfgObj.colorConfig.infoPanelPromptColorProp.colorValue();

    for (int i = 0; i < this.backGroundColorList.size(); i++)
        ((Component) this.backGroundColorList.get(i)).setBackground(backgroundColor);

    for (int i = 0; i < this.panelButtonsColorList.size(); i++)
        ((Component) this.panelButtonsColorList.get(i)).setForeground(panelButtonsColor);

    for (int i = 0; i < this.promptLabelColorList.size(); i++)
        ((Component) this.promptLabelColorList.get(i)).setForeground(promptColor);

    for (int i = 0; i < this.promptDataColorList.size(); i++)
        ((Component) this.promptDataColorList.get(i)).setForeground(dataColor);
    
    // Set after the data-color loop, which would otherwise overwrite it. The verified color
    // applies only to a verified focal event.
    this.infoEventStatusLabel.setForeground( (this.selectedEventObj != null && this.selectedEventObj.isVerified()) ? verifiedEventColor : dataColor );
  }
	
  /**
   * Overrides Component.paint( Graphics g ).
   * @param g The graphics.
   */
  public void paint( final Graphics g )
  { super.paint(g);
    // Sizing runs on every paint but does work only when the font metrics object changes.
    update();
  }

  /** Sets the specified component's minimum and preferred size.*/
  private void setSize( final Component component, final Dimension size )
  { component.setMinimumSize( size );
    component.setPreferredSize( size );
  }

  /**
   * Update the panel sizes when the font metrics change.
   */
  private void update()
  {
    // fetch the width of a column (assuming "W" is a wide character)
    final FontMetrics metObj = this.infoEventIdLabel.getFontMetrics( infoFont );
    // This is an identity comparison, so a new FontMetrics instance triggers a resize even if its
    // values are the same.
    if ( lastFontMetrics == metObj ) return;//font metrics unchanged... so ignore it
    lastFontMetrics = metObj;
    // compute the size needed by the top-row panels
    final int height = Math.max( 11, metObj.getHeight() );
    final int xsize = Math.max( 10, metObj.stringWidth( "W" ) );

    // room for a sample event ID and version plus a pad on the right
    int width = metObj.stringWidth( eventIdPanelText + "US000000000 v000000" ) + xsize;
    this.setSize( this.eventIdPanel, new Dimension( width, height ) );

    // room for the longest status text plus a pad on the right
    width = metObj.stringWidth( eventStatusPanelText + STATUS_UNVERIFIED_TEXT + "CC0") + xsize;
    this.setSize( this.eventStatusPanel, new Dimension( width, height ) );

    // room for the longest network name plus a pad on the right
    width = metObj.stringWidth( infoDataSourceLabelText + "United States National Seismic Network") + xsize;
    this.setSize( this.dataSourcePanel, new Dimension( width, height ) );

    // Relayout and repaint are deferred instead of being done inside paint.
    SwingUtilities.invokeLater(this.runRepaint);
  }
  
  
    
}
