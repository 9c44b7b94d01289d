package com.fendalia.quakewatch.client.utils;

import com.fendalia.quakewatch.event.QWEvent;
import com.fendalia.quakewatch.event.QWEventDisplay;
import com.fendalia.quakewatch.util.QWUtils;
import com.fendalia.util.StringConstants;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.event.Level;

/**
 * Holds a list of {@link QWEvent}s.
 */
public class QWEventList implements Iterable<QWEvent>, StringConstants
{
	/**
	 * Not synchronized. Callers sharing one list across threads must lock it themselves.
	 */
	private final ArrayList<QWEvent> list = new ArrayList<>();
	private final Logger logger;
	private final String logName;
	/**
	 * Set by every change made through this class. Cleared only when isModified() reads it.
	 */
	private final AtomicBoolean modified = new AtomicBoolean();

	public QWEventList()
	{
		this(null, null);
	}

	public QWEventList(Logger theLogger, String theLogName)
	{
		logger = theLogger;
		// Wraps a non-empty name in parentheses so log lines read e.g. "QWEventList(main)". A null
		// or empty name adds nothing.
		logName = ((theLogName == null || theLogName.isEmpty()) ? "" : "(" + theLogName + ")");
	}

	public void add(QWEvent element)
	{
		list.add(element);
		modified.set(true);
	}

	public void clearEvents()
	{
		list.clear();
		modified.set(true);
	}

	public QWEvent get(int index)
	{
		try
		{
			// An out-of-range index returns null here instead of throwing.
			return list.get(index);
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	/**
	 * Get event element with given ID.
	 *
	 * @param id  event ID to get.
	 * @return Event element or null if not found.
	 */
	public QWEvent get(String id)
	{
		return QWUtils.get(list, id);
	}

	/**
	 * Get index of given element.
	 *
	 * @param element  element to get.
	 * @return element index or -1 if not found.
	 */
	public int indexOf(QWEvent element)
	{
		return QWUtils.indexOf(list, element);
	}

	public boolean isEmpty()
	{
		return list.isEmpty();
	}

	public boolean isModified()
	{
		// Reading clears the flag, so a second call returns false until the next change.
		return modified.getAndSet(false);
	}

	/**
	 * Get iterator over events in list.
	 *
	 * @return iterator over events in list.
	 */
	@Override
	public Iterator<QWEvent> iterator()
	{
		return list.iterator();
	}

	/**
	 * Remove an event element from list.
	 *
	 * @param index  element index.
	 * @return Element removed, or null if could not be removed.
	 */
	public QWEvent remove(int index)
	{
		QWEvent element = list.remove(index);

		if (element != null)
		{
			modified.set(true);
		}

		return element;
	}

	/**
	 * Remove an event element from list.
	 *
	 * @param element  element to be removed.
	 * @return Element removed, or null if could not be removed.
	 */
	public QWEvent remove(QWEvent element)
	{
		int index = QWUtils.indexOf(list, element);

		if (index != -1)
		{
			return remove(index);
		}
		return null;
	}

	/**
	 * Remove an event element from list.
	 *
	 * @param id  element ID to be removed.
	 * @return Element removed, or null if could not be removed.
	 */
	public QWEvent remove(String id)
	{
		int index = QWUtils.indexOf(list, id);

		if (index != -1)
		{
			return remove(index);
		}
		return null;
	}

	public int size()
	{
		return list.size();
	}

	public void sort(Comparator<QWEvent> comparator)
	{
		// Reordering alone leaves the modified flag unchanged.
		Collections.sort(list, comparator);
	}

	@Override
	public String toString()
	{
		return list.toString();
	}

	/**
	 * Update given element in list, or add if doesn't exist.
	 *
	 * @param element  element to be updated or added to list.
	 * @return if added or updated, returns QWEventDisplay object; if the element
	 * is deleted, it is removed from the list and returned.
	 */
	public QWEvent update(QWEvent element)
	{
		// A deleted event hides its map symbol, is removed if present, and is returned even if it
		// was never in the list.
		if (element.isDeleted())
		{
			element.setShowMapSymbolFlag(false);
			remove(element);
			return element;
		}

		List<String> associatedEventIds = element.getAssociatedEventIDs();

		// Entries listed as associated IDs are dropped first, so the incoming event replaces them
		// rather than sitting beside them.
		for (String id : associatedEventIds)
		{
			int index = QWUtils.indexOf(list, id);

			if (index != -1)
			{
				remove(index);

				if (logger != null)
				{
					logger.info("QWEventList{} update {} - deleted associated ID: {}", logName, element.getEventIDKey(),
							id);
				}
			}
		}

		QWEventDisplay eventDisplay;
		int index = indexOf(element);

		if (index == -1)
		{
			// New entries are always stored as QWEventDisplay. An instance that already is one is
			// added as-is.
			if (element instanceof QWEventDisplay)
			{
				eventDisplay = (QWEventDisplay)element;
			}
			else
			{
				eventDisplay = new QWEventDisplay(element);
			}
			add(eventDisplay);

			if (logger != null && logger.isEnabledForLevel(Level.INFO))
			{
				long creationDate = eventDisplay.getCreationDate();

				if (creationDate > 0)
				{
					Instant eventEpoch = eventDisplay.getDateTime();
					long eventMillis = eventEpoch.toEpochMilli();

					if (eventMillis > 0)
					{
						// Delay from event time to creation. For example, an event at 10:00:00
						// created at 10:05:00 logs PT5M. Logged only when both times are positive.
						Duration diff = Duration.ofMillis(creationDate - eventMillis);

						logger.info("QWEventList{} event created {} ({{}, {}, {})", logName,
								eventDisplay.getEventIDKey(), diff, eventEpoch, Instant.ofEpochMilli(creationDate));
					}
				}
			}
		}
		else
		{
			QWEvent oldElement = get(index);

			if (oldElement == element)
			{
				return oldElement;
			}

			if (oldElement instanceof QWEventDisplay)
			{
				eventDisplay = (QWEventDisplay)oldElement;
			}
			else
			{
				eventDisplay = new QWEventDisplay(oldElement);
			}

			// Merges the new data into the existing display object rather than replacing the list
			// entry.
			eventDisplay.update(element);

			// The list counts as modified only when the merged event reports a change.
			if (element.isModified())
			{
				modified.set(true);
			}
		}
		return eventDisplay;
	}
}
