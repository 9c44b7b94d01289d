package com.fendalia.quakewatch.focusarea;

import com.fendalia.quakewatch.client.gui.QWClient;
import com.fendalia.quakewatch.client.gui.QWEventJListManager;
import com.fendalia.quakewatch.client.gui.QWMouseMode;
import com.fendalia.quakewatch.event.QWEvent;
import com.fendalia.quakewatch.util.QWUtils;
import com.fendalia.util.gis.GisUtils;
import com.fendalia.util.gis.IstiRegion;
import com.fendalia.util.gui.IstiDialogPopup;
import com.fendalia.util.gui.IstiRegionEditPanel;
import com.fendalia.util.gui.MultiLineJLabel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The dialog to define a focus area.  The user supplies the data in
 * text form and must click on OK before a selection is made.
 */
public class FocusAreaDialog implements FocusAreaConst {

	/**
	 * Add a point to the focus area if the dialog is active.
	 * @param lat The latitude in degrees
	 * @param lon The longitude in degrees
	 * @param e The triggering mouse event or null
	 * @return True if the dialog is active and the point was added; false if
	 * the dialog is not active
	 */
	public static boolean addPointIfActive(double lat, double lon, MouseEvent e) {
		// Read the volatile field once so a concurrent clear cannot null it between the check and
		// the call.
		FocusAreaDialog focusAreaDialog = activeFocusAreaDialog;
		if (focusAreaDialog == null) {
			return false;
		}
		focusAreaDialog.addPoint(lat, lon, e);
		return true;
	}

	/** The active dialog; only set when the dialog is visible */
	private static volatile IstiDialogPopup activeDialog;
	
	/** The active focus area parameter dialog object */
	private static volatile FocusAreaDialog activeFocusAreaDialog;

	/** Flag that determines if dialogs are modal */
	private static final boolean modalFlag = false;

	/** The default number of columns in the text area */
	private static final int NUM_COLUMNS = 40;

	/** The default number of rows in the text area */
	private static final int NUM_ROWS = 5;

	/**
	 * Format a string for a popup message in a dialog.
	 * @param text The text to format
	 * @return The formatted text message
	 */
	private static Component createMessage(String text) {
		MultiLineJLabel m = new MultiLineJLabel(text, NUM_COLUMNS);
		// Ceiling division, so a partial last line still gets a row. For example, 85 characters at
		// 40 columns gives (85 + 39) / 40 = 3 rows.
		int rows = (text.length() + NUM_COLUMNS - 1) / NUM_COLUMNS;
		m.setRows(rows);
		return m;
	}

	/**
	 * Locate the OK button in a dialog.
	 * @param dialogObj The dialog
	 * @return The OK button; null if not found
	 */
	private static JButton getOkButton(IstiDialogPopup dialogObj) {
		JOptionPane pane = dialogObj.getOptionPaneObj();
		int componentCount = pane.getComponentCount();
		JPanel panel = null;
		// Searches from the last component backward and takes the first button that starts a
		// JPanel. Returns null if the option pane is laid out differently, so callers must allow
		// for null.
		for (int index = componentCount - 1;  0 <= index;  --index) {
			Component comp = pane.getComponent(index);
			if (comp instanceof JPanel) {
				panel = (JPanel) comp;
				if (0 < panel.getComponentCount()) {
					comp = panel.getComponent(0);
					if (comp instanceof JButton) {
						return (JButton) comp;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Determine if the dialog is active.
	 * @return True if this dialog is active; false if this
	 * dialog is not active
	 */
	public static boolean isActive() {
		return (activeFocusAreaDialog != null);
	}

	/**
	 * Show the focus area popup dialog based on user input.
	 * If this dialog is active,
	 * it will display it on top of other windows.
	 */
	public static void showFocusAreaDialog() {
		Component parent;

		// Only one focus area session exists at a time. A second request brings the open chooser
		// or parameter dialog forward instead of opening another one.
		IstiDialogPopup dialog = activeDialog;
		if (dialog != null) {
			dialog.requestFocus();
			return;
		}

		FocusAreaDialog focusAreaDialog = activeFocusAreaDialog;
		if (focusAreaDialog != null) {
			// Bring the predefined focus area type parameter dialog to the foreground
			focusAreaDialog.dialogObj.requestFocus();
			return;
		}

		if (IstiRegionEditPanel.isActivePanel()) {
			return;
		}
		
		try {
			parent = null;
			Component message = createMessage("Ensure the focus area is displayed on the map by panning and zooming as needed,"
					+ "then click the " + CIRCLE_TEXT + " button to select a focus area within a circle or the "
					+ POLYGON_TEXT + " button to select a focus area within a polygon.");
			String[] optionsArr = { CANCEL_TEXT, CIRCLE_TEXT, POLYGON_TEXT };
			dialog = new IstiDialogPopup(parent, message, TITLE_TEXT,
					optionsArr, 0, modalFlag);
			// Set before showAndWait so that a repeated call while the chooser is open only
			// requests focus.
			activeDialog = dialog;
			dialog.setLocation(0, 0);
			
			Object retVal = dialog.showAndWait();
			// Closing the window (null) counts as Cancel; any choice other than Circle defines a
			// polygon.
			if (retVal == null  ||  CANCEL_TEXT.equals(retVal)) {
				return;
			}
			boolean circleFlag = CIRCLE_TEXT.equals(retVal);
			focusAreaDialog = new FocusAreaDialog(parent, circleFlag);
			// Must be set before show() so that map clicks reach addPoint through addPointIfActive
			// while the dialog is open.
			activeFocusAreaDialog = focusAreaDialog;

			QWMouseMode.showCircle(circleFlag, true);
			focusAreaDialog.show();
			focusAreaDialog.dialogObj.dispose();
			QWMouseMode.showCircle(true, true);
		} finally {
			// Runs on every exit, including Cancel and exceptions, so isActive and
			// addPointIfActive report inactive afterward.
			activeFocusAreaDialog = null;
			activeDialog = null;
		}
	}	

	/** The defined region or null */
	private IstiRegion _region;
	
	/** The center point circle entered; null if not set */
	private IstiRegion.LatLonPoint circleLatLonPoint = null;

	/** Flag that determines if a circle is to be defined */
	private final boolean circleFlag;
	
	/** The dialog */
	private final IstiDialogPopup dialogObj;

	/** The parent component or null */
	private final Component parent;

	/** The text area */
	private final JTextArea textArea;

	/**
	 * Construct the dialog object.  A call to {@link #show()} is required for the
	 * dialog to be displayed on the GUI.
	 * @param parent The parent or null
	 * @param circleFlag True to define a circle; false to define a polygon
	 */
	private FocusAreaDialog(Component parent, boolean circleFlag) {
		this.textArea = new JTextArea("", NUM_ROWS, NUM_COLUMNS);
		this.parent = parent;
		this.circleFlag = circleFlag;

		// Create a panel for the message and the list scroll panel.
		JPanel mainPanel = new JPanel(new GridBagLayout());
		GridBagConstraints constraintsObj = new GridBagConstraints();
		constraintsObj.fill = GridBagConstraints.HORIZONTAL;
		constraintsObj.insets = new Insets(2, 0, 2, 0);  // Top, etc.
		constraintsObj.weightx = 1.0;
		constraintsObj.gridx = 0;
		constraintsObj.gridy = 0;

		String s = "On the map, select ";
		String titleStr = TITLE_TEXT;
		String regionDataLabelText;
		if (circleFlag) {
			titleStr += " Circle";
			s += "the center point and radius for the focus area circle";
			regionDataLabelText = "Region data: (lat, lon, km)";
		} else {
			titleStr += " Polygon";
			s += "three or more points for the focus area polygon";
			regionDataLabelText = "Region data: (lat, lon)";
		}
		s += " and then press \"OK\".";

		Component message = createMessage(s);
		mainPanel.add(message, constraintsObj);
		++constraintsObj.gridy;

		// Add the region data label
		mainPanel.add(new JLabel(regionDataLabelText), constraintsObj);
		++constraintsObj.gridy;

		// Add the scroll pane with list panel
		constraintsObj.fill = GridBagConstraints.BOTH;
		constraintsObj.weighty = 1.0;
		JScrollPane listScrollPane = new JScrollPane(textArea, 
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		JPanel scrollPanePanel = new JPanel(new BorderLayout());
		scrollPanePanel.add(listScrollPane, BorderLayout.CENTER);
		mainPanel.add(scrollPanePanel, constraintsObj);

		// Create the dialog popup
		Object msgObj = mainPanel;
		dialogObj = new IstiDialogPopup(parent, msgObj, titleStr,
				JOptionPane.DEFAULT_OPTION, modalFlag,
				JOptionPane.OK_CANCEL_OPTION);
		JButton okButton = getOkButton(dialogObj);
		if (okButton != null) {
			// Disable the OK button unless the text contains definitional data
			okButton.setEnabled(false);
			final JButton finalOkButton = okButton;
			textArea.getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void changedUpdate(DocumentEvent e) {
					update();
				}

				@Override
				public void insertUpdate(DocumentEvent e) {
					update();
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					update();
				}

				/**
				 * Update the area.
				 */
				private void update() {
					// Drop the cached region first so getRegion parses the edited text instead of
					// returning the old result.
					clearRegion();
					boolean b = (getRegion() != null);
					if (finalOkButton.isEnabled() != b) {
						finalOkButton.setEnabled(b);
					}
				}
			});
		}

		// Allow the GUI to set the size
		dialogObj.pack();
		// The packed size becomes the minimum, so the dialog cannot shrink below its initial
		// layout.
		Dimension size = dialogObj.getPreferredSize();
		if (size != null) {
			dialogObj.setMinimumSize(size);
		}
	}

	/**
	 * Add a point to the focus area.
	 * @param lat The latitude in degrees
	 * @param lon The longitude in degrees
	 * @param e The triggering mouse event or null
	 */
	public void addPoint(double lat, double lon, MouseEvent e) {
		String text = textArea.getText();
		// For a circle, the first click stores the center and replaces the text. The second
		// appends the great-circle distance from the center as the radius, then resets the center
		// so the next click starts a new circle.
		if (isCircle()) {
			if (circleLatLonPoint == null) {
				circleLatLonPoint = new IstiRegion.LatLonPoint(lat, lon);
				textArea.setText(IstiRegion.coordToString(lat, lon));
			} else {
				double radius = GisUtils.sphereDist(circleLatLonPoint.getLat(),
						circleLatLonPoint.getLon(), lat, lon);
				textArea.append(IstiRegion.radiusToString(radius));
				dialogObj.requestFocus();
				circleLatLonPoint = null;
				QWMouseMode.eraseAll();
			}
		} else {
			// Adds a separator only when one is missing, so typed lines and clicked points both
			// end up as one coordinate per line.
			if (text.length() > 0  &&  !text.endsWith(TEXT_AREA_COORD_SEP_TEXT)) {
				textArea.append(TEXT_AREA_COORD_SEP_TEXT);
			}
			textArea.append(IstiRegion.coordToString(lat, lon));
		}
		// A double click or any button other than the left one also presses OK, but only once the
		// text already forms a region.
		if (e != null  &&  (e.getClickCount() >= 2  ||  e.getButton() != MouseEvent.BUTTON1)) {
			JButton okButton = getOkButton(dialogObj);
			if (okButton != null  &&  okButton.isEnabled()) {
				okButton.doClick();
			}
		}
	}
	
	/**
	 * Clear the region.
	 */
	private void clearRegion() {
		this._region = null;
	}
	

	/**
	 * Get the region.
	 * @return The region or null if not defined
	 */
	private IstiRegion getRegion() {
		IstiRegion region = _region;
		if (region == null) {
			String s = textArea.getText();
			if (!s.isEmpty()) {
				// Line breaks become commas so multi-line input is parsed as one comma-separated
				// list. A parsed result is cached until clearRegion; empty text returns null and
				// caches nothing.
				s = s.replaceAll(TEXT_AREA_COORD_SEP_TEXT, ",");
				if (isCircle()) {
					region = IstiRegion.createCircle(s);
				} else {
					region = IstiRegion.createPolygon(s);
				}
				this._region = region;
			}
		}
		return region;
	}

	/**
	 * Determine if a circle is being defined.
	 * @return True if a circle is being defined; false if a polygon
	 * is being defined
	 */
	private boolean isCircle() {
		return circleFlag;
	}
	
	/**
	 * Show the dialog.  This method does not return until the user closes the
	 * dialog.  If the user presses the OK button, the events within the focus
	 * area are displayed.
	 */
	public void show() {
		QWClient clientObj = QWUtils.getClient();
		if (clientObj == null) {
			return;
		}
		
		dialogObj.setLocation(0, 0);

		// Get the user's input
		IstiRegion region;
		// Index 0 is OK. The region is fetched again because, without an OK button, the text was
		// never checked.
		if (dialogObj.showAndReturnIndex() == 0
				&& (region = getRegion()) != null) {
			QWEventJListManager eventListManagerObj = clientObj.getEventListManagerObj();

			// Loop on the events adding any that are within the event region.
			List<QWEvent> events = new ArrayList<>();
			// Scans the client's event list by index and stops at the first null.
			for (int index = 0; true; ++index) {
				QWEvent event = eventListManagerObj.getEvent(index);
				if (event == null) {
					break;
				}
				if (region.contains(event.getLatitude(), event.getLongitude())) {
					events.add(event);
				}
			}
			// With matches, the list is sorted by ascending time as FocusAreaDisplay requires. It
			// is passed unmodifiable because the chart maps plot items to list positions.
			if (events.isEmpty()) {
				QWClient.popupMessage("No events", "Focus Area", JOptionPane.PLAIN_MESSAGE, false);
			} else {
				// Sort the list to be in time order
				Collections.sort(events, (e1, e2) -> Long.compare(e1.getTime(), e2.getTime()));

				// Display the points to the GUI.
				FocusAreaDisplay.show(parent, Collections.unmodifiableList(events));
			}
		}
	}
}
