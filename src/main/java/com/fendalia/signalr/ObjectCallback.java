package com.fendalia.signalr;

/**
 * This is used to pass JSON tree message objects to caller.
 */
public interface ObjectCallback {

    /**
     * Pass JSON tree message object to caller.
     * @param obj JSON tree message object.
     */
    void invoke(Object obj);
}
