package com.fendalia.quakewatch.client.gui;

import com.fendalia.omutil.GeneralLocation;
import com.fendalia.quakewatch.event.QWEvent;
import com.fendalia.quakewatch.logging.LoggerFactory;
import com.fendalia.util.gui.GuiUtilFns;
import com.fendalia.util.gui.IstiDialogPopup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionListener;

import org.slf4j.Logger;

/**
 * Class QWEventJListManager implements an earthquake list display.
 * Notes: Methods in this class should only be called from GUI threads.
 */
public class QWEventJListManager implements Iterable<QWEvent> {
	/**
	 * Header text for the acceleration amplitude (A) column
	 */
	public static final String AMPACC_HEADER_TEXT = "A";
	/**
	 * Tooltip text for the acceleration amplitude (A) header
	 */
	public static final String AMPACC_TOOLTIP_TEXT = "Click to sort by acceleration amplitude";
	/**
	 * Header text for the velocity amplitude (V) column
	 */
	public static final String AMPVEL_HEADER_TEXT = "V";
	/**
	 * Tooltip text for the velocity amplitude (V) header
	 */
	public static final String AMPVEL_TOOLTIP_TEXT = "Click to sort by velocity amplitude";
	/**
	 * Index value for Time element
	 */
	public static final int    DATETIME_HDR_IDX = 1;
	/**
	 * Heading text
	 */
	public static final String DATETIME_HEADER_TEXT = "Date/Time";
	/**
	 * Tooltip text to describe heading
	 */
	public static final String DATETIME_TOOLTIP_TEXT = "Click to sort by date/time";
	/**
	 * Label text for the event ID entry field
	 */
	private static final String EVENT_ID_TEXT = "Event ID";
	/**
	 * Text for the find event button
	 */
	public static final String FIND_EVENT_TEXT = "FindEvent";
	/**
	 * Instance of Logger
	 */
	private static final Logger logger = LoggerFactory.getLogger(QWEventJListManager.class);
	/**
	 * Header text for the magnitude column
	 */
	public static final String MAGNITUDE_HEADER_TEXT = "M";
	/**
	 * Tooltip for magnitude heading
	 */
	public static final String MAGNITUDE_TOOLTIP_TEXT = "Click to sort by magnitude";
	/**
	 * Label text for earthquake list headings
	 */
	private static final String[] sortNamesArr = { null,
	                                               DATETIME_HEADER_TEXT,
	                                               MAGNITUDE_HEADER_TEXT};
	/**
	 * Tooltip text for earthquake list headings
	 */
	private static final String[] sortToolTipsArr = { null,
	                                                  DATETIME_TOOLTIP_TEXT,
	                                                  MAGNITUDE_TOOLTIP_TEXT};
	/**
	 * Index value for the value (magnitude/amplitude) heading
	 */
	public static final int    VALUE_HDR_IDX = 2;
	/**
	 * Column 1 for earthquake list display
	 */
	private static final String WIDTH0_STR = "S ";
	/**
	 * Column 2 for earthquake list display
	 */
	private static final String WIDTH1_STR = "8888/88/88  88:88:88  ";
	/**
	 * Column 3 for earthquake list display
	 */
	private static final String WIDTH2_STR = "8.88";
	/**
	 * Column sizing strings for earthquake list
	 */
	private static final String[] widthStringsArr = { WIDTH0_STR, WIDTH1_STR, WIDTH2_STR };
	/**
	 * Font to use for the header
	 */
	private Font headerFontObj = new Font("SansSerif", Font.PLAIN, 12);
	/**
	 * Header for the earthquake list
	 */
	private final QWEventListHeader headerObj;
	/**
	 * Holds the host panel
	 */
	private final JPanel hostPanelObj = new JPanel();
	/**
	 * Last time of selection.
	 */
	private long lastSelectionTime;
	/**
	 * List item model
	 */
	private final QWEventListModel quakeListModel;
	/**
	 * Main quake list component
	 */
	private final JList<QWEvent> quakeListObj;
	/**
	 * current selected event object
	 */
	private QWEvent selEventObj;

	/**
	 * Creator
	 *
	 * @param font
	 *            the font
	 * @param quakeListCellRenderer
	 *            the cell renderer
	 * @param sortDir
	 *            the sort dir
	 * @param sortOrder
	 *            the sort order
	 */
	public QWEventJListManager(Font font, ListCellRenderer quakeListCellRenderer, boolean sortDir,
			int sortOrder) {

		// Index 0 is the status column, which has no sort label, and the model has no comparator
		// for it. A zero sort order is therefore moved to the date/time column so the list starts
		// out sorted.
		if (sortOrder == 0) {
			sortOrder = DATETIME_HDR_IDX;
		}

		hostPanelObj.setLayout(new BorderLayout());

		// The header is built before the model, but its clicks call back into setSort on this
		// manager. The three label, tooltip and width arrays must keep the same order, so that
		// DATETIME_HDR_IDX (1) and VALUE_HDR_IDX (2) name the same column in each.
		headerObj = new QWEventListHeader(this, sortDir, sortOrder, font, headerFontObj,
				sortNamesArr, sortToolTipsArr, widthStringsArr);
		hostPanelObj.add(headerObj, BorderLayout.NORTH);

		quakeListModel = new QWEventListModel();
		// The model is still empty here, so nothing is sorted yet. The comparator is stored and
		// applied on later updates.
		quakeListModel.setSort(sortDir, sortOrder);

		quakeListObj = new JList<>(quakeListModel);
		if (quakeListCellRenderer != null) {
			quakeListObj.setCellRenderer(quakeListCellRenderer);
		}
		// A JList selection is a row index, so a sort, insert or removal can leave it on a
		// different event. After every model change this listener selects the remembered
		// selEventObj again.
		quakeListModel.addListDataListener(new ListDataListener() {
			@Override
			public void contentsChanged(ListDataEvent e) {
				updateSelection();
			}
			@Override
			public void intervalAdded(ListDataEvent e) {
				updateSelection();
			}
			@Override
			public void intervalRemoved(ListDataEvent e) {
				updateSelection();
			}
			private void updateSelection() {
				QWEvent eventObj = selEventObj;
				// if current selection is different fix it
				if (quakeListObj.getSelectedValue() != eventObj) {
					selectEvent(eventObj);
				}
			}
		});

		JScrollPane quakeListScrollPane = new JScrollPane(quakeListObj,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		hostPanelObj.add(quakeListScrollPane, BorderLayout.CENTER);

		// The empty list is given the width of the three column sizing strings together, so it
		// lines up with the header labels, which are sized from the same strings.
		GuiUtilFns.setEmptyJListWidth(quakeListObj, GuiUtilFns.getStringWidth(font,
				WIDTH0_STR + WIDTH1_STR + WIDTH2_STR, 185));
	}

	/**
	 * Add the list selection listener
	 *
	 *
	 * @param listener
	 *            the listener to add
	 */
	public void addListSelectionListener(ListSelectionListener listener) {
		quakeListObj.addListSelectionListener(listener);
	}

	/**
	 * Add the quake list mouse listener
	 *
	 *
	 * @param l
	 *            the listener to add
	 */
	public void addQuakeListMouseListener(MouseListener l) {
		quakeListObj.addMouseListener(l);
	}

	/**
	 * Clear the earthquake list of all data.
	 *
	 * @param changingList true if the list will be changing
	 */
	public void clearEvents(boolean changingList) {
		quakeListModel.clearEvents(changingList);
	}

	/**
	 * Ensure that the current selection is visible in the quake list
	 */
	public void ensureQuakeListSelectionVisible() {
		int selIdx;

		if ((selIdx = getSelectedIndex()) >= 0) {
			quakeListObj.ensureIndexIsVisible(selIdx);
			quakeListObj.repaint();
		}
	}

	/**
	 * Runs only when the selected row is missing or its event is deleted. The fallback picks the
	 * last row, unless that row is already the selected one.
	 */
	public void ensureSelection() {
		// if selected item is deleted update selection
		int oldIndex = quakeListObj.getSelectedIndex();
		QWEvent oldEventObj = getEvent(oldIndex);

		// no selection
		if (oldEventObj == null || oldEventObj.isDeleted()) {
			// if no selection try to select the last event in the list
			selectEvent(-1, null, oldIndex, oldEventObj, getDescription(oldEventObj));
		}
	}

	/**
	 * Finds the closest earthquake on the screen to the mouse position.
	 *
	 * @param evt
	 *            the mouse event
	 * @param maxDist
	 *            the distance threshold in pixels
	 * @return the closest earthquake obj, or null if none select
	 */
	public QWEvent findClosestEventOnScreen(MouseEvent evt, float maxDist) {
		QWEvent maxEventObj = null;
		int size = size();

		// compare mouse click position to all nodes displayed on map
		for (int k = 0; k < size(); k++) {
			QWEvent eventObj = getEvent(k);

			int pixelX = evt.getX();
			int pixelY = evt.getY();

			// initialize temporary min variable to store minimum distance,
			// set to max default value
			float minDist = Float.MAX_VALUE;

			// Distance is strict-less-than, so of two events at equal distance the earlier row
			// wins. Events without a general location are skipped. The result is the nearest event
			// overall, and only if it lies within maxDist. An empty list gives null.
			for (int i = 0; i < size; i++) {
				GeneralLocation nodePixelLoc;

				eventObj = getEvent(i);

				if ((nodePixelLoc = QWEarthquakeLayer
						.getGeneralLocation(eventObj)) != null) {
					// get the number of pixels between the mouse click and the
					// current node position
					float fixedDist = nodePixelLoc.distance(pixelX, pixelY);

					// if the distance between the mouse click and current node
					// position is less than previous distance
					if (fixedDist < minDist) {
						// if the distance between the mouse click and node is less
						// than or equal to threshold
						if (fixedDist <= maxDist) {
							// remember the closest event within the threshold
							maxEventObj = eventObj;
						}

						// update minimum distance
						minDist = fixedDist;
					}
				}
			}
		}

		return maxEventObj;
	}

	/**
	 * Update the quake list and repaint
	 */
	public void fireQuakeListUpdate() {
		for (QWEvent eventObj : this) {
			eventObj.clear();
		}
		quakeListObj.repaint();
	}

	private String getDescription(QWEvent eventObj) {
		String description;
		if (eventObj == null) {
			description = " - No event selected";
		}
		else if (eventObj.isDeleted()) {
			description = " - Event was deleted: " + eventObj.getEventIDKey();
		}
		else {
			description = " - Event not found: " + eventObj.getEventIDKey();
		}
		return description;
	}

	/**
	 * Get the event at the index specified
	 *
	 * @param index
	 *            the index to work with
	 * @return the event or null not in range
	 */
	public QWEvent getEvent(int index) {
		// Out-of-range indexes give null instead of throwing. This covers -1 from getSelectedIndex
		// (no selection) and from locationToIndex.
		if (index < 0 || index >= size()) {
			return null;
		}
		return quakeListObj.getModel().getElementAt(index);
	}

	/**
	 * Get the event based on the eventID specified
	 *
	 * @param id
	 *            the eventID to work with
	 * @return the event or null not in range
	 */
	public QWEvent getEvent(String id) {
		return quakeListModel.get(id);
	}

	/**
	 * Get the last selection time.
	 *
	 * @return the last selection time
	 */
	public long getLastSelectionTime() {
		return lastSelectionTime;
	}

	/**
	 * Get the quake list component which is this whole panel
	 *
	 * @return the component
	 */
	public Component  getQuakeListComponent() {
		return hostPanelObj;
	}

	/**
	 * Get the earthquake list object.
	 *
	 * @return the earthquake list object.
	 */
	public Component getQuakeListObj() {
		return quakeListObj;
	}

	/**
	 * Get the selected event object
	 *
	 * @return the selected event under the cursor.
	 */
	public QWEvent  getSelectedEventObj() {
		// This reads the JList's current row, which can differ for a moment from the remembered
		// selEventObj.
		return quakeListObj.getSelectedValue();
	}

	/**
	 * Return the index of the first selected item. Selections may be from a
	 * multiple selection list.
	 *
	 * @return the first selected index
	 * @see JList#getSelectedIndex()
	 */
	private int getSelectedIndex() {
		return quakeListObj.getSelectedIndex();
	}

	/**
	 * Returns true if sorting is enabled false otherwise
	 *
	 * @return true if sorting is enabled false otherwise
	 */
	public boolean isSortEnabled() {
		return quakeListModel.isSortEnabled();
	}

	@Override
	public Iterator<QWEvent> iterator() {
		return quakeListModel.iterator();
	}

	/**
	 * Convert a pixel location to a matching object in the earthquake list.
	 *
	 * @param location
	 *            the pixel location of the item in the earthquake list to retrieve
	 * @return the object at the specified location
	 */
	public Object quakeListlocationToValue(Point location) {
		int idx = quakeListObj.locationToIndex(location);
		return getEvent(idx);
	}

	/**
	 * Remove the element passed in.
	 *
	 * @param element
	 *            element to remove
	 * @return the event or null if not found
	 */
	public QWEvent remove(QWEvent element) {
		return quakeListModel.remove(element);
	}

	/**
	 * Give the quake list the focus.
	 */
	public void  requestQuakeListFocus() {
		quakeListObj.requestFocus();
	}

	/**
	 * Selects the closest earthquake on the screen to the mouse position.
	 *
	 * @param e
	 *            the mouse event
	 * @param maxDist
	 *            the distance threshold in pixels
	 * @return true if an earthquake was selected within the threshold distance.
	 */
	public boolean selectClosestEventOnScreen(MouseEvent e,
			float maxDist) {
		QWEvent maxEventObj;

		if ((maxEventObj = findClosestEventOnScreen(e,
				maxDist)) != null) {
			selectEvent(maxEventObj);

			return true;
		}

		return false;
	}

	/**
	 * Select the event with the cached information passed in.
	 *
	 * @param index
	 *            is the index of the event in the model list
	 * @param newEventObj
	 *            is the new proposed event
	 * @param oldIndex
	 *            is the current selected index
	 * @param eventObj
	 *            is the current selected event
	 * @param description
	 *            is the description of the event
	 */
	private void selectEvent(int index, QWEvent newEventObj,
	                         int oldIndex, QWEvent eventObj, String description) {
		// A negative index or a null event means "select the last row". On an empty list the
		// method returns and leaves the selection untouched.
		if (index < 0 || newEventObj == null) {
			/*
			 * if no selection try to select the last index of the list
			 */
			int size = size();
			index = size - 1;

			if (index < 0) {
				return;
			}
		}

		// if already on the same selection do nothing
		if (oldIndex == index) {
			// this is desired NO LOGGING
			return;
		}

		// The event is read again from the final index, so the eventObj argument is replaced by
		// whatever is at that row.
		eventObj = getEvent(index);

		// The time is updated only when the remembered event changes by reference. A re-sort that
		// only moves the same event to a new row keeps the old time.
		if (selEventObj != eventObj) {
			selEventObj = eventObj;
			lastSelectionTime = System.currentTimeMillis();
		}

		// selEventObj is set first, so the data listener and any selection listeners fired from
		// here already see the new event.
		quakeListObj.setSelectedIndex(index);

		/*
		 * Make sure selected item is visible from within the scroll
		 */
		quakeListObj.ensureIndexIsVisible(index);

		quakeListObj.repaint();
	}

	/**
	 * Select the event based on the eventObj passed in.
	 *
	 * @param eventObj
	 *            is the new proposed event
	 */
	public void selectEvent(QWEvent eventObj) {
		String description = "";

		int oldIndex = quakeListObj.getSelectedIndex();

		// get the event object associated with the current selected index
		QWEvent oldEventObj = getEvent(oldIndex);

		// Matching uses equals, not reference identity. A deleted event, or one not in the list,
		// falls back to the last row.
		if (eventObj != null && !eventObj.isDeleted()) {
			int size = size();

			for (int index = 0; index < size; index++) {
				if (eventObj.equals(getEvent(index))) {
					selectEvent(index, eventObj, oldIndex, oldEventObj,
							description);

					return;
				}
			}
		}

		if (eventObj != null) {
			description = getDescription(eventObj);
		}

		selectEvent(-1, eventObj, oldIndex, oldEventObj, description);
	}

	/**
	 * Select an event based on a String which should be an eventID
	 *
	 * @param name the name of the calling event code
	 * @param sidebarTitle the title to display
	 */
	public void selectEvent(String name, String sidebarTitle) {
		JTextField tf = new JTextField(20);
		JPanel panel = new JPanel();
		panel.add(new JLabel(EVENT_ID_TEXT +": "));
		panel.add(tf);
		String msgStr = sidebarTitle;
		int dialogType = JOptionPane.PLAIN_MESSAGE;
		boolean modelFlag = true;
		IstiDialogPopup dlg=new IstiDialogPopup(
				QWClient.programFrameObj,panel,msgStr,dialogType,modelFlag,-1);

		dlg.setInitialFocusComponent(tf);
		dlg.setRepackNeededFlag(true);

		//perform dialog and get response
		int answType=dlg.showAndReturnIndex();
		// Index 0 is the first dialog button. Cancel, closing the dialog, or a blank entry does
		// nothing and shows no message.
		if(answType==0)  {
			// The typed ID is trimmed and lower-cased before matching. Each stored key is used as
			// the pattern in String.matches, so the whole typed ID must match the key.
			String eventId = tf.getText().trim().toLowerCase();
			if (!eventId.isEmpty()) {
				if (selectEventId(eventId,true)) {
					return;
				}
				String notFoundStr = " not found";
				String titleText = EVENT_ID_TEXT + notFoundStr;
				msgStr = eventId + notFoundStr;
				QWClient.popupMessage(msgStr, titleText, dialogType, modelFlag);
			}
		}
	}

	/**
	 * Select the event whose event ID key matches the event ID associated with the source.
	 *
	 * @param eventId event ID associated with the source
	 * @return true means the evenId was found and the selection happened
	 */
	public boolean selectEventId(String eventId) {
		// Searches only the events' own keys, never associated IDs. The first matching row in list
		// order wins.
		for (int index = 0; index < size(); index++) {
			QWEvent eventObj = getEvent(index);
			String s = eventObj.getEventIDKey();
			if (eventId.matches(s)) {
				setSelectedIndex(index);
				return true;
			}
		}

		return false;
	}

	/**
	 * Select an eventId based on a String which should be an eventID
	 *
	 * If there is not a direct match, evaluate all the associated eventID then if a match continue
	 *
	 * @param eventId event ID associated with the source
	 * @param checkAssociated if true check for associated events (at double the expense)
	 * @return true means the evenId was found and the selection happened
	 */
	private boolean selectEventId(String eventId, boolean checkAssociated) {
		for (int index = 0; index < size(); index++) {
			QWEvent eventObj = getEvent(index);

			// Direct keys are searched over the whole list first. A direct hit anywhere therefore
			// wins over an associated-ID hit on an earlier row.
			if (eventId.matches(eventObj.getEventIDKey())) {
				setSelectedIndex(index);

				List<String> associatedEvents = eventObj.getAssociatedEventIDs();
				logger.info("found event {} {}",  eventId, associatedEvents);

				return true;
			}
		}

		if (checkAssociated) {
			for (int index = 0; index < size(); index++) {
				QWEvent eventObj = getEvent(index);
				List<String> associatedEvents = eventObj.getAssociatedEventIDs();

				// Each event's associated-ID list is iterated directly, so it must be non-null.
				for (String s : associatedEvents) {
					if (eventId.matches(s)) {
						setSelectedIndex(index);

						logger.info("found event associated {} - {} {}",  eventId, eventObj.getEventIDKey(), eventObj.getAssociatedEventIDs());

						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Select the next or previous event in the list that has products,
	 * wrapping around at the ends of the list. The name selects the
	 * direction ("Next") and may require ShakeMap or Tsunami products.
	 *
	 * @param selectX  is the selectX
	 * @return true if an event was successfully selected
	 */
	public boolean selectProductsFromList(String selectX) {
		/*
		 *  boolean for next/prev; false = prev; true = next
		 *  string indexOf() returns >= 0 if found else -1
		 */
		boolean dirFlag = 0 <= selectX.indexOf("Next");
		// These are case-sensitive substring checks on the name.
		boolean shakeMapFlag = 0 <= selectX.indexOf("ShakeMap");
		boolean tsunamiFlag = 0 <= selectX.indexOf("Tsunami");

		int selListIndex = getSelectedIndex();
		int lastIndex = size() - 1;

		if (lastIndex >= 0) {
			// With no selection, the walk starts from row 0. Because the index moves before each
			// test, "next" tests row 1 first and row 0 last, while "prev" starts at the last row.
			int initialIndex = selListIndex >= 0 ? selListIndex : 0;
			if (initialIndex > lastIndex) {
				initialIndex = lastIndex;
			}
			int i = initialIndex;

			// Each row is visited exactly once, ending with initialIndex itself. With 4 rows and
			// row 2 selected, "next" tests 3, 0, 1, 2.
			do {
				// Advance to 'next' or 'prev' index.
				if (dirFlag) {
					if (++i > lastIndex) {
						i = 0;
					}
				} else {
					if (--i < 0) {
						i = lastIndex;
					}
				}

				QWEvent eventObj;
				if ((eventObj = getEvent(i)) != null) {
					try {
						/*
						 * The event must have products and, if requested,
						 * tsunami and/or ShakeMap products.
						 */
						if (eventObj.getProductTypeCount() > 0
							&& ((!tsunamiFlag) || (tsunamiFlag && eventObj
								.containsTsunamiProduct()))
							&& ((!shakeMapFlag) || (shakeMapFlag && eventObj
								.containsShakeMapProduct()))) {
							// If the only matching row is the one already selected, the loop stops
							// and returns false, leaving the selection unchanged.
							if (i == selListIndex) {
								break;
							}

							setSelectedIndex(i);

							return true;
						}
					} catch (Exception ex) {
						// skip events whose products cannot be checked
					}
				}
			} while (i != initialIndex);
		}

		return false;
	}

	/**
	 * Sets the selected index into the quakeEventList.
	 *
	 * @param index
	 *            event Index.
	 */
	public void setSelectedIndex(int index) {
		int oldIndex = quakeListObj.getSelectedIndex();

		if (oldIndex == index) {
			// this is desired NO LOGGING
			return;
		}

		// An out-of-range index finds no event, so it falls back to the last row.
		// setSelectedIndex(-1) therefore selects the last row.
		selectEvent(index, getEvent(index), oldIndex, getEvent(oldIndex), "");
	}

	/**
	 * Set the sort to the settings passed in.
	 *
	 * @param sortDir
	 *            true ascending false descending
	 * @param sortOrder
	 *            the order index
	 */
	public void setSort(boolean sortDir, int sortOrder) {
		// The selection is captured before re-sorting, because sorting moves rows under the
		// index-based selection.
		QWEvent eventObj = getSelectedEventObj();

		quakeListModel.setSort(sortDir, sortOrder);

		// re-select event after sort
		if (eventObj != null) {
			selectEvent(eventObj);
		}
	}

	/**
	 * Sets whether or not sorting is enabled.
	 *
	 * @param b
	 *            true if sorting should be enabled false otherwise
	 */
	public void setSortEnabled(boolean b) {
		quakeListModel.setSortEnabled(b);
	}

	/**
	 * Get the number of items in the quake list.
	 *
	 * @return number of entries in the quake list.
	 */
	public int size() {
		return quakeListObj.getModel().getSize();
	}

	/**
	 * Update the passed in element.
	 *
	 * @param element
	 *            the element to update
	 * @return the updated quake event if found
	 */
	public QWEvent update(QWEvent element) {
		return quakeListModel.update(element);
	}

	/**
	 * Update the text displayed in the specified column-header.
	 *
	 * @param item
	 *            the item to update
	 * @param text
	 *            the text to show in the header column
	 * @param toolTip
	 *            the tool tip to show
	 */
	public void  updateListHeaderText(int item, String text, String toolTip) {
		if (headerObj != null) {
			headerObj.updateHeaderText(item, text, toolTip);
		}
	}

	/**
	 * Update the colors used in the list
	 *
	 * @param fg the default fg to set
	 * @param bg  the default bg to set
	 * @param selFg  selected list item fg
	 * @param selBg  selected list item bg
	 * @param tickStatus not used
	 */
	public void updateQuakeListColors(Color fg, Color bg, Color selFg,
			Color selBg, boolean tickStatus) {

		// A null color leaves the current one. tickStatus is ignored.
		if (fg != null) {
			quakeListObj.setForeground(fg);
		}

		if (bg != null) {
			quakeListObj.setBackground(bg);
		}

		if (selFg != null) {
			quakeListObj.setSelectionForeground(selFg);
		}

		if (selBg != null) {
			quakeListObj.setSelectionBackground(selBg);
		}
		quakeListObj.repaint();
	}
}
