package com.fendalia.quakewatch.guiutil;

import com.fendalia.quakewatch.client.gui.QWClient;
import com.fendalia.quakewatch.login.QWLoginConst;
import com.fendalia.quakewatch.util.QWUtils;
import com.fendalia.util.gui.GuiUtilFns;
import com.fendalia.util.gui.IstiDialogPopup;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The server login warning popup.
 * <p>
 * An instance of this class is interactive. When displayed the user can respond
 * by closing the popup, by clicking the settings button to correct the login
 * values, or by clicking disable warning so no more warnings will be displayed.
 * 
 */
public class ConnectionStatusWarningPopup implements AutoCloseable, QWLoginConst {

    /** The dialog popup. */
    private final IstiDialogPopup dialogPopup;

    /** The text component. */
    private final JLabel textComponent = new JLabel();

    /**
     * The constructor.
     * 
     * @param font
     *            the font
     */
    public ConnectionStatusWarningPopup(final Font font) {
        // allow the component to be transparent
        textComponent.setBackground(null);

        if (font != null) {
            textComponent.setFont(font);
        }

        final JPanel panel = new JPanel(new BorderLayout());

        panel.setBackground(null);
        panel.add(textComponent, BorderLayout.CENTER);

        // Initial value index 1 makes Settings the initially selected button.
        final int initValIdx = 1;
        final int okButtonIndex = 0;
        final int settingsButtonIndex = 1;
        // Only the OK and Settings indexes are passed on, so the third button needs its own
        // listener below.
        final JButton[] buttons = new JButton[3];
        buttons[okButtonIndex] = DialogUtils.createOkButton();
        buttons[settingsButtonIndex] = DialogUtils.
                createSettingsButton(null);
        buttons[2] = new JButton("Disable warning");
        buttons[2].addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                final QWClient clientObj = QWUtils.getClient();
                if (clientObj != null) {
                    // Stores the disabled setting; show() checks it, so the warning is not shown
                    // again.
                    clientObj.cfgObj.serverLoginWarningPopupProp.setValue(Boolean.FALSE);
                }
                close();
            }
        });

        dialogPopup = DialogUtils.createDialogPopup(panel,
                "Server Login Failure", buttons,
                initValIdx,
                okButtonIndex,
                settingsButtonIndex);
        // Size the dialog once for a typical warning text and keep that size
        dialogPopup.setRepackNeededFlag(false);
        // Sample text used only for sizing. setWarning replaces longer texts so they fit this
        // size.
        textComponent.setText(
                "Login failed, the username or password is invalid");
        dialogPopup.pack();
        GuiUtilFns.sizeComponent(dialogPopup.getDialogObj(),
                dialogPopup.getPreferredSize());
        // Cleared so the sizing text is never shown as a real warning.
        textComponent.setText(null);
    }

    @Override
    public void close() {
        dialogPopup.close();
    }

    /**
     * Determine whether the popup is visible.
     * 
     * @return true if the dialog is visible
     */
    public boolean isVisible() {
        return dialogPopup.isVisible();
    }

    /**
     * Set the warning text.
     * 
     * @param warning
     *            the warning text
     */
    public void setWarning(String warning) {
        // Texts over the limit are replaced with a short generic message so that the fixed dialog
        // size is not exceeded.
        if (warning.length() > LOGIN_FAILURE_TEXT_MAX_LENGTH) {
            warning = "Login failed, see log file for details";
        }
        textComponent.setText(warning);
    }

    /**
     * Show the popup.
     */
    public void show() {
        final QWClient clientObj = QWUtils.getClient();
        // With no client there is no setting to check, so the popup is shown.
        if (clientObj == null || clientObj.cfgObj.serverLoginWarningPopupProp.booleanValue()) {
            dialogPopup.show();
        }
    }
}
