package com.fendalia.util;

/**
 * Class IstiNotifyThread is a thread whose run code can wait for a
 * timeout or for 'terminate()' with 'waitForNotify()'.
 */
public class IstiNotifyThread extends IstiThread
{
  private final Object notifySyncObj = new Object();

  /**
   * Creates a thread that runs its own 'run()' method.
   * @param nameStr the thread name.
   */
  public IstiNotifyThread(String nameStr)
  {
    super(nameStr);
  }

  /**
   * Waits until 'terminate()' is called or the time runs out; returns at
   * once if the thread is terminated.
   * @param waitTimeMs the maximum time to wait, in milliseconds
   * (0 = no limit).
   */
  public void waitForNotify(long waitTimeMs)
  {
    synchronized(notifySyncObj)
    {
      try
      {
        if(!isTerminated())
          notifySyncObj.wait(waitTimeMs);
      }
      catch(InterruptedException ex)
      {  //interrupted; return early
      }
    }
  }

  /**
   * Sets the terminate flag and wakes up a 'waitForNotify()' call.
   */
  public void terminate()
  {
    super.terminate();
    synchronized(notifySyncObj)
    {
      notifySyncObj.notifyAll();
    }
  }
}
