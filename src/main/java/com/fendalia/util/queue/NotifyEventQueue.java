package com.fendalia.util.queue;

import java.util.LinkedList;

/**
 * Class NotifyEventQueue is a FIFO queue of event objects with its own
 * processing thread.  Subclasses override 'run()', which runs on that
 * thread (started by 'startThread()') and takes events off the queue
 * until 'finishRunning()' returns true.
 */
public class NotifyEventQueue implements Runnable
{
  private final LinkedList<Object> queueObj = new LinkedList<>();
  private final String threadNameStr;
  private Thread threadObj = null;
  private boolean finishFlag = false;
  private boolean notifyFlag = false;
  private boolean interruptedFlag = false;

  /**
   * Creates a queue.
   * @param threadNameStr the name for the processing thread.
   */
  public NotifyEventQueue(String threadNameStr)
  {
    this.threadNameStr = threadNameStr;
  }

  /**
   * Starts the processing thread (a daemon thread running 'run()').
   */
  public synchronized void startThread()
  {
    finishFlag = false;
    threadObj = new Thread(this, threadNameStr);
    threadObj.setDaemon(true);
    threadObj.start();
  }

  /**
   * Asks the processing thread to stop and wakes it up.
   */
  public synchronized void stopThread()
  {
    finishFlag = true;
    notifyAll();
  }

  /**
   * Returns true once 'stopThread()' has been called.
   * @return true if the processing thread should stop.
   */
  public synchronized boolean finishRunning()
  {
    return finishFlag;
  }

  /**
   * Returns true if a wait on the processing thread has been interrupted,
   * meaning the thread should finish the work it has and stop.
   * @return true if the processing thread should finish its work.
   */
  public synchronized boolean shouldFinishWork()
  {
    return interruptedFlag;
  }

  /**
   * Returns true while the processing thread runs and has not been asked
   * to stop.
   * @return true if running.
   */
  public synchronized boolean isRunning()
  {
    return threadObj != null && threadObj.isAlive() && !finishFlag;
  }

  /**
   * Adds an event to the end of the queue and wakes the processing thread.
   * @param obj the event object.
   */
  public synchronized void pushEvent(Object obj)
  {
    queueObj.addLast(obj);
    notifyThread();
  }

  /**
   * Puts an event back at the front of the queue, without waking the
   * processing thread.
   * @param obj the event object.
   */
  public synchronized void pushEventBackNoNotify(Object obj)
  {
    queueObj.addFirst(obj);
  }

  /**
   * Takes the event at the front of the queue.
   * @return The event object, or null if the queue is empty.
   */
  public synchronized Object pullEvent()
  {
    return queueObj.pollFirst();
  }

  /**
   * Waits until an event is available (or 'stopThread()' is called) and
   * takes it off the queue.
   * @return The event object, or null if stopped.
   */
  public synchronized Object waitForEvent()
  {
    while(queueObj.isEmpty() && !finishFlag)
    {
      try
      {
        wait();
      }
      catch(InterruptedException ex)
      {
        interruptedFlag = true;
        return null;
      }
    }
    return queueObj.pollFirst();
  }

  /**
   * Wakes the processing thread.
   */
  public synchronized void notifyThread()
  {
    notifyFlag = true;
    notifyAll();
  }

  /**
   * Waits until 'notifyThread()', 'pushEvent()' or 'stopThread()' is
   * called, or the time runs out.  Returns at once if a notification came
   * since the last wait or if stopped.
   * @param waitTimeMs the maximum time to wait, in milliseconds
   * (0 = no limit).
   */
  public synchronized void waitForNotify(long waitTimeMs)
  {
    try
    {
      if(!notifyFlag && !finishFlag)
        wait(waitTimeMs);
    }
    catch(InterruptedException ex)
    {
      interruptedFlag = true;
    }
    notifyFlag = false;
  }

  /**
   * Returns true if the queue is empty.
   * @return true if empty.
   */
  public synchronized boolean isEmpty()
  {
    return queueObj.isEmpty();
  }

  /**
   * Returns the number of queued events.
   * @return The queue size.
   */
  public synchronized int getQueueSize()
  {
    return queueObj.size();
  }

  /**
   * Removes all queued events.
   */
  public synchronized void clearEvents()
  {
    queueObj.clear();
  }

  /**
   * Processing-thread code; subclasses override this.
   */
  public void run()
  {
  }
}
