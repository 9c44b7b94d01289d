/*
 * Binds the shared tooltip shape layer to the main program frame, as both its default owner and
 * each instance's owner.
 */
package com.fendalia.quakewatch.client.gui;

public class ToolTipShapeLayer extends
        com.fendalia.omutil.ToolTipShapeLayer {
    private static final long serialVersionUID = 1L;

    static {
        defaultOwnerFrame = QWClient.programFrameObj;
    }

    public ToolTipShapeLayer() {
        super(QWClient.programFrameObj);
    }
}
