package com.fendalia.quakewatch.guiutil;

import com.fendalia.quakewatch.client.gui.QWClient;
import com.fendalia.quakewatch.common.QWConstants;
import com.fendalia.quakewatch.logging.LoggerFactory;
import com.fendalia.quakewatch.login.QWLoginConst;
import com.fendalia.quakewatch.login.QWLoginListener;
import com.fendalia.quakewatch.login.QWLoginProcess;
import com.fendalia.quakewatch.util.QWUtils;
import com.fendalia.util.gui.SymbolJLabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;

/**
 * The connection status display.
 * <p>
 * This class manages the connection status display, providing a thread-safe
 * mechanism to change the display.
 * 
 */
public class ConnectionStatusDisplay implements
    Runnable, QWConstants, QWLoginConst, QWLoginListener {

    /** The color for hiding / clearing the symbol. */
    private static final Color CLEAR_COLOR = new Color(255, 255, 255, 0);

    /** The connection status label. */
    private final JLabel labelObj = new JLabel();

    /** The logger. */
    private final Logger logger = LoggerFactory.getLogger(ConnectionStatusDisplay.class);

    /** The login result. */
    private volatile String loginResult = "Not logged in";

    /** The main panel. */
    private final JPanel p;

    /** The popup. */
    private ConnectionStatusPopup popup;

    /** The font used for the popups. */
    private Font popupFont;

    /** The connection status symbol. */
    private final SymbolJLabel symbolObj = new SymbolJLabel("", CLEAR_COLOR, true);

    /** The server login warning popup */
    private ConnectionStatusWarningPopup warningPopup;

    /**
     * The connection status display.
     */
    public ConnectionStatusDisplay() {
        labelObj.setFont(new Font(Font.DIALOG, Font.PLAIN, 14));

        // Right-aligned, with a 12 pixel horizontal gap and no vertical gap.
        p = new JPanel(new FlowLayout(FlowLayout.RIGHT, 12, 0));
        p.add(labelObj);
        p.add(symbolObj);

        p.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                // A click toggles the popup: it closes it if shown, otherwise it builds and shows
                // it.
                if (popup != null && popup.isVisible()) {
                    popup.close();
                }
                else {
                    showPopupDialog();
                }
            }
        });
        p.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        // Handle login events
        QWLoginProcess.getInstance().addListener(this);
    }

    /**
     * Get the component.
     * 
     * @return the component
     */
    public Component getComponent() {
        return p;
    }

    /**
     * Get the font used for the popups.
     * 
     * @return the font used for the popups
     */
    private Font getPopupFont() {
        if (popupFont == null) {
            Font font = labelObj.getFont();
            // Built once, 2 points larger than the label font (14 becomes 16).
            popupFont = font.deriveFont(font.getSize2D() + 2.0f);
        }
        return popupFont;
    }

    /**
     * Get the connection status text.
     * 
     * @return the connection status text
     */
    public String getText() {
        return labelObj.getText();
    }

    /**
     * Set the login status and update the display on the event dispatch
     * thread.
     * 
     * @param loginResult
     *            the login result
     */
    @Override
    public void loginChange(final String loginResult) {
        // Store the result before queueing, so that run() reads the newest value. If several
        // changes arrive before run() executes, each run shows the latest one.
        this.loginResult = loginResult;

        SwingUtilities.invokeLater(this);
    }

    @Override
    public void run() {
        // Read the volatile field once so that every branch below sees the same value. A null
        // result would make the switch throw.
        final String loginResult = this.loginResult;
        if (popup != null) {
            popup.update(loginResult);
        }
        switch (loginResult) {
            case "Logged in":
            case "Login in progress":
                if (warningPopup != null && warningPopup.isVisible()) {
                    warningPopup.close();
                }
                break;

            default:
                // Created lazily, and only while the config enables warnings. If warnings are
                // disabled, no popup exists and the default branch does nothing.
                if (warningPopup == null) {
                    final QWClient clientObj = QWUtils.getClient();
                    if (clientObj != null && clientObj.cfgObj.serverLoginWarningPopupProp.booleanValue()) {
                        warningPopup = new ConnectionStatusWarningPopup(getPopupFont());
                    }
                }
                if (warningPopup != null) {
                    if (loginResult == "Not logged in"
                        && !warningPopup.isVisible()) {
                        /*
                         * Don't show the not logged in message if the popup
                         * isn't already visible
                         */
                        return;
                    }
                    warningPopup.setWarning(loginResult);
                    warningPopup.show();
                }
                break;
        }
    }

    /**
     * Set the connection status.
     * 
     * @param status
     *            the status
     */
    public void setConnStatus(final ConnectionStatus status) {
        final String connectedString = status.getConnectedString();
        final Color color = status.getColor();
        final String toolTipText = status.toString();
        logger.info("ConnectionStatus {} - {}", connectedString, toolTipText);
        // Swing components are updated only on the event dispatch thread. Other callers are
        // queued.
        if (SwingUtilities.isEventDispatchThread()) {
            setTextNow(connectedString, color, toolTipText);
        }
        else {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    setTextNow(connectedString, color, toolTipText);
                }
            });
        }
    }

    /**
     * Set the connection status.
     * <p>
     * This method must run on the event dispatch thread.
     * 
     * @param text
     *            the text
     * @param color
     *            the symbol color
     * @param toolTipText
     *            the tooltip text; null leaves the tooltip unchanged
     */
    private void setTextNow(final String text, final Color color, final String toolTipText) {
        labelObj.setText(text);
        symbolObj.setColorObj(color);
        // Skips resetting the tooltip when it is unchanged.
        if (toolTipText != null && !toolTipText.equals(p.getToolTipText())) {
            p.setToolTipText(toolTipText);
        }
        if (popup != null) {
            // While the popup exists, each later status change replaces its text with the plain
            // status text, without the connected line.
            popup.setText(toolTipText);
        }
    }

    /**
     * Show the popup.
     */
    private void showPopupDialog() {
        // An empty label means no status has been set yet, so no popup is shown.
        String popupTextString = labelObj.getText();
        if ((popupTextString != null) && !popupTextString.isEmpty()) {
            // The status text is held in the tooltip, the label only shows
            // whether connected
            if (ConnectionStatus.UPDATE_PROGRAM.toString().equals(
                    p.getToolTipText())) {
                // Show update popup
                final QWClient clientObj = QWUtils.getClient();
                // With no client the click falls through and shows the normal status popup.
                if (clientObj != null) {
                    clientObj.checkUpdate(true);
                    return;
                }
            }
            // The check is case-sensitive, so "Connected" becomes "Connected to server" and "Not
            // connected" stays as it is.
            if (popupTextString.endsWith("Connected")) {
                // Append " to server"
                popupTextString += " to server";
            }
            final String s = p.getToolTipText();
            if (s != null && !s.isEmpty()) {
                // Change popup text to HTML, add status text
                popupTextString = "<html>" + popupTextString + "<br>"
                        + s + "</html>";
            }

            // Built once and reused by every later click.
            if (popup == null) {
                popup = new ConnectionStatusPopup(getPopupFont());
            }

            popup.setText(popupTextString);
            popup.update(loginResult);
            popup.show();
        }
    }
}
