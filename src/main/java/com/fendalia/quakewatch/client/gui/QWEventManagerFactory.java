/*
 * Chooses the event source: a nonempty EVENT_INPUT system property selects file replay of those
 * names; otherwise the URL-and-SignalR manager is used.
 */
package com.fendalia.quakewatch.client.gui;

public class QWEventManagerFactory {
  public static QWEventManager createEventManager (final QWClient clientObj) {
    final String eventInput = QWEventManagerEventLog.getEventInput();
    if (eventInput != null && !eventInput.isEmpty()) {
      return new QWEventManagerEventLog(clientObj, eventInput);
    }
    return new QWEventManagerImp(clientObj);
  }
}
