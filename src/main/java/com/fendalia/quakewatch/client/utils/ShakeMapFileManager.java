/*
 * Runs a background worker, created on the first createInstance call, that takes requests to add
 * or remove ShakeMap and station map layers from a bounded queue. An add request finds the event's
 * ShakeMap link, fetching event details once if the link is missing. It then downloads the file
 * into the configured ShakeMap directory, unzips archives and passes the result to ShakeMapLayer
 * or ShakeMapStationsLayer. A remove request goes straight to those layer classes. When the queue
 * stays empty for a whole poll interval, the worker deletes old ShakeMap files instead, using an
 * age limit that listeners on two configuration properties keep current. createInstance must be
 * called before queueTask, because tasks queued earlier are dropped with a warning.
 */
package com.fendalia.quakewatch.client.utils;

import com.fendalia.quakewatch.client.gui.QWClient;
import com.fendalia.quakewatch.client.gui.ShakeMapLayer;
import com.fendalia.quakewatch.client.gui.ShakeMapStationsLayer;
import com.fendalia.quakewatch.event.QWEvent;
import com.fendalia.quakewatch.logging.LoggerFactory;
import com.fendalia.quakewatch.util.ProductDownloader;
import com.fendalia.quakewatch.util.QWUtils;
import com.fendalia.util.DataChangedListener;
import com.fendalia.util.FileUtils;
import com.fendalia.util.IstiThread;
import com.fendalia.util.StringConstants;
import com.fendalia.util.TimeConstants;
import com.fendalia.util.UtilFns;
import com.fendalia.util.ZipFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import org.slf4j.Logger;

/**
 * Manages download of ShakeMap and station files.
 *
 */
public class ShakeMapFileManager implements StringConstants, TimeConstants {
    /**
     * Create instance to handle downloading ShakeMap files.
     *
     * @param shakeMapConfig configuration.
     * @return instance of ShakeMapFileManager.
     */
    public static ShakeMapFileManager createInstance(final ShakeMapConfig shakeMapConfig) {
        // Only the first call builds and starts the manager; later calls return the same instance
        // and ignore their configuration argument.
        ShakeMapFileManager instance = ShakeMapFileManager.instance;
        if (instance == null) {
            ShakeMapFileManager.instance = instance = new ShakeMapFileManager(shakeMapConfig);
            instance.start();
        }
        return instance;
    }

    private static void deleteOldShakeMapFiles(final File directoryObj, final int maxAgeDays, final String filterStr) {
        // A zero or negative age means nothing is deleted, which is how the config listener marks
        // "keep files indefinitely".
        if (maxAgeDays <= 0) {
            // no old files to remove
            return;
        }
        if (directoryObj == null || !directoryObj.exists()) {
            // nothing to clean up
            return;
        }

        // The worker passes a pattern matching names that contain "_ShakeMap_", such as those
        // built from ShakeMapUtils.getFileNamePrefix.
        FileUtils.deleteOldFiles(directoryObj, maxAgeDays, filterStr);
    }

    /**
     * Get instance.
     *
     * @return instance.
     */
    public static ShakeMapFileManager getInstance() {
        return instance;
    }

    /**
     * Add task to queue.
     *
     * @param task task.
     */
    public static void queueTask(final ShakeMapLayerTask task) {
        // offer does not block: when all 1024 slots of the queue are taken, the task is dropped
        // and only a warning is logged.
        final ShakeMapFileManager instance = getInstance();
        if (instance == null) {
            logger.warn("{}: no queue, cannot add task ({})", "ShakeMapFileManager", task);
        } else if (instance.taskQueue.offer(task) == false) {
            logger.warn("{}: cannot add task ({})", "ShakeMapFileManager", task);
        } else {
            logger.trace("{}: added task ({})", "ShakeMapFileManager", task);
        }
    }

    private static volatile ShakeMapFileManager instance;

    private static final Logger logger = LoggerFactory.getLogger(ShakeMapFileManager.class);

    /**
     * Poll timeout of 5 * 30 = 150 seconds; a poll that waits this long without a task triggers
     * old-file cleanup.
     */
    private final long intervalSeconds = 5 * 30;

    /**
     * Written by the config listener, which may run on other threads, and read by the worker
     * before each cleanup, so it is volatile.
     */
    private volatile int maxShakeMapFileAgeDays;

    private final BlockingQueue<ShakeMapLayerTask> taskQueue = new LinkedBlockingQueue<>(1024);

    private final IstiThread thread;

    private ShakeMapFileManager(final ShakeMapConfig shakeMapConfig) {
        // Recomputes the cleanup age from both properties. A positive keep setting is raised to at
        // least the show period rounded up to whole days, while a non-positive keep or show
        // setting disables cleanup.
        final DataChangedListener listenerObj = new DataChangedListener() {
            @Override
            public void dataChanged(final Object sourceObj) {
                // updating max file age

                int maxAgeDays = shakeMapConfig.maxKeepShakeMapFilesDaysProp.intValue();
                if (maxAgeDays <= 0) {
                    maxShakeMapFileAgeDays = maxAgeDays;
                    return; // keep files indefinitely
                }

                final long maxShowAgeHours = shakeMapConfig.maxShowShakeMapHoursProp.longValue();
                if (maxShowAgeHours <= 0) {
                    maxShakeMapFileAgeDays = 0; // no removal of old files
                    return;
                }
                // Ceiling division of hours into days: 30 hours gives (30 + 23) / 24 = 2, and 48
                // hours gives 71 / 24 = 2. A keep setting of 1 day with 30 show hours is therefore
                // raised to 2.
                final int maxShowAgeDays = (int) (((maxShowAgeHours + 24L) - 1) / 24L);
                if (maxAgeDays < maxShowAgeDays) {
                    // older files are needed for ShakeMap overlays
                    maxAgeDays = maxShowAgeDays;
                }
                maxShakeMapFileAgeDays = maxAgeDays;
            }
        };
        // Both properties feed into the result, so a change to either one recomputes it.
        shakeMapConfig.maxShowShakeMapHoursProp.addDataChangedListener(listenerObj);
        // The listener is then called once directly, so the field holds a valid age before the
        // worker first reads it.
        shakeMapConfig.maxKeepShakeMapFilesDaysProp.addDataChangedListener(listenerObj);

        // read max file age
        listenerObj.dataChanged(this);

        thread = new IstiThread(new Runnable() {
            @Override
            public void run() {
                // Loops until the thread is terminated; any exception from one task is caught
                // below so that later tasks still run.
                while (isTerminated() == false) {
                    try {
                        // Waits up to 150 seconds for a task; a null result means the interval
                        // passed with an empty queue.
                        final ShakeMapLayerTask task = taskQueue.poll(intervalSeconds, TimeUnit.SECONDS);
                        // Cleanup runs only in idle intervals, so a steady stream of tasks
                        // postpones it.
                        if (task == null) {
                            // no task within the interval, clean up old files
                            deleteOldShakeMapFiles(new File(QWClient.fromBaseDir(shakeMapConfig.shakeMapDirectoryProp.stringValue())), maxShakeMapFileAgeDays, "*_ShakeMap_*");
                            continue;
                        }
                        logger.trace("{}: processing task ({})", "ShakeMapFileManager", task);
                        // Remove requests need no download and no ShakeMap product check.
                        if (task.isRemoveFlag()) {
                            removeLayer(task);
                            continue;
                        }
                        final QWEvent eventObj = task.getEventObj();
                        if (eventObj.containsShakeMapProduct() == false) {
                            logger.warn("{}: Cannot add ShakeMap layer, no ShakeMap product: {}", "ShakeMapFileManager", eventObj.getEventIDKey());
                            continue;
                        }
                        String shakeMapLink = eventObj.getShakeMapLink(task.getType());
                        // When the event has no link for this layer type, its details are
                        // downloaded once and the lookup is repeated; a second miss skips the
                        // task.
                        if (shakeMapLink == null) {
                            ProductDownloader.downloadDetails(eventObj, null);
                            shakeMapLink = eventObj.getShakeMapLink(task.getType());
                            if (shakeMapLink == null) {
                                logger.warn("{}: Cannot add ShakeMap layer, no ShakeMap link: {}", "ShakeMapFileManager", eventObj.getEventIDKey());
                                continue;
                            }
                        }
                        addLayer(task, shakeMapLink);
                    } catch (Exception ex) {
                        logger.warn("{}: error", "ShakeMapFileManager", ex);
                    }
                }
            }
        }, "ShakeMapFileManager-" + IstiThread.nextThreadNum());
        // Daemon so the worker does not keep the JVM alive; this must be set before start(), which
        // createInstance calls.
        thread.setDaemon(true);
    }

    /**
     * Downloads into a temporary file and renames it only after the transfer finished, so a
     * partial download never gets the final prefixed name. Any failure is logged for the event,
     * and the finally block closes every stream and zip file still open.
     */
    private void addLayer(final ShakeMapLayerTask task, final String shakeMapLink) {
        final QWClient clientObj = QWUtils.getClient();
        InputStream in = null;
        OutputStream out = null;
        ZipFile zf = null;
        final QWEvent eventObj = task.getEventObj();
        try {
            final File outDirObj = ShakeMapUtils.getShakeMapDir(clientObj);
            if (!outDirObj.exists()) {
                if (outDirObj.mkdirs() == false) {
                    logger.warn("{}: Cannot create directory: {}", "ShakeMapFileManager", outDirObj);
                    return;
                }
            }
            final String fileNamePrefix = ShakeMapLayer.getFileNamePrefix(eventObj);
            final URL fileUrl = QWUtils.createURL(shakeMapLink);
            // Picks an unused name based on "sm.tmp" in the output directory, so existing files
            // are not overwritten.
            File outputFile = FileUtils.createUnusedFileNameObj("sm.tmp", outDirObj, true);
            int retryCount = 0;
            boolean transferred = false;
            // Each attempt reopens both streams. With the retry count of 0 that ShakeMapLayerTask
            // returns, the first IOException is rethrown and is logged by the outer catch.
            while (isTerminated() == false) {
                try {
                    // A stalled server must not hold the download worker forever.
                    final int HTTP_TIMEOUT_MILLISECONDS = 10000;
                    in = QWUtils.openStream(fileUrl, HTTP_TIMEOUT_MILLISECONDS);
                    out = new FileOutputStream(outputFile);
                    FileUtils.transferStream(in, out);
                    transferred = true;
                    break;
                } catch (IOException ex) {
                    if (retryCount >= task.getMaxRetryCount()) {
                        throw ex;
                    }
                } finally {
                    UtilFns.closeQuietly(in);
                    UtilFns.closeQuietly(out);
                }
                // A termination after a failed attempt ends the method without adding a layer.
                if (isTerminated()) {
                    return;
                }
                retryCount++;
            }
            if (!transferred) {
                // terminated before the download completed
                return;
            }
            // The final name is the event prefix plus the last path segment of the URL; a URL
            // ending in /download/shape.zip becomes prefix + "shape.zip". Any existing file of
            // that name is deleted first so that the rename can take its place.
            final String shapeZipFNameStr = new File(fileUrl.getFile()).getName();
            final File newFileObj = new File(outDirObj, fileNamePrefix + shapeZipFNameStr);
            newFileObj.delete();
            outputFile.renameTo(newFileObj);
            outputFile = newFileObj;
            // Archives are extracted into the same directory under the event prefix and then
            // deleted, leaving only the extracted files.
            if (ZipFileUtils.hasZipExtension(outputFile.getName())) { // unzip it
                zf = ZipFileUtils.openZipFile(outputFile);
                ZipFileUtils.unzipZipFile(zf, outDirObj, fileNamePrefix);
                if (outputFile != null) { // don't need zip file, delete it
                    outputFile.delete();
                    outputFile = null;
                }
            }
            // A ShakeMap layer is built from the prefixed files in the directory, while a station
            // layer is given the downloaded file itself.
            switch (task.getType()) {
                case SHAKEMAP:
                    ShakeMapLayer.addLayer(eventObj, fileNamePrefix, outDirObj);
                    break;
                case STATIONS:
                    ShakeMapStationsLayer.addLayer(eventObj, fileNamePrefix, newFileObj);
                    break;
            }
        } catch (Exception ex) {
            logger.warn("{}: could not add ShakeMap layer for event ({}): {}", "ShakeMapFileManager", eventObj.getEventIDKey(), ex);
        } finally {
            UtilFns.closeQuietly(zf);
            UtilFns.closeQuietly(in);
            UtilFns.closeQuietly(out);
        }
    }

    /**
     * Returns false while the thread field is still unassigned.
     */
    private final boolean isTerminated() {
        return thread != null && thread.isTerminated();
    }

    /**
     * Uses the current client and the task's event; no files are touched.
     */
    private void removeLayer(final ShakeMapLayerTask task) {
        final QWClient clientObj = QWUtils.getClient();
        final QWEvent eventObj = task.getEventObj();
        switch (task.getType()) {
            case SHAKEMAP:
                ShakeMapLayer.removeLayer(clientObj, eventObj);
                break;
            case STATIONS:
                ShakeMapStationsLayer.removeLayer(clientObj, eventObj);
                break;
        }
    }

    /**
     * Start the thread.
     */
    public void start() {
        // createInstance already calls this for the instance it creates.
        thread.start();
    }
}
