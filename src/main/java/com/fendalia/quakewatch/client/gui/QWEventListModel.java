package com.fendalia.quakewatch.client.gui;

import com.fendalia.quakewatch.client.utils.QWEventList;
import com.fendalia.quakewatch.event.QWEvent;
import com.fendalia.quakewatch.event.QWEventConstants;

import java.util.Comparator;
import java.util.Iterator;

import javax.swing.AbstractListModel;

/**
 * Class QWEventListModel provides an event list models
 *
 */
public class QWEventListModel extends AbstractListModel<QWEvent>
		implements
			Iterable<QWEvent>,
			QWEventConstants {

	private static final long serialVersionUID = 1L;

	private Comparator<QWEvent> comparator;
	private final QWEventList eventList;

	private boolean sortEnabled = true;

	/**
	 * Creates the model with an event list that notifies the model's
	 * listeners on removals and updates.
	 */
	public QWEventListModel() {
		// These overrides make removals and updates made through the event list fire list-model
		// events.
		this.eventList = new QWEventList() {
			@Override
			public QWEvent remove(int index) {
				QWEvent rv = super.remove(index);
				if (rv != null) {
					// An event fires only when something was actually removed.
					fireIntervalRemoved(this, index, index);
				}
				return rv;
			}

			@Override
			public QWEvent update(QWEvent element) {
				element = super.update(element);
				// Deleted results fire no event here. When a comparator is set, the only event
				// comes from sortList, which also requires sorting enabled and a non-empty list.
				if (!element.isDeleted()) {
					if (comparator != null) {
						sortList();
					}
					else {
						int index = eventList.indexOf(element);
						fireContentsChanged(this, index, index);
					}
				}

				return element;
			}
		};

	}

	/**
	 * Clear the earthquake list of all data.
	 *
	 * @param changingList true if the list will be changing
	 */
	public void clearEvents(boolean changingList) {
		int lastIndex = eventList.size() - 1;
		eventList.clearEvents();
		if (changingList && lastIndex >= 0) {
			fireIntervalRemoved(this, 0, lastIndex);
		}
	}

	/**
	 * @param id
	 *            the ID to locate
	 * @return the found event
	 */
	public QWEvent get(String id) {
		return eventList.get(id);
	}

	/**
	 * @return the comparator
	 */
	public Comparator<QWEvent> getComparator() {
		return comparator;
	}

	@Override
	public QWEvent getElementAt(int index) {
		return eventList.get(index);
	}

	@Override
	public int getSize() {
		return eventList.size();
	}

	/**
	 * Returns true if sorting is enabled false otherwise
	 *
	 * @return true if sorting is enabled false otherwise
	 */
	public boolean isSortEnabled() {
		return sortEnabled;
	}

	@Override
	public Iterator<QWEvent> iterator() {
		return eventList.iterator();
	}

	private QWEvent remove(int index) {
		return eventList.remove(index);
	}

	/**
	 * Remove the passed in element from the list
	 *
	 * @param element
	 *            the element to remove
	 * @return the removed event
	 */
	public QWEvent remove(QWEvent element) {
		int index;

		if ((index = eventList.indexOf(element)) != -1) {
			return remove(index);
		}

		return null;
	}


	/**
	 * Sets the sort.
	 *
	 * @param sortDirection
	 *            the sort direction true ascending false descending
	 * @param sortField
	 *            the sort field
	 */
	public void setSort(boolean sortDirection, int sortField) {
		Comparator<QWEvent> comparator = null;

		// Only fields 1 and 2 have comparators. Any other field, 0 included, clears the comparator
		// and leaves the rows in their current order.
		switch (sortField) {
			case 1: // date/time
				comparator = sortDirection
						? COMPARATOR_DATE
						: COMPARATOR_DATE_REV;
				break;
			case 2: // magnitude
				comparator = sortDirection
						? COMPARATOR_MAG
						: COMPARATOR_MAG_REV;
				break;
		}

		// This is a reference comparison of constant comparators, so repeating the same field and
		// direction does not re-sort.
		if (this.comparator != comparator) {
			this.comparator = comparator;
			sortList();
		}
	}

	/**
	 * Sets whether or not sorting is enabled.
	 *
	 * @param b
	 *            true if sorting should be enabled false otherwise
	 */
	public void setSortEnabled(boolean b) {
		if (sortEnabled != b) {
			sortEnabled = b;
			// Re-enabling sorting re-sorts at once. Disabling it keeps the current order.
			if (sortEnabled) {
				sortList();
			}
		}
	}

	/**
	 * @return the size
	 */
	public int size() {
		return eventList.size();
	}

	private void sortList() {
		// The empty-list guard avoids firing the invalid range (0, -1). A single event then covers
		// every row.
		if (sortEnabled && comparator != null && !eventList.isEmpty()) {
			eventList.sort(comparator);
			fireContentsChanged(this, 0, eventList.size() - 1);
		}
	}

	@Override
	public String toString() {
		return eventList.toString();
	}

	/**
	 * Update the passed in element.
	 *
	 * @param element
	 *            element to update
	 * @return the updated quake event if found
	 */
	public QWEvent update(QWEvent element) {
		return eventList.update(element);
	}
}
