/*
 * Saves the client configuration off the Swing thread. saveConfiguration queues option sets; after
 * start, one worker takes a request, waits 250 ms, drains and merges every queued request, then
 * commits settings on the event dispatch thread. It writes the file only if that commit reports a
 * change or FORCE was requested. stop(true) wakes the worker for a last save pass, stop(false)
 * interrupts it, and saveConfigToNewFile writes a named file on its own daemon thread.
 */
package com.fendalia.quakewatch.client.gui;

import com.fendalia.quakewatch.client.utils.ClientConfigManager;
import com.fendalia.quakewatch.logging.LoggerFactory;

import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;

/**
 * Saves the client configuration on a background thread, merging
 * queued save requests.
 */
public class QWConfigSaver {

    /**
     * Shared counter that gives each created thread a unique suffix, such as "QWConfigSaver-0" and
     * then "saveConfigToNewFile-1". The increment is synchronized so two threads never get the
     * same number.
     */
    private static int threadInitNumber;
    private static Thread createThread( final Runnable runnable, String name ) {
        name += nextThreadNum();
        return new Thread( runnable, name );
    }
    private static synchronized int nextThreadNum() {
        return threadInitNumber++;
    }

    /** The number of milliseconds to delay before saving the configuration. */
    private final long delay = 250;

    private final QWClient clientObj;
    private final Logger logger;

    /**
     * Holds at most 256 pending requests. offer drops a request when the queue is full instead of
     * blocking the caller.
     */
    private final BlockingQueue<Set<QWConfigSaveOption>> queue = new ArrayBlockingQueue<>( 256 );

    /**
     * started lets start run only once, and stopped is set once by the first stop call.
     */
    private final AtomicBoolean started = new AtomicBoolean();
    private final AtomicBoolean stopped = new AtomicBoolean();

    private volatile Thread thread;

    public QWConfigSaver( final QWClient clientObj ) {
        this.clientObj = clientObj;
        logger = LoggerFactory.getLogger( QWConfigSaver.class );
    }

    /**
     * Runs the client's commit on the event dispatch thread: directly when already there,
     * otherwise through invokeAndWait, which blocks the caller until it finishes. The
     * AtomicBoolean carries the result out of the runnable. Any failure, including an interrupted
     * wait, is reported as no change.
     */
    private boolean commitProgramSettingsToItems() {
        final AtomicBoolean changed = new AtomicBoolean();
        try {
            if (SwingUtilities.isEventDispatchThread()) {
                if (clientObj.commitProgramSettingsToItems()) changed.set( true );
            }
            else {
                SwingUtilities.invokeAndWait( new Runnable() {
                    @Override
                    public void run() {
                        if (clientObj.commitProgramSettingsToItems()) {
                            changed.set( true );
                        }
                    }
                } );
            }
        }
        catch (Exception ignore) {
        }
        return changed.get();
    }

    /**
     * Once stopped, it clears the queue and ignores the given options, so a final save never
     * forces and never pops up. In either state it writes only when the commit reports a change or
     * force is set. The error popup appears only when POPUP was requested.
     */
    private final void doSaveConfig( final Set<QWConfigSaveOption> options ) {
        final boolean force;
        final boolean popup;
        if (isStopped()) {
            queue.clear();
            force = false;
            popup = false;
        }
        else {
            force = options.contains( QWConfigSaveOption.FORCE );
            popup = options.contains( QWConfigSaveOption.POPUP );
        }

        final ClientConfigManager cfgObj = clientObj.cfgObj;

        if (commitProgramSettingsToItems() || force) {
            if (cfgObj.saveConfig( QWClient.clientConfigFileNameStr )) {
                logger.debug( "{}: Saved settings to configuration file ({})", getName(), force );
            }
            else {
                logger.warn( "{}: Error storing configuration file: {}", getName(), cfgObj.getErrorMessage() );
                if (popup) QWClient.popupErrorMessage( cfgObj.getErrorMessage(), false );
            }
        }
        else {
            logger.trace( "{}: Skipped saving of program settings to configuration file; nothing new to save", getName() );
        }
    }

    private String getName() {
        return getName( thread );
    }

    private String getName( final Thread thread ) {
        if (thread != null) return thread.getName();
        else return getClass().getSimpleName();
    }

    private boolean isStopped() {
        return stopped.get();
    }

    /**
     * Commits settings on the calling path before starting the writer thread, so the items are up
     * to date when the file is written. The thread is a daemon, so it does not keep the JVM
     * running, and any error is always shown in a popup.
     */
    public void saveConfigToNewFile( final String fileNameStr ) {
        if (isStopped()) return;
        commitProgramSettingsToItems();
        final Thread thread = createThread
        (
            new Runnable() {
                @Override
                public void run() {
                    logger.debug( "{}: Saving to configuration file: {}", getName( Thread.currentThread() ), fileNameStr );
                    final ClientConfigManager cfgObj = clientObj.cfgObj;
                    if (!cfgObj.saveConfig( fileNameStr )) {
                        QWClient.popupErrorMessage( cfgObj.getErrorMessage(), false );
                    }
                }
            },
            "saveConfigToNewFile-"
        );
        thread.setDaemon( true );
        thread.start();
    }

    public void saveConfiguration( final boolean force, final boolean popup ) {
        if (isStopped()) return;
        logger.debug( "{}: queue save option ({}, {})", getName(), force, popup );
        queue.offer( QWConfigSaveOption.getOptions( force, popup ) );
    }

    public void start() {
        if (!started.compareAndSet( false, true )) return;
        final Runnable loop = new Runnable() {
            @Override
            public void run() {
                Set<QWConfigSaveOption> nextOptions = null;
                final Set<QWConfigSaveOption> configSaveOptions = EnumSet.noneOf( QWConfigSaveOption.class );

                while (!isStopped()) {
                    try {
                        nextOptions = queue.take();
                        if (!isStopped()) { // stop check just before delay
                            Thread.sleep( delay ); // throws InterruptedException
                        }
                        configSaveOptions.clear();

                        // Merging example: {FORCE}, {} and {POPUP} queued within the delay. The
                        // first is taken, then after 250 ms the others are polled until null,
                        // giving one save with {FORCE, POPUP}. Once stopped, this loop is skipped
                        // and an empty set is saved.
                        while (!isStopped()) { // stop check just before more processing
                            configSaveOptions.addAll( nextOptions );
                            nextOptions = queue.poll();
                            if (nextOptions == null) break; // no more
                        }

                        doSaveConfig( configSaveOptions );
                    }
                    catch (InterruptedException ignore) {
                        break;
                    }
                    catch (Exception exception) {
                        logger.error( "{}: error", getName(), exception );
                    }
                }

                // Process any remaining queued configuration save request.
                nextOptions = queue.poll();
                if (nextOptions != null) doSaveConfig( nextOptions );
                queue.clear();

                logger.debug( "{}: loop end", getName() );
            }
        };
        final Thread thread = createThread( loop, "QWConfigSaver-" );
        this.thread = thread;
        thread.start();
    }

    public void stop( final boolean save ) {
        // Only the first call acts. With save, an empty request wakes a worker blocked in take(),
        // which then saves only if settings changed. Without save, the worker is interrupted. When
        // start was never called, only a log line is written.
        if (stopped.compareAndSet( false, true )) {
            if (save) {
                logger.debug( "{}: stop with save", getName() );
                queue.offer( QWConfigSaveOption.SET_NONE );
            }
            else {
                final Thread thread = this.thread;
                if (thread != null) {
                    logger.debug( "{}: stop without save", getName() );
                    thread.interrupt();
                }
                else {
                    logger.debug( "{}: stop without save but no thread", getName() );
                }
            }
        }
    }

}
