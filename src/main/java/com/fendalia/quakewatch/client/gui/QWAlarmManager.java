package com.fendalia.quakewatch.client.gui;

import com.fendalia.quakewatch.alert.AlertRecipientsList;
import com.fendalia.quakewatch.event.QWEvent;
import com.fendalia.quakewatch.logging.LoggerFactory;
import com.fendalia.quakewatch.util.QWAlarmProperties;
import com.fendalia.util.DataChangedListener;
import com.fendalia.util.FileUtils;
import com.fendalia.util.IstiSound;
import com.fendalia.util.UtilFns;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Date;
import java.util.List;

import javax.sound.sampled.LineUnavailableException;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.slf4j.Logger;

/**
 * A class to manage the audio and visual alarms.
 */
public class QWAlarmManager
{
   /** color to use for the frame-flash part of visual alarms */
   private static final Color alarmFlashColorObj = new Color(255, 0, 0, 128);
 /** time duration to use for the frame-flash part of visual alarms */
  private static final int alarmFlashTimeMs = 350;
  private static final Logger logger =
      LoggerFactory.getLogger(QWAlarmManager.class);

  /** The Java elements used to play the alarm sound. */
  private IstiSound alarmSound = null;
  /** Flag indicating the alarm-sound has been initialized. */
  private boolean alarmSoundInitedFlag = false;
    /** Time to stop alarm at. */
  private Date alarmStopTimeDateObj = null;
    /** To track whether or not some alarm is activated. */
  private int alarmsTriggerFlag = 0;
    /** A handler for the alarms that will be used to represent alarm events. */
  private Timer alarmTimer = null;
  private final QWClient clientObj;

  /**
   * Sets up the repeating alarm timer and the alarm sound. The timer starts with a zero delay and
   * is not started here; triggerAlarm sets its period and starts it. The sound loads now if
   * audible alarms are on. Otherwise it loads the first time that flag turns true.
   */
  public QWAlarmManager(final QWClient clientObj)
  {
    this.clientObj = clientObj;
    alarmTimer = new Timer(0, new ActionListener()
    {
      public void actionPerformed(ActionEvent evtObj)
      {
        putAlarm();
      }
    });
        // make sure alarm sound is initialized:
    if(clientObj.cfgObj.alarmConfig.audibleAlarmsFlagProp.booleanValue())
    {     //audible-alarms flag is true; try to initialize sound
      initializeAlarmSound();
    }
    else
    {     //audible-alarms flag is false; wait until flag becomes true:
      clientObj.cfgObj.alarmConfig.audibleAlarmsFlagProp.
          addDataChangedListener(new DataChangedListener()
      {
        public void dataChanged(Object dataChangedEvent) {
      //if audible-alarms flag is true and alarm-sound not yet
      // initialized then perform the initialization:
          if(clientObj.cfgObj.alarmConfig.
                                 audibleAlarmsFlagProp.booleanValue() &&
                                 !alarmSoundInitedFlag)
          {
            // The listener removes itself before loading the sound, so the sound is loaded at most
            // once.
            clientObj.cfgObj.alarmConfig.audibleAlarmsFlagProp.
                                     removeDataChangedListener(this);
            initializeAlarmSound();
          }
        }
      });
    }

  }

  /**
   * Performs screen-flash for a visual alarm.  This routine takes
   * care of swing-threading issues.
   * @param frameObj frame to flash
   * @param colorObj flash color to use
   * @param timeMsVal flash time, in milliseconds.
   */
  private void alarmFlashFrame(final JFrame frameObj, final Color colorObj,
                                                     final int timeMsVal)
  {
    // Frame state and painting must happen on the Swing event thread, so the flash is queued there
    // rather than run on the caller's thread.
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run() {
        try
        {   //convert frame to "normal" state if it is minimized:
          if(frameObj.getState() == Frame.ICONIFIED)
            frameObj.setState(Frame.NORMAL);
          // Paints directly over the frame's contents without changing any component. The
          // single-shot timer below repaints after timeMsVal ms, which wipes the overlay.
          Graphics graphicsObj = frameObj.getGraphics();
          graphicsObj.setColor(colorObj);
             //update the frame with a filled-rectangle:
          graphicsObj.fillRect(0, 0,
                           frameObj.getWidth(), frameObj.getHeight());
          graphicsObj.dispose();
                // need to return back to the swing thread
          Timer flashTimerObj = new Timer(timeMsVal,
                                                  new ActionListener()
          {
            public void actionPerformed(ActionEvent evtObj)
            {
              try
              {   //use repaint to un-update the frame
                frameObj.repaint();
              }
              catch(Exception ex)
              {
                logger.warn("Error finishing frame flash for visual " +
                                                            "alarm:  " + ex);
                logger.warn(UtilFns.getStackTraceString(ex));
              }
            }
          });
          flashTimerObj.setRepeats(false);
          flashTimerObj.start();
        }
        catch(Exception ex)
        {
          logger.warn("Error performing frame flash for visual alarm:  " +
                                                                    ex);
          logger.warn(UtilFns.getStackTraceString(ex));
        }
      }
    });
  }

  /**
   * Returns nonzero alarm flags only the first time an event triggers. Marking the event stops it
   * from alarming again on later updates. If alarmReason is null, a local buffer is used and the
   * reason text is only traced.
   */
  private int checkAlarmEvent(QWEvent eventObj, StringBuffer alarmReason)
  {
    if(alarmReason == null)
      alarmReason = new StringBuffer();
    int alarmsFlag = 0;
    String eventText = "Event " + eventObj.getEventIDKey();
    if (eventObj.getAlarmTriggeredFlag())
    {
      alarmReason.append(eventText + " previously triggered an alarm");
    }
    else
    {
      if ((alarmsFlag = clientObj.cfgObj.alarmConfig.checkAlarmEvent(eventObj,
          clientObj.getGlobalAlarmRegionObjs(), alarmReason)) != 0)
      {
        eventObj.setAlarmTriggeredFlag(true);
        alarmReason.insert(0, eventText + " triggered an alarm (");
        alarmReason.append(")");
        logger.trace(alarmReason.toString());
        return alarmsFlag;
      }
      alarmReason.insert(0, eventText + " didn't trigger an alarm (");
      alarmReason.append(")");
    }
    logger.trace(alarmReason.toString());
    return 0;
  }

  /**
   * Initialize the alarm sound file.
   */
  private void initializeAlarmSound()
  {
    // The flag is set before the load is attempted, so a failed load is not retried. In that case
    // alarms fall back to a plain beep.
    alarmSoundInitedFlag = true;  //indicate initialize has been done
    try		// Retrieve a URL linked to the sound-object definition.
    {
      String alarmFNameStr = "res/alarm.wav";
      URL urlObj;
      if((urlObj=FileUtils.fileMultiOpenInputURL(alarmFNameStr)) != null)
        alarmSound = new IstiSound(urlObj);		// Create a sound for playback
      else logger.warn("Unable to open alarm sound file " +
                "(\"" + alarmFNameStr + "\")");
    }
    catch (LineUnavailableException luex)	// Error
    {
      alarmSound = null;  //sound not available
      logger.info("No sound device available");
    }
    catch (Exception ex)	// Error
    {
      alarmSound = null;  //sound not available
      logger.warn("Error loading alarm sound file:  " + ex);
    }
  }

  /**
   * Returns true if some alarm (audio/visual) is being triggered.
   * @return true if some alarm (audio/visual) is being triggered.
   */
  public boolean isAlarmTriggered()
  {
    return alarmStopTimeDateObj != null;
  }

  /**
   * A new event is always checked. An update is checked only if it has an ID key and is marked
   * modified. The reason is cleared after triggerAlarm has logged it, so it is not logged twice
   * below.
   */
  public void processEvent(QWEvent eventObj)
  {
    StringBuffer alarmReason = new StringBuffer();
    if (!eventObj.getUpdateFlag())
    {
      int alarmFlag;
      if ((alarmFlag = checkAlarmEvent(eventObj, alarmReason)) != 0)
      {
        triggerAlarm(alarmReason.toString(), eventObj, alarmFlag);
        alarmReason.setLength(0);
      }
      // The new-event beep is skipped while an alarm is running, so it does not overlap the alarm.
      if (! isAlarmTriggered() && ! clientObj.cfgObj.alarmConfig.isAlarmDisabled() &&
              clientObj.cfgObj.beepOnNewEventsFlagProp.booleanValue())
      {
        UtilFns.beep();
      }
    }
    else
    {
      if (eventObj.getEventIDKey() != null && eventObj.isModified())
      {
        int alarmFlag;
        if ((alarmFlag = checkAlarmEvent(eventObj, alarmReason)) != 0)
        {
          triggerAlarm(alarmReason.toString(), eventObj, alarmFlag);
          alarmReason.setLength(0);
        }
      }
    }
    if (alarmReason.length() != 0 &&
        clientObj.cfgObj.alarmConfig.isAlarmEnabled()) {
      logger.debug(alarmReason.toString());
    }
  }

  /**
   * Action taken upon an alarm call.
   */
  private void putAlarm()
   {
        // If alarms are enabled, then as needed continue
        //  displaying visual or auditory alarms.
    if(clientObj.cfgObj.alarmConfig.isAlarmEnabled() &&
                      (alarmStopTimeDateObj == null ||
                      System.currentTimeMillis() < alarmStopTimeDateObj.getTime()))
    {
      // This branch runs while alarms are enabled and either the stop time has not passed or no
      // stop time is set (the one-shot call when the duration is zero). Bit 1 of alarmsTriggerFlag
      // selects the visual alarm and bit 2 the audible one.
      boolean visualAlarmsFlag = ((alarmsTriggerFlag & 1) != 0 &&
                        clientObj.cfgObj.alarmConfig.visualAlarmsFlagProp.booleanValue());
      if(visualAlarmsFlag)
      {	    //do frame-flash for visual alarm-
        alarmFlashFrame(QWClient.programFrameObj, alarmFlashColorObj, alarmFlashTimeMs);
      }
        // If audible alarms are triggered and enabled,
        //  then play the sound.
      if((alarmsTriggerFlag & 2) != 0 &&
                      clientObj.cfgObj.alarmConfig.audibleAlarmsFlagProp.booleanValue())
      {	// audio alarms are to be performed
        if(alarmSound != null)
        {	// a sound object is available
            // Play the sound unless it is already playing.
          if(!alarmSound.isActive())
            alarmSound.play();   // play the sound.
        }
        else
        {
          // Used when the sound file could not be loaded or no sound device exists.
          UtilFns.beep();		// alternative to the audio file.
        }
      }
    }
      // If it's time to stop alarms, then stop the alarm.
    else
      stopAlarm();
  }

  /** Stop the alarm.
  */
  public void stopAlarm()
  {
    if (alarmTimer != null) {
      alarmTimer.stop();
    }
    // Clearing the stop time makes isAlarmTriggered false, and clearing the flags means the next
    // trigger starts with no alarm kinds set.
    alarmStopTimeDateObj = null;
    alarmsTriggerFlag = 0;
  }


  /**
   * Trigger the alarm.
   * @param alarmReason the reason for triggering the alarm.
   * @param eventObj the QWEvent that caused the alarm to activate, or null.
   */
  public void triggerAlarm(String alarmReason, QWEvent eventObj)
  {
    triggerAlarm(alarmReason, eventObj, QWAlarmProperties.ALL_ALARMS);
  }

  /**
   * Trigger the alarm.
   * @param alarmReason the reason for triggering the alarm.
   * @param eventObj the QWEvent that caused the alarm to activate, or null.
   * @param alarmsFlag flags for the alarms to trigger.
   */
  public void triggerAlarm(String alarmReason, QWEvent eventObj, int alarmsFlag)
  {
    // Flags accumulate across triggers until stopAlarm, even while alarms are disabled. A later
    // enabled trigger therefore also fires any kinds requested earlier.
    alarmsTriggerFlag |= alarmsFlag;
    if (clientObj.cfgObj.alarmConfig.isAlarmEnabled()) {
      // Log it.
      logger.debug(alarmReason);
        // Set the alarm to be on for the specified duration.
      int alarmDuration = clientObj.cfgObj.alarmConfig.alarmDurationProp.
          intValue();
      if (alarmDuration > 0) {
        // The 1000L keeps the multiply in long arithmetic. A duration of 30 gives a stop time
        // 30000 ms from now.
        alarmStopTimeDateObj = new java.util.Date(System.currentTimeMillis() +
                                                  (alarmDuration * 1000L));
                  // start the alarm sound.
        putAlarm();
          // Set the alarm stop timer.
        if (alarmTimer != null) {
          // The timer is stopped first so a repeat trigger restarts the period. The initial delay
          // equals the period, so the immediate putAlarm above is not doubled. A frequency of 5
          // gives a tick every 5000 ms until putAlarm sees the stop time and calls stopAlarm. With
          // a frequency of zero or less, only the immediate alarm fires, and the stop time stays
          // set until stopAlarm.
          alarmTimer.stop();
          int alarmFreqMs = clientObj.cfgObj.alarmConfig.alarmFrequencyProp.
              intValue() * 1000;
          if (alarmFreqMs > 0) {
            // Make sure that the alarm will restart, but not during the
            // current (first) invocation.
            alarmTimer.setInitialDelay(alarmFreqMs);
            // From now on, restart the alarm according to the frequency
            // specified by the user.
            alarmTimer.setDelay(alarmFreqMs);
            alarmTimer.start();
          }
        }
      }
      else {
        // A duration of zero or less means a single alarm with no repeat. The flags are cleared
        // right after it fires.
        alarmStopTimeDateObj = null;
        if (alarmTimer != null) {
          alarmTimer.stop();
        }
              // perform the alarm action, since no duration set.
        putAlarm();
        alarmsTriggerFlag = 0;
      }
    }
    else {
      logger.debug("alarm disabled: " + alarmReason);
    }
        // send messages
    List alertRecipientsListObj;
    // Alerts go out whether or not local alarms are enabled, but only for an event and only when
    // the list is an AlertRecipientsList.
    if(eventObj != null && (alertRecipientsListObj =
                                  clientObj.getAlertRecipientsList())
                                  instanceof AlertRecipientsList)
    {
      ((AlertRecipientsList)alertRecipientsListObj).
                                   sendGlobalAlarmAlerts(eventObj);
    }
  }

}
