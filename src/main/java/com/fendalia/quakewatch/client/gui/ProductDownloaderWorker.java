package com.fendalia.quakewatch.client.gui;

import com.fendalia.quakewatch.event.QWEvent;
import com.fendalia.quakewatch.util.ProductDownloader;

import javax.swing.SwingWorker;

/**
 * Runs a ProductDownloader off the Swing event thread. On the event thread, it then merges the
 * downloaded product data into the event and runs the completion callback.
 */
public class ProductDownloaderWorker extends SwingWorker<QWEvent, Void>
{
    private final Runnable doRun;
    private final QWEvent eventObj;
    private final ProductDownloader productDownloader;

    public ProductDownloaderWorker (final QWEvent eventObj, final Runnable doRun)
    {
        this.eventObj = eventObj;
        this.doRun = doRun;
        this.productDownloader = new ProductDownloader(eventObj);
    }

    @Override
    protected QWEvent doInBackground() throws Exception
    {
        this.productDownloader.run();
        // A null result leaves the event unchanged in done().
        return this.productDownloader.getProductEvent();
    }

    @Override
    protected void done()
    {
        try
        {
            // get() rethrows a download failure. It is caught here so that the callback below
            // still runs.
            final QWEvent productEventObj = get();
            if (productEventObj != null)
            {
                // This runs in done(), so the event is modified on the event thread.
                this.eventObj.update(productEventObj);
            }
        }
        // Ignore any exception from the product downloader
        catch(Exception ignored){}

        try
        {
            // Now notify anyone that is waiting for the product download
            // to complete. We should get here even if an exception has occured.
            if (this.doRun != null)
            {
                // The callback runs whether or not the download succeeded. After a failure, it
                // sees the event without new product data.
                this.doRun.run();
            }
        }
        // Ignore any exception from the completion callback
        catch(Exception ignored){}
    }
}
