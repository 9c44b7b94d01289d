package com.fendalia.quakewatch.event;

import com.fendalia.quakewatch.client.gui.QWClient;
import com.fendalia.quakewatch.logging.LoggerFactory;
import com.fendalia.quakewatch.util.QWUtils;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.slf4j.Logger;

/**
 * The class is {@link QWEvent} queue that manages event consumer and supplier.
 */
public class QWEventQueue implements Consumer<QWEvent>, Supplier<QWEvent>
{
  /**
   * {@link Logger}.
   */
  private static final Logger logger = LoggerFactory.getLogger(QWEventQueue.class);

  /**
   * Event queue instance.
   */
  private final Queue<QWEvent> eventQueue;

  /**
   * Flag to stop.
   */
  private volatile boolean stop;

  /**
   * Constructor.
   * @param size number of entries in queue
   */
  public QWEventQueue(int size)
  {
    // Zero or negative size gives an unbounded queue whose offer never fails; a positive size
    // gives a bounded queue whose offer fails when full.
    if (size <= 0)
    {
      eventQueue = new ConcurrentLinkedQueue<>();
    }
    else
    {
      eventQueue = new LinkedBlockingQueue<>(size);
    }
  }

  /**
   * Add event to queue.
   * @param event the {@link QWEvent}
   */
  @Override
  public void accept(final QWEvent event)
  {
    // After stop, events are dropped silently.
    if (stop)
    {
      return;
    }
    // offer does not wait: a full bounded queue ends the program with status -2 instead of
    // dropping the event.
    if (!eventQueue.offer(event))
    {
      logger.error("QWEventQueue cannot add event, terminating program");
      final int status = -2;
      final QWClient clientObj = QWUtils.getClient();
      if (clientObj != null)
      {
        clientObj.terminateProgram(status);
      }
      else
      {
        System.exit(status);
      }
    }
  }

  /**
   * Get event from queue.
   * @return the {@link QWEvent}
   */
  @Override
  public QWEvent get()
  {
    // Returns null when the queue is empty; never blocks.
    return this.eventQueue.poll();
  }

  /**
   * Returns whether stop.
   * @return true for stop
   */
  public boolean isStopped()
  {
    return stop;
  }

  /**
   * Stop queue.
   */
  public void stop()
  {
    if (isStopped())
    {
      return;
    }
    // The flag is set before clearing so accept stops adding before the queue is emptied.
    this.stop = true;
    this.eventQueue.clear();
  }
}
