package com.fendalia.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Class IstiTimer calls an action listener after a delay and then
 * periodically, from its own thread, between 'start()' and 'stop()'.
 * Created via 'UtilFns.createTimer()'.
 */
public class IstiTimer
{
  private final ActionListener listenerObj;
  private final long delayMs;
  private final long periodMs;
  private final boolean daemonFlag;
  private Timer timerObj = null;

  /**
   * Creates a timer.
   * @param listenerObj the listener to call.
   * @param delayMs the delay before the first call, in milliseconds.
   * @param periodMs the time between calls, in milliseconds.
   * @param daemonFlag true for a daemon timer thread.
   */
  public IstiTimer(ActionListener listenerObj, long delayMs, long periodMs,
                                                        boolean daemonFlag)
  {
    this.listenerObj = listenerObj;
    this.delayMs = delayMs;
    this.periodMs = periodMs;
    this.daemonFlag = daemonFlag;
  }

  /**
   * Starts the timer (does nothing if already started).
   */
  public synchronized void start()
  {
    if(timerObj != null)
      return;
    timerObj = new Timer("IstiTimer-" + IstiThread.nextThreadNum(), daemonFlag);
    timerObj.schedule(new TimerTask()
      {
        public void run()
        {
          listenerObj.actionPerformed(new ActionEvent(IstiTimer.this,
                                          ActionEvent.ACTION_PERFORMED, null));
        }
      }, delayMs, periodMs);
  }

  /**
   * Stops the timer; it may be started again.
   */
  public synchronized void stop()
  {
    if(timerObj != null)
    {
      timerObj.cancel();
      timerObj = null;
    }
  }
}
