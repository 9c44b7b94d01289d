package com.fendalia.util;

/**
 * Class IstiThread is a thread with a terminate flag that its run code
 * checks via 'isTerminated()'.
 */
public class IstiThread extends Thread
{
  private static int threadNum = 0;
  private volatile boolean terminatedFlag = false;

  /**
   * Creates a thread.
   * @param runObj the code to run.
   * @param nameStr the thread name.
   */
  public IstiThread(Runnable runObj, String nameStr)
  {
    super(runObj, nameStr);
  }

  /**
   * Creates a thread that runs its own 'run()' method.
   * @param nameStr the thread name.
   */
  public IstiThread(String nameStr)
  {
    super(nameStr);
  }

  /**
   * Returns the next number for naming a thread.
   * @return The next thread number.
   */
  public static synchronized int nextThreadNum()
  {
    return ++threadNum;
  }

  /**
   * Sets the terminate flag, asking the thread to finish.
   */
  public void terminate()
  {
    terminatedFlag = true;
  }

  /**
   * Returns the terminate flag.
   * @return true if 'terminate()' has been called.
   */
  public boolean isTerminated()
  {
    return terminatedFlag;
  }
}
