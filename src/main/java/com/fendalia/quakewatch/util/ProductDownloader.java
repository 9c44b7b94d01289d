/*
 * Fetches an event's full details when it lists products whose contents are not loaded yet, then
 * merges them into the event and runs a callback on the Swing event thread. On that thread the
 * work goes to ProductDownloaderWorker; on any other thread run() downloads synchronously, the
 * event is updated by invokeAndWait, and the callback is queued afterwards. run() reads the
 * event's detail URL through a QWEventReader into a consumer and keeps the resulting event for
 * getProductEvent.
 */
package com.fendalia.quakewatch.util;

import com.fendalia.quakewatch.client.gui.ProductDownloaderWorker;
import com.fendalia.quakewatch.client.gui.QWClient;
import com.fendalia.quakewatch.event.QWEvent;
import com.fendalia.quakewatch.event.QWEventReader;
import com.fendalia.quakewatch.event.QWEventUtils;
import com.fendalia.quakewatch.event.QWProductType;
import com.fendalia.quakewatch.logging.LoggerFactory;

import java.util.Set;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;

public class ProductDownloader implements Runnable {
	
	private static final Logger logger = LoggerFactory.getLogger(ProductDownloader.class);
	
	/**
	 * Whichever path is taken, a non-null doRun ends up running on the event thread; if no
	 * download is needed it runs at once there, or is queued from other threads.
	 */
	public static void downloadDetails(QWEvent eventObj, Runnable doRun) {
		if (isDownloadNeeded(eventObj)) {
			if (SwingUtilities.isEventDispatchThread()) {
				new ProductDownloaderWorker(eventObj, doRun).execute();
			} else {
				ProductDownloader productDownloader = new ProductDownloader(eventObj);
				productDownloader.run();
				
				// Null when the detail URL was empty or the reader produced no event; the update
				// is skipped but doRun is still queued.
				final QWEvent productEventObj = productDownloader.getProductEvent();
				if (productEventObj != null) {
					try {
						// Waits so the event is updated before doRun is queued. Failures are
						// logged and doRun still runs.
						SwingUtilities.invokeAndWait(new Runnable() {
							@Override
							public void run() {
								eventObj.update(productEventObj);
							}
						});
					} catch (Exception ex) {
						// Restores the interrupt flag that catching InterruptedException cleared.
						if (ex instanceof InterruptedException) {
							Thread.currentThread().interrupt();
						}
						logger.error("Unable to update event with details: {}", QWUtils.getID(eventObj), ex);
					}
				}
				
				if (doRun != null) {
					SwingUtilities.invokeLater(doRun);
				}
			}
		} else {
			if (doRun != null) {
				if (SwingUtilities.isEventDispatchThread()) {
					doRun.run();
				} else {
					SwingUtilities.invokeLater(doRun);
				}
			}
		}
	}
	
	/**
	 * Returns true if any listed product type is contained but has an empty product list; an event
	 * with no product types needs no download.
	 */
	public static boolean isDownloadNeeded(QWEvent eventObj) {
		boolean download = false;
		
		Set<QWProductType> productTypes = eventObj.getProductTypes();
		for (QWProductType productType : productTypes) {
			// product is referenced but its contents have not been loaded yet
			if (eventObj.containsProduct(productType) && eventObj.getProducts(productType).isEmpty()) {
				download = true;
			}
		}
		
		return download;
	}
	
	private final QWEvent eventObj;
	
	private QWEvent productEventObj;
	
	public ProductDownloader(QWEvent eventObj) {
		this.eventObj = eventObj;
	}
	
	/**
	 * Stays null until run() completes with a non-empty detail URL.
	 */
	public QWEvent getProductEvent() {
		return productEventObj;
	}
	
	@Override
	public void run() {
		String detail = eventObj.getDetail();
		// With no detail URL, an error popup is shown and productEventObj is left null.
		if (detail.isEmpty()) {
			String errStr = "Unable to download details for event " + eventObj.getEventIDKey();
			QWClient.popupErrorMessage(errStr, "Show-Product Error", false);
			return;
		}
		
		logger.info("Downloading details for event ({}): {}", detail, QWUtils.getID(eventObj));
		QWEventConsumer eventConsumer = new QWEventConsumer();
		QWEventReader eventReader = new QWEventReader(eventConsumer, QWEventUtils.createURL(detail));
		// The reader runs in the current thread, so the consumer's event is ready on the next
		// line.
		eventReader.run();
		productEventObj = eventConsumer.getEvent();
	}
}
