package com.fendalia.quakewatch.guiutil;

import com.fendalia.quakewatch.client.gui.QWClient;
import com.fendalia.quakewatch.login.QWLoginConst;
import com.fendalia.util.gui.IstiDialogPopup;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * The connection status popup.
 * <p>
 * The popup displays the connection status text and the login status text.
 * <p>
 * An instance of this class is not interactive. Instead it presents
 * information to the user.
 * 
 */
public class ConnectionStatusPopup implements AutoCloseable, QWLoginConst {

    /** The dialog popup. */
    private final IstiDialogPopup dialogPopup;

    /** The login status component. */
    private final JEditorPane loginStatusComponent;

    /** The text component. */
    private final JEditorPane textComponent = new JEditorPane();

    /** The title. */
    private static final String TITLE = "Connection Status";

    /**
     * The constructor.
     * 
     * @param font
     *            the font
     */
    public ConnectionStatusPopup(final Font font) {
        textComponent.setBackground(null); // allow the component to be
                                           // transparent
        textComponent.setEditable(false);
        // HTML content type, so the "<html>...<br>..." text from the display renders as two lines.
        textComponent.setContentType("text/html");

        loginStatusComponent = new JEditorPane();
        loginStatusComponent.setBackground(null); // allow the component to be
                                                  // transparent
        loginStatusComponent.setEditable(false);
        loginStatusComponent.setContentType("text/html");

        // A null font keeps the component default.
        if (font != null) {
            textComponent.setFont(font);
            loginStatusComponent.setFont(font);
        }

        final GridBagConstraints gc = new GridBagConstraints();
        final JPanel panel = new JPanel(new GridBagLayout());
        // Both panes stretch to fill the panel and are stacked, status on row 0 and login on row
        // 1.
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0;
        gc.weighty = 1;
        gc.gridy = 0;

        Border border = BorderFactory.createTitledBorder(null, TITLE,
                TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION);
        textComponent.setBorder(border);
        panel.add(textComponent, gc);
        gc.gridy++;
        border = BorderFactory.createTitledBorder(null, "Login Status",
                TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION);
        loginStatusComponent.setBorder(border);
        panel.add(loginStatusComponent, gc);

        // Null buttons with OK at 0 and Settings at 1 make createDialogPopup build both and wire
        // their close and settings actions. Initial value index 0 selects OK.
        dialogPopup = DialogUtils.createDialogPopup(panel, TITLE, null,
                0, 0, 1);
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
     * Set the connection status text.
     * 
     * @param text
     *            the connection status text
     */
    public void setText(final String text) {
        textComponent.setText(text);
    }

    /**
     * Show the popup.
     */
    public void show() {
        // Packed before showing so the size fits the current text. The location is set after show.
        dialogPopup.pack();
        dialogPopup.show();
        dialogPopup.setLocationRelativeTo(QWClient.programFrameObj);
    }

    /**
     * Set the login status text.
     * 
     * @param text
     *            the login status text
     */
    public void update(final String text) {
        loginStatusComponent.setText(text);
    }
}
