package com.fendalia.quakewatch.util;

import java.util.function.Consumer;

import com.fendalia.quakewatch.event.QWEvent;

/**
 * Consumer that keeps the last event it was given.
 */
public class QWEventConsumer implements Consumer<QWEvent> {
	private QWEvent event;

	@Override
	public void accept(QWEvent event) {
		this.event = event;
	}

	/**
	 * @return the last event accepted, or null if none.
	 */
	public QWEvent getEvent() {
		return event;
	}
}
