/*
 * Handles a ShakeMap product for an event: it may open the ShakeMap page, then, if a layer should
 * be shown, downloads the event details and, in the download callback, frees room among the map's
 * ShakeMap layers, lowers the layer limit while memory is low, optionally centers and selects the
 * event, and queues a task that adds the new layer. checkLayers and the memory loop both depend on
 * the shared static layer limit.
 */
package com.fendalia.quakewatch.client.gui;

import com.bbn.openmap.Layer;
import com.fendalia.omutil.IstiLayerHandler;
import com.fendalia.quakewatch.client.utils.ShakeMapConfig;
import com.fendalia.quakewatch.client.utils.ShakeMapFileManager;
import com.fendalia.quakewatch.client.utils.ShakeMapLayerTask;
import com.fendalia.quakewatch.client.utils.ShakeMapLayerType;
import com.fendalia.quakewatch.event.QWEvent;
import com.fendalia.quakewatch.logging.LoggerFactory;
import com.fendalia.quakewatch.util.ProductDownloader;
import com.fendalia.util.UtilFns;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;

/**
 * <code>QWClientGuiEventProcessor</code> processes ShakeMap events
 * for {@link QWClient}.
 */
public class QWClientGuiEventProcessor
{
  /**
   * Free-memory threshold of 100 MiB, checked against UtilFns.getAvailableMemory().
   */
  private static final long MIN_MEMORY = 100 * 1024 * 1024;
  private static final Logger logger =
      LoggerFactory.getLogger(QWClientGuiEventProcessor.class);
  private final QWClient clientObj;
  /**
   * Static, so every instance shares it; this class only ever decrements it, and never below 1.
   */
  private static int maxNumShakeMapLayers = 10;

  public QWClientGuiEventProcessor(final QWClient clientObj)
  {
    this.clientObj = clientObj;
  }

  /**
   * Check the number of ShakeMap layers and remove layers so that a new
   * layer can be added without exceeding {@link #maxNumShakeMapLayers}.
   * Layers that are not visible (not selected in the Layers list) are
   * removed first.
   */
  private void checkLayers()
  {
    ShakeMapLayer shakeMapLayer = null;
    final IstiLayerHandler mapLayerHandler =
        clientObj.getMapBeanObj().getLayerHandler();
    Layer[] layers = mapLayerHandler.getLayers();
    /*
     * Make sure a ShakeMap layer is removed if the new
     * layer needs to be added.
     *
     * Make sure to clear out any layer that is not visible
     * during the initial pass.
     */
    List<ShakeMapLayer> shakeMapLayers = Collections.emptyList();
    for (final Layer layer : layers) {
      if (layer instanceof ShakeMapLayer) {
        shakeMapLayer = (ShakeMapLayer)layer;
        // The empty list is immutable, so it is swapped for an ArrayList on the first ShakeMap
        // layer found.
        if (shakeMapLayers.isEmpty()) {
          shakeMapLayers = new ArrayList<ShakeMapLayer>();
        }
        shakeMapLayers.add(shakeMapLayer);
      }
    }
    boolean layerRemoved = false;
    //in addition to the layer about to be added
    int numShakeMapLayersToRemove = shakeMapLayers.size() -
        maxNumShakeMapLayers + 1;
    // The extra one leaves room for the layer about to be added: with 10 layers and a limit of 10,
    // one is removed. With no layers the result is at most 0, so the immutable empty list is never
    // iterated.
    if (numShakeMapLayersToRemove > 0) {
      // The order set by ShakeMapLayer.sort decides which layers go first in both passes.
      ShakeMapLayer.sort(shakeMapLayers);
      for (final Iterator<ShakeMapLayer> it = shakeMapLayers.iterator(); it.hasNext(); ) {
        shakeMapLayer = it.next();
        if (!shakeMapLayer.isVisible()) {
          layerRemoved = true;
          mapLayerHandler.removeLayer(shakeMapLayer);
          // Dropping the layer from the list keeps the second pass from removing it again.
          it.remove();
          if (--numShakeMapLayersToRemove <= 0) {
            break;
          }
        }
      }
    }
    //keep removing layers, even visible ones, if necessary
    if (numShakeMapLayersToRemove > 0) {
      // Any layers still over the limit are removed in sorted order, whether visible or not.
      for (final Iterator<ShakeMapLayer> it = shakeMapLayers.iterator(); it.hasNext(); ) {
        shakeMapLayer = it.next();
        layerRemoved = true;
        mapLayerHandler.removeLayer(shakeMapLayer);
        it.remove();
        if (--numShakeMapLayersToRemove <= 0) {
          break;
        }
      }
    }
    // Purges and notifies once, after all removals.
    if (layerRemoved) {
      clientObj.getMapBeanObj().purgeAndNotifyRemovedLayers();
    }
  }

  public void processShakeMap(final QWEvent eventObj)
  {
    final ShakeMapConfig shakeMapConfig =
        clientObj.getClientConfigManager().shakeMapConfig;
    if (shakeMapConfig.launchBrowser(eventObj)) {
      clientObj.showShakeMapPage(eventObj);
    }
    if (!shakeMapConfig.displayLayer(clientObj, eventObj)) {
      return;
    }
    try {
      // The callback does the layer work only after the details are downloaded.
      ProductDownloader.downloadDetails(eventObj, new Runnable() {
        public void run() {
          checkLayers();
          long availableMemory;
          // Each drop of the limit runs checkLayers again: with 9 layers left and the limit cut
          // from 10 to 9, one more layer is removed.
          while ((availableMemory = UtilFns.getAvailableMemory()) < MIN_MEMORY) {
            // Returning here skips queuing the new layer entirely.
            if (maxNumShakeMapLayers <= 1) {
              logger.info("available memory {} is low, auto-ShakeMap is disabled", availableMemory);
              return;
            }
            --maxNumShakeMapLayers;
            logger.info("available memory {} is low, reducing the maximum number of ShakeMap layers {}",
                availableMemory, maxNumShakeMapLayers);
            checkLayers();
          }
          if (clientObj.getMapBeanObj() != null && (clientObj.getMapBeanObj().drillDownZoomScale() || shakeMapConfig.isAutoCenterEnabled())) {
            clientObj.getMapBeanObj().centerQuakeLocationSymbol(eventObj);
            if (clientObj.getEventListManagerObj() != null) {
              clientObj.getEventListManagerObj().selectEvent(eventObj);
            }
          }
          logger.debug(
              "QWClientGuiEventProcessor:  Creating ShakeMap in response to " +
                  "product msg with ShakeMap \"{}\"",
                  eventObj.getEventIDKey());
          // The layer itself is built by the queued task, not on this thread.
          ShakeMapFileManager.queueTask(ShakeMapLayerTask.createAddLayerTask(ShakeMapLayerType.SHAKEMAP, eventObj, null));
        }
      });
    }
    catch(Exception ex) {
      logger.warn("Error in 'newProductMsgRecord' thread:  " + ex);
      logger.warn(UtilFns.getStackTraceString(ex));
    }
  }

}
