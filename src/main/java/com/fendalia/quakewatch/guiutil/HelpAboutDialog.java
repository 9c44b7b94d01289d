package com.fendalia.quakewatch.guiutil;

import com.fendalia.quakewatch.client.gui.QWClient;
import com.fendalia.util.gui.IstiDialogPopup;

import java.awt.Component;

import javax.swing.JPanel;

/**
 * Dialog used by client to display 'About' information.
 * 
 */
public class HelpAboutDialog extends IstiDialogPopup {

    /**
     * Creates and shows the 'About' dialog.
     * 
     * @param clientObj
     *            the client.
     * @return the dialog.
     */
    public static IstiDialogPopup createHelpAboutDialog(final QWClient clientObj)
    {
        final JPanel panel = new JPanel();
        // The client is the parent component. The panel is both the dialog message and the
        // container that the about panel fills.
        final HelpAboutDialog helpAboutDialog = new HelpAboutDialog(clientObj,
                panel,new HelpAboutPanel(clientObj,panel),
                clientObj.cfgObj.programNameProp.stringValue());
        helpAboutDialog.setInitialFocusComponent(panel); //focus panel, not buttons
        helpAboutDialog.setInitialFocus();
        helpAboutDialog.show();
        return helpAboutDialog;
    }

    /**
     * Shows the 'About' dialog, or focuses it if already visible.
     * 
     * @param helpAboutDialog
     *            the dialog.
     */
    public static void showHelpAboutDialog(final IstiDialogPopup helpAboutDialog)
    {
        //if not currently visible then display About dialog:
        if(!helpAboutDialog.isVisible())
            helpAboutDialog.show();
        else    //if currently visible then do a 'requestFocus' instead
            helpAboutDialog.requestFocus();
    }

    /** The 'About' panel. */
    private final HelpAboutPanel helpAboutPanel;

    /**
     * Creates a dialog to be used to display 'About' information.
     * 
     * @param parentComp
     *            The dialog parent component.
     * @param msgObj
     *            Message object to be displayed in dialog.
     * @param helpAboutPanel
     *            the about panel.
     * @param programName
     *            The program name, used for the dialog title.
     */
    private HelpAboutDialog(final Component parentComp, final Object msgObj,
            final HelpAboutPanel helpAboutPanel, final String programName) {
        // A single "OK" button, with the title built from the program name.
        super(parentComp, msgObj, "About " + programName, "OK", false);
        this.helpAboutPanel = helpAboutPanel;
    }

    @Override
    public void requestFocus() {
        // The content is refreshed before focusing, as show() does, so an already open dialog
        // shows current information.
        update();
        super.requestFocus();
    }

    @Override
    public Object show() {
        // Updated on every show, not only on creation, so reopening the dialog shows current
        // values.
        update();
        return super.show();
    }

    /**
     * Updates the panel.
     */
    public void update() {
        helpAboutPanel.update();
    }
}
