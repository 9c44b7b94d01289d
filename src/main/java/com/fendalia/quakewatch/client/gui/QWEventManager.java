package com.fendalia.quakewatch.client.gui;

import com.fendalia.quakewatch.common.QWConstants;
import com.fendalia.quakewatch.event.QWEvent;
import com.fendalia.util.TimeConstants;

/**
 * Class QWEventManager provides an interface
 *
 */
public interface QWEventManager extends Runnable, QWConstants, TimeConstants {
	/**
	 * Set the selected event
	 *
	 * @param eventObj
	 *            the event to select
	 * @param notify
	 *            true if the selection should be notified
	 */
	public void setSelectedEvent(QWEvent eventObj, boolean notify);

	/**
	 * Start execution of the thread
	 */
	public void start();

	/**
	 * Stop execution of the thread
	 */
	public void stop();
}
