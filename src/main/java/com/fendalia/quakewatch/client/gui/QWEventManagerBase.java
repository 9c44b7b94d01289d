/*
 * Runs an event manager on its own thread: run() calls the subclass's runLoop, and if runLoop
 * throws, it logs the exception and retries after the configured delay until stopped, interrupted
 * or the delay is not positive. A one-second timer drives a QWEventUpdater, which also receives
 * the selected event; updateEvents runs the updater once and starts the timer, and stopUpdates
 * halts both. start() opens a loading pop-up when a program frame exists, sets the loading status,
 * then starts the thread; subclasses dismiss the pop-up through closePopup.
 */
package com.fendalia.quakewatch.client.gui;

import com.fendalia.quakewatch.event.QWEvent;
import com.fendalia.quakewatch.guiutil.ConnectionStatus;
import com.fendalia.util.IstiTimer;
import com.fendalia.util.UtilFns;
import com.fendalia.util.gui.ProgressDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;

public abstract class QWEventManagerBase implements QWEventManager {
  protected final QWClient clientObj;
  private final IstiTimer timer;                  //  period = 1 second
  private final QWEventUpdater eventUpdater;

  protected final Logger logger;
  private final AtomicBoolean stop = new AtomicBoolean();
  protected final Thread thread;

  public QWEventManagerBase (final QWClient clientObj,
                             final Logger logger) {
    this.clientObj = clientObj;
    this.logger = logger;
    eventUpdater = new QWEventUpdater(clientObj);
    timer = UtilFns.createTimer(eventUpdater, 1_000L, 1_000L, true);
    // The thread runs this object's run(); each manager gets its own suffix, so the second one
    // constructed is named "QWEventManager-1".
    thread = new Thread(this, "QWEventManager-" + nextThreadNum());
  }

  /**
   * Synchronized so managers built concurrently never share a number; the counter starts at 0.
   */
  private static synchronized int nextThreadNum() {
    return threadInitNumber++;
  }
  private static int threadInitNumber;

  /**
   * The "loading" pop-up dialog object.
   */
  private volatile ProgressDialog _popupObj;

  /**
   * Closes the pop-up dialog.
   */
  protected void closePopup() {
    // Reads the volatile field once so the null check and close act on the same dialog; clearing
    // it before closing makes later calls do nothing.
    final ProgressDialog popupObj = _popupObj;
    if (popupObj != null) {
      _popupObj = null;
      popupObj.close();
    }
  }

  protected boolean isStopped() {
    return stop.get();
  }

  public void run() {
    // A normal return from runLoop ends the thread; after an exception the loop repeats only when
    // runDelay returns true.
    for (;;) {
      try {
        runLoop();
      } catch (final Exception ex) {
        logger.error("{}: error {}", thread.getName(), ex);
        if (runDelay()) {
          continue;
        }
      }
      logger.info("{}: exiting", thread.getName());
      break;
    }
  }

  protected boolean runDelay() {
    // Returns true after sleeping the retry delay (5000 sleeps five seconds); returns false,
    // telling the caller to exit, when the delay is zero or negative, shouldRun fails or the sleep
    // is interrupted.
    final long retryDelay = clientObj.cfgObj.eventsRetryTimeProp.longValue();
    if (retryDelay <= 0) {
      logger.info("{}: exiting, no retry delay", thread.getName());
      return false;
    }
    if (!shouldRun()) {
      return false;
    }
    try {
      Thread.sleep(retryDelay);
    } catch (final InterruptedException ignore) {
      // exit loop when interrupted
      logger.info("{}: exiting, thread interrupted", thread.getName());
      return false;
    }
    return true;
  }

  protected abstract void runLoop();

  /**
   * Sets client connection status display text (and appropriate icon).
   * @param connStatus the connection status code.
   */
  public void setConnStatus (ConnectionStatus connStatus) {
    clientObj.setConnStatus(connStatus);
  }

  @Override
  public void setSelectedEvent (final QWEvent eventObj, final boolean autoSelect) {
    eventUpdater.setSelectedEvent(eventObj, autoSelect);
  }

  protected boolean shouldRun() {
    if (isStopped()) {
      logger.info("{}: exiting, stopped", thread.getName());
      return false;
    }
    // isInterrupted does not clear the flag, so every later check also sees the interrupt.
    if (Thread.currentThread().isInterrupted()) {
      logger.info("{}: exiting, interrupted", thread.getName());
      return false;
    }
    return true;
  }

  /**
   * Starts the event manager thread.
   */
  @Override
  public void start() {
    final ProgressDialog popupObj;
    if (QWClient.programFrameObj != null) {
      // create pop-up dialog box
      popupObj = new ProgressDialog(clientObj, "Loading", "Loading events...", null, true);
      popupObj.setShowIfNotClosed(true);
      _popupObj = popupObj;
    } else {
      popupObj = null;
    }

    setConnStatus(ConnectionStatus.LOADING_EVENTS);

    // Thread.start throws if called a second time, so a repeated start() terminates the program
    // with code 2 and the pop-up is never shown.
    try {
      thread.start();
    } catch (final Exception ex) {
      clientObj.terminateProgram(2,
                                 "Error creating event manager:  " + ex, true);
      return;
    }

    if (popupObj != null) {
      // display pop-up dialog box
      popupObj.show();
    }
  }

  /**
   * Stops the event manager and its updates.
   */
  @Override
  public void stop() {
    // Only the first call stops the updates; the thread is not interrupted and notices the stop
    // through shouldRun.
    if (stop.compareAndSet(false, true)) {
      stopUpdates();
    }
  }

  protected void stopUpdates() {
    eventUpdater.stop();
    timer.stop();
  }

  protected void updateEvents() {
    // Runs the updater once on the calling thread, then starts the timer for the periodic updates.
    eventUpdater.run();
    timer.start();
  }
}
