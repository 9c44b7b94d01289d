package com.fendalia.quakewatch.guiutil;

import com.fendalia.quakewatch.client.gui.QWClient;
import com.fendalia.quakewatch.util.QWUtils;
import com.fendalia.util.gui.IstiDialogPopup;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Dialog utilities.
 * 
 */
public class DialogUtils {

    /** The parent frame for the dialog; null for the program frame. */
    public static JFrame parentFrame;

    /** The Settings button tooltip text. */
    public static String SETTINGS_BUTTON_TOOLTIP_TEXT =
            "Click to configure the server settings";

    /**
     * Create the popup buttons.
     *
     * @param okButtonIndex     the OK button index; -1 for no OK button
     * @param settingsButtonIndex   the Settings button index; -1 for no
     *                              Settings button
     *
     * @return the buttons
     */
    public static JButton[] createButtons(int okButtonIndex, int settingsButtonIndex) {
        // The array length is the larger index plus one. For example, OK 0 and Settings 1 give 2
        // buttons. OK 2 with Settings -1 gives 3 slots, with 0 and 1 left null. Both -1 gives an
        // empty array.
        final int numButtons = Math.max(okButtonIndex, settingsButtonIndex) + 1;
        final JButton[] buttons = new JButton[numButtons];
        if (okButtonIndex != -1) {
            buttons[okButtonIndex] = createOkButton();
        }
        if (settingsButtonIndex != -1) {
            buttons[settingsButtonIndex] = createSettingsButton(null);
        }
        return buttons;
    }

    /**
     * Create a dialog popup.
     * <p>
     * If buttons are null then they will be created using
     * {@code createButtons(okButtonIndex, settingsButtonIndex)}. If there is
     * an OK button then the popup is set up with {@code setupDialogPopup()},
     * so the OK button closes the popup and the Settings button, if any,
     * shows the settings dialog.
     * 
     * @param msgObj
     *            the message object
     * @param titleStr
     *            the title string
     * @param buttons
     *            the buttons; if null buttons will be created using
     *            {@code createButtons()}
     * @param initValIdx
     *            the initial value index; -1 for no value
     * @param okButtonIndex
     *            the OK button index; -1 for no OK button
     * @param settingsButtonIndex
     *            the Settings button index; -1 for no Settings button
     * 
     * @return the dialog popup
     */
    public static IstiDialogPopup createDialogPopup(final Object msgObj,
            final String titleStr, JButton[] buttons,
            final int initValIdx, final int okButtonIndex,
            final int settingsButtonIndex) {
        JButton okButton = null;
        JButton settingsButton = null;

        if (buttons == null) {
            buttons = createButtons(okButtonIndex, settingsButtonIndex);
        }
        // Both indexes must lie inside buttons, including buttons passed in by the caller.
        if (settingsButtonIndex != -1) {
            settingsButton = buttons[settingsButtonIndex];
        }
        if (okButtonIndex != -1) {
            okButton = buttons[okButtonIndex];
        }

        // The static parentFrame, when set, overrides the program frame for every popup.
        JFrame frame = parentFrame;
        if (frame == null) {
            frame = QWClient.programFrameObj;
        }
        final IstiDialogPopup dialogPopup = new IstiDialogPopup(frame,
                null, msgObj, titleStr,
                JOptionPane.DEFAULT_OPTION, buttons, initValIdx, false,
                false, -99);
        // With no OK button, no listeners are added at all, so a Settings button does nothing.
        if (okButton != null) {
            setupDialogPopup(dialogPopup, okButton, settingsButton);
        }
        return dialogPopup;
    }

    /**
     * Create an OK button.
     * <p>
     * The button text is "OK". If you require different text then change the
     * button text and document the change in the caller.
     *
     * @return the OK button
     */
    public static JButton createOkButton() {
        return new JButton("OK");
    }

    /**
     * Create a Settings button.
     * <p>
     * The button text is "Settings".
     *
     * @param toolTipText   the button tooltip text; null for
     *                      {@code SETTINGS_BUTTON_TOOLTIP_TEXT}
     *
     * @return the Settings button
     */
    public static JButton createSettingsButton(String toolTipText) {
        // A null tooltip gives the shared default text.
        if (toolTipText == null) {
            toolTipText = SETTINGS_BUTTON_TOOLTIP_TEXT;
        }
        final JButton settingsButton = new JButton("Settings");
        settingsButton.setToolTipText(toolTipText);
        return settingsButton;
    }

    /**
     * Setup the specified dialog popup.
     * <p>
     * Adds a window listener to update the minimum size as a result of changes
     * to the text. Adds an action listener to close the dialog popup when the
     * OK button is clicked. Adds an action listener to the settings button to
     * show the settings dialog and close the dialog popup.
     * <p>
     * Both listeners must run on the event dispatch thread.
     *
     * @param dialogPopup   the dialog popup
     * @param okButton      the OK button, null for none
     * @param settingsButton    the settings button, null for none
     */
    public static void setupDialogPopup(final IstiDialogPopup dialogPopup,
            final JButton okButton, final JButton settingsButton) {
        /*
         * Register a window listener on the dialog popup to set the minimum
         * size from the preferred size when the dialog is opened.
         */
        dialogPopup.addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(final WindowEvent e) {
                // Uses the preferred size at open as the minimum size, so the dialog cannot be
                // shrunk below its content.
                final Dimension d = dialogPopup.getPreferredSize();
                if (d != null) {
                    dialogPopup.setMinimumSize(d);
                }
            }
        });

        if (okButton != null) {
            // Register an action listener to close the dialog popup
            okButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    dialogPopup.close();
                }
            });
        }
        if (settingsButton != null) {
            // Register an action listener to show the settings dialog and
            // close the dialog popup
            settingsButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    final QWClient clientObj = QWUtils.getClient();
                    // With no client, a Settings click does nothing and the popup stays open.
                    if (clientObj != null) {
                        clientObj.showClientConfigDialog("Config");
                        dialogPopup.close();
                    }
                }
            });
        }
    }
}
