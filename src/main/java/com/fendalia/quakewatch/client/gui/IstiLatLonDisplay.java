package com.fendalia.quakewatch.client.gui;

import com.fendalia.quakewatch.common.QWConstants;
import com.fendalia.util.StringConstants;
import com.fendalia.util.gui.GuiUtilFns;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Mouse click/move latitude and longitude display object.
 */
public class IstiLatLonDisplay implements QWConstants, StringConstants
{
    /** The display object. */
    private final JLabel label;

    /**
     * Construct an IstiLatLonDisplay object.
     */
    public IstiLatLonDisplay()
    {
        // A single space rather than empty text keeps the label's height reserved in the layout
        // while nothing is shown.
        label = new JLabel(" ", SwingConstants.LEFT);
        // A fixed-width font keeps the formatted digits from shifting as the mouse moves.
        label.setFont(GuiUtilFns.createFont(
                "Monospaced", Font.PLAIN, 14));
    }

    /**
     * Get the component for the latitude and longitude display.
     *
     * @return the component for the latitude and longitude display
     */
    public Component getComponent()
    {
        return this.label;
    }

    /**
     * Clear the display.
     */
    public void clear()
    {
        this.label.setText(" ");
    }

    /**
     * Set the display to a given latitude and longitude.
     *
     * @param latVal the latitude to show
     * @param lonVal the longitude to show
     */
    public void update(double latVal, double lonVal)
    {
        // Widths 7 and 8 with three decimals fit the full ranges with sign. For example, -33.870
        // is 7 characters and -151.210 is 8.
        this.label.setText(String.format("Lat %7.3f,  Lon %8.3f\n", latVal, lonVal));
    }
}
