package com.fendalia.quakewatch.client.utils;

import com.fendalia.quakewatch.event.QWEvent;

/**
 * ShakeMap layer processing task.
 *
 */
public class ShakeMapLayerTask {
    /**
     * Add tasks carry a center event object. Remove tasks always have null instead.
     */
    public static ShakeMapLayerTask createAddLayerTask(final ShakeMapLayerType type, final QWEvent eventObj, final Object centerEventObj) {
        return new ShakeMapLayerTask(false, type, eventObj, centerEventObj);
    }

    public static ShakeMapLayerTask createRemoveLayerTask(final ShakeMapLayerType type, final QWEvent eventObj) {
        return new ShakeMapLayerTask(true, type, eventObj, null);
    }

    private final Object centerEventObj;

    private final QWEvent eventObj;

    private final boolean removeFlag;

    private final ShakeMapLayerType type;

    private ShakeMapLayerTask(final boolean removeFlag, final ShakeMapLayerType type, final QWEvent eventObj, final Object centerEventObj) {
        this.removeFlag = removeFlag;
        this.type = type;
        this.eventObj = eventObj;
        this.centerEventObj = centerEventObj;
    }

    /**
     * Get center event object.
     *
     * @return the center event object.
     */
    public Object getCenterEventObj() {
        return centerEventObj;
    }

    /**
     * Get the event object.
     *
     * @return event object.
     */
    public QWEvent getEventObj() {
        return eventObj;
    }

    /**
     * Get max number of retries.
     *
     * @return max number of retries.
     */
    public int getMaxRetryCount() {
        // Zero retries: a failed download is never attempted again.
        return 0;
    }

    /**
     * Get the layer type.
     *
     * @return layer type.
     */
    public ShakeMapLayerType getType() {
        return type;
    }

    /**
     * Get flag indicating layer should be removed.
     *
     * @return flag indicating layer should be removed.
     */
    public boolean isRemoveFlag() {
        return removeFlag;
    }

    @Override
    public String toString() {
        // Example: an add task of type SHAKEMAP prints "add shakemap" followed by the event ID
        // key.
        return (removeFlag ? "remove " : "add ") + type.toString().toLowerCase() + " " + eventObj.getEventIDKey();
    }
}
