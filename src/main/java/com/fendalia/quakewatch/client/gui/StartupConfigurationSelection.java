/*
 * Shows a configuration dialog for the client's program settings at startup. Cancel, reset and
 * defaults are hidden, so the user can only change values. Every property change immediately saves
 * the client configuration.
 */
package com.fendalia.quakewatch.client.gui;

import com.fendalia.util.propertyeditor.CfgPropertyInspector;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Class <code>StartupConfigurationSelection</code> displays GUI
 * that allows the user to select certain client options.
 */

public class StartupConfigurationSelection extends CfgPropertyInspector
{

    private static final long serialVersionUID = 1L;

    public StartupConfigurationSelection(final QWClient clientObj) {
        super(clientObj.cfgObj.getProgramCfgProperties(), true);
        this.getCancelButton().setVisible(false);
        this.getResetButton().setVisible(false);
        this.getDefaultsButton().setVisible(false);
        // Default configuration settings are loaded before the listener is added, so that loading
        // does not trigger a save.
        this.loadDefaultConfigSettings(true);
        this.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Saves after each single edit rather than when the dialog closes.
                clientObj.saveConfiguration(true,true);
            }
        });
        // Showing the dialog from the constructor means that creating this object is enough to
        // display it.
        this.showDialog(QWClient.programFrameObj, "startupConfig", "Select Color Configuration", true);
    }

}// end class StartupConfigurationSelection
