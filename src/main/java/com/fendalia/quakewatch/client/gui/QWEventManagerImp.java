/*
 * Loads events from a configured URL and keeps them current, either by polling or through a
 * SignalR push listener. Each pass of runLoop reloads default properties when due and derives the
 * events URL and the SignalR URL, which is empty when login is required and no token exists. It
 * replaces the listener when its URL changes and reads events whenever eventReadTime is 0. After a
 * successful read it tries to connect SignalR. A new connection forces another read, which counts
 * as done only when its generated date is later than the connect time. Between passes it sleeps
 * the retry delay, and run() stops the listener on exit.
 */
package com.fendalia.quakewatch.client.gui;

import com.fendalia.quakewatch.event.QWEventReader;
import com.fendalia.quakewatch.event.SignalrEventsListener;
import com.fendalia.quakewatch.guiutil.ConnectionStatus;
import com.fendalia.quakewatch.logging.LoggerFactory;
import com.fendalia.quakewatch.login.QWLoginProcess;
import com.fendalia.quakewatch.util.QWUtils;
import com.fendalia.util.UtilFns;

import io.reactivex.rxjava3.core.Single;

import java.net.URL;
import java.util.Date;

/**
 * Controls loading of Quake Watch events, including displaying
 * "loading" pop-up dialog box while loading is in progress.
 */
public class QWEventManagerImp extends QWEventManagerBase {
  private final QWEventReader eventReader;
  /**
   * Time of the latest SignalR connect, changed in place; 0 means there is no post-connect read to
   * verify.
   */
  private final Date signalrConnected = new Date(0);
  private SignalrEventsListener signalrEventsListener;

  public QWEventManagerImp(QWClient clientObj) {
    super(clientObj, LoggerFactory.getLogger(QWEventManagerImp.class));
    eventReader = new QWEventReader(clientObj.getEventQueue(), clientObj.cfgObj.getEventsUrl());
  }

  private static String toString (final Date date) {
    return QWUtils.toString(date);
  }

  /**
   * Returns true only with a connected listener; otherwise it also clears signalrConnected,
   * dropping any pending post-connect check.
   */
  private boolean isSignalr () {
    final boolean isSignalr;
    if (signalrEventsListener == null) {
      isSignalr = false;
      signalrConnected.setTime(0);
    } else if (!signalrEventsListener.isConnected()) {
      isSignalr = false;
      signalrConnected.setTime(0);
    }
    else {
      isSignalr = true;
    }
    return isSignalr;
  }

  @Override
  public void run() {
    try {
      super.run();
    } finally {
      if (signalrEventsListener != null) {
        signalrEventsListener.stop();
        signalrEventsListener = null;
      }
    }
  }

  @Override
  protected void runLoop() {
    // startup stays true until the first successful read; connectToSignalR marks a pending connect
    // attempt; eventReadTime 0 means events must be read; EMPTY_URL means no usable events URL.
    boolean startup = true;
    boolean loadDefaultProperties = true;
    boolean connectToSignalR = false;
    long loadDefaultTime = 0;
    long eventReadTime = 0;
    URL eventsUrl = UtilFns.EMPTY_URL;
    String signalrEventsListenerUrl = "";

    while (shouldRun()) {
      final long currentTimeMillis = System.currentTimeMillis();

      // if the SignalR listener is not connected, reconnect it and
      // re-read default properties to check the version
      if (signalrEventsListener != null && !signalrEventsListener.isConnected()) {
        // Because connectToSignalR stays true until a connect succeeds or the listener is
        // replaced, the status is updated once per disconnect, not on every pass.
        if (!connectToSignalR) {
          updateConnStatus(eventReadTime);
          connectToSignalR = true;
        }
        if (!loadDefaultProperties) {
          loadDefaultProperties = true;
        }
      }

      if (loadDefaultProperties) {
        // The reset means a failed version check leaves EMPTY_URL. A version value of 1 stops
        // reloading; any other value keeps loadDefaultProperties true, so the next pass retries.
        eventsUrl = UtilFns.EMPTY_URL;
        loadDefaultTime = currentTimeMillis;
        clientObj.loadDefaultProperties();
        logger.trace("{}: loaded default properties", thread.getName());
        switch (clientObj.getVersionValid()) {
          case 1:
            loadDefaultProperties = false;
            final URL newEventsUrl = clientObj.cfgObj.getEventsUrl();
            if (newEventsUrl != null) {
              eventsUrl = newEventsUrl;
            }
            break;
          default:
            updateConnStatus(eventReadTime);
            break;
        }
      }

      if (clientObj.cfgObj.isLoginRequired() && QWLoginProcess.getInstance().getToken().isEmpty()) {
        signalrEventsListenerUrl = "";
      }
      else {
        signalrEventsListenerUrl = clientObj.cfgObj.getSignalrUrl();
      }

      // An identity test against the sentinel: the block runs on every pass after a successful
      // load, and is skipped after a failed reload, leaving eventReader's previous URL in place.
      if (eventsUrl != UtilFns.EMPTY_URL) {
        // if the SignalR URL changes, then stop and delete SignalR (new
        // SignalR object is recreated later)
        if (signalrEventsListener != null && !signalrEventsListenerUrl.equals(signalrEventsListener.getUrl())) {
          signalrEventsListener.stop();
          signalrEventsListener = null;
          setConnStatus(ConnectionStatus.POLLING_EVENTS);
          connectToSignalR = false;
        }

        // When the URL changes after an earlier read, eventReadTime is reset so the next read uses
        // the new URL.
        if (eventReader.setUrl(eventsUrl)) {
          if (eventReadTime != 0) {
            logger.debug("{}: event reader URL changed: {}",
                         thread.getName(), eventReader.getUrl());
            eventReadTime = 0;
          }
        }
      }

      if (signalrEventsListener == null && !signalrEventsListenerUrl.isEmpty()) {
        // The token is supplied to the listener through a Single; with no token the provider is
        // null. On failure the login is cleared and the listener stays null, so creation is tried
        // again on a later pass while the URL is non-empty.
        try {
          final String loginToken = QWLoginProcess.getInstance().getToken();
          final Single<String> accessTokenProvider;
          if (loginToken.isEmpty()) {
            accessTokenProvider = null;
          } else {
            accessTokenProvider = Single.defer(() -> Single.just(loginToken));
          }
          final String target = clientObj.cfgObj.getSignalrTarget();
          signalrEventsListener = new SignalrEventsListener(signalrEventsListenerUrl,
                                                            target,
                                                            accessTokenProvider,
                                                            clientObj.getEventQueue());
          connectToSignalR = true;
        } catch (Exception ex) {
          clientObj.cfgObj.clearLogin();
        }
      }

      // check to determine whether eventReadTime has expired
      if ((eventReadTime == 0) || isSignalr()) {
        // initial or SignalR
        final long updateTime = clientObj.cfgObj.getLoadDefaultPropertiesUpdateTime();
        // For example, with an update time of 600000 and the last load ten minutes ago, properties
        // reload at once, because continue skips runDelay; an update time of 0 or less disables
        // this.
        if (updateTime > 0 && currentTimeMillis - loadDefaultTime >= updateTime) {
          loadDefaultProperties = true;
          continue;
        }
      } else {
        final long updateTime = clientObj.cfgObj.getEventsUpdateTime();
        // In polling mode, with an update time of 60000 and the last read at T, a pass at T+60000
        // or later forces a reload and a fresh read.
        if (updateTime > 0 && currentTimeMillis - eventReadTime >= updateTime) {
          eventReadTime = 0;
          loadDefaultProperties = true;
          continue;
        }
      }

      // if events need to be read (initial, default
      // properties were read or SignalR connected)
      if (eventReadTime == 0) {
        // Reading requires a URL already set through setUrl; the LOADED_EVENTS status is replaced
        // by updateConnStatus after the attempt.
        if (eventReader.getUrl() != UtilFns.EMPTY_URL) {
          setConnStatus(ConnectionStatus.LOADED_EVENTS);
          // set event-read timeout value
          QWEventReader.setTimeout(clientObj.cfgObj.eventsReadTimeoutProp.intValue());
          // after startup, set the creation date to the current time
          if (!startup) {
            eventReader.setCreationDate(currentTimeMillis);
          }
          eventReader.run();

          // On failure eventReadTime stays 0, so the next pass reads again.
          if (eventReader.getError() == null) {
            // success reading list
            logger.debug("{}: events read: {} (generated={})",
                         thread.getName(), eventReader.getUrl(), toString(eventReader.getGeneratedDate()));
            eventReadTime = currentTimeMillis;
            // update the events
            updateEvents();
            if (startup) {
              startup = false;
            }
          } else {
            logger.error("{}: {}", thread.getName(), eventReader.getError());
          }
        } else if (clientObj.getVersionValid() == 1) {
          logger.error("{}: {}", thread.getName(), "No Events URL");
        }
        // The pop-up closes after the first attempt, whether or not it succeeded.
        updateConnStatus(eventReadTime);
        closePopup();
        if (signalrConnected.getTime() != 0) {
          // For example, connected at 12:00:05 with a snapshot generated at 12:00:00: the read is
          // not done, and events are read again on the next pass.
          if (eventReader.getGeneratedDate().after(signalrConnected)) {
            logger.info("{}: event read done (generated={}, signalrConnected={})",
                        thread.getName(), toString(eventReader.getGeneratedDate()), toString(signalrConnected));
            signalrConnected.setTime(0);
          } else {
            logger.info("{}: event read not done (generated={}, signalrConnected={})",
                        thread.getName(), toString(eventReader.getGeneratedDate()), toString(signalrConnected));
            eventReadTime = 0;
          }
        }
      }

      // check to determine whether SignalR client has connected
      if (eventReadTime != 0 && connectToSignalR) {
        signalrEventsListener.connect();
        if (signalrEventsListener.isConnected()) {
          // Recording the connect time and zeroing eventReadTime forces a read that the
          // generated-date check above then verifies.
          signalrConnected.setTime(System.currentTimeMillis());
          logger.info("{}: SignalR is connected (signalrConnected={})",
                      thread.getName(), toString(signalrConnected));
          connectToSignalR = false;
          // read the events again
          eventReadTime = 0;
        }
      }

      if (!runDelay()) {
        break;
      }
    }
  }

  @Override
  protected void stopUpdates() {
    // stop HTTP connections
    QWEventReader.shutdown();
    super.stopUpdates();
  }

  private void updateConnStatus(final long eventReadTime) {
    // check version of remote web service vs. this program
    switch (clientObj.getVersionValid()) {
      case 0:
        // client version not allowed
        setConnStatus(ConnectionStatus.UPDATE_PROGRAM);
        break;
      case 1:
        // client version allowed
        if (eventReadTime == 0) {
          setConnStatus(ConnectionStatus.COULD_NOT_READ_EVENTS);
        } else if (signalrEventsListener != null && signalrEventsListener.isConnected()) {
          setConnStatus(ConnectionStatus.RECEIVING_PUSH_NOTIFICATIONS);
        } else {
          setConnStatus(ConnectionStatus.POLLING_EVENTS);
        }
        break;
      default:
        setConnStatus(ConnectionStatus.COULD_NOT_DOWNLOAD_DEFAULT_CONFIGURATION);
        break;
    }
  }
}
