/*
 * Colors and sizes the items of a JFreeChart XY line-and-shape renderer by the event at each
 * item's column index. Paint follows the event's age, and the shape is the inherited one resized
 * by the event's magnitude. Columns past the end of the event list keep the inherited paint and
 * shape.
 */
package com.fendalia.quakewatch.focusarea;

import com.fendalia.quakewatch.client.gui.QWClient;
import com.fendalia.quakewatch.client.gui.QWEarthquakeLayer;
import com.fendalia.quakewatch.event.QWEvent;
import com.fendalia.quakewatch.util.QWUtils;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.RectangularShape;
import java.util.List;

import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;

/**
 * Customized renderer that get custom painter for the QWEvent at the item
 * index
 * 
 */
public class FocusAreaRenderer extends XYLineAndShapeRenderer
{
    private static final long serialVersionUID = 1;
    private final List<QWEvent> events;
    /** Gets the age color for an event.
     * @param eventObj Event object.
     * @param timeVal the current time (in milliseconds).
     * @return The so derived Color value.
     */
    private static Color getEventColor(QWEvent eventObj,long timeVal)
    {
        final long time = eventObj.getTime();
        // A time of 0 counts as 65535 hours old, so the oldest configured color applies; otherwise
        // whole hours are truncated, e.g. 30.5 hours gives 30.
        final int ageInHours = (time != 0) ? (int)((timeVal-time) / (60L*60L*1000L)) : 65535;
        // A negative age, from a time after timeVal, is treated as day 0; 30 hours gives day 1.
        final int ageInDays = (ageInHours >= 0) ? (ageInHours/24) : 0; //If age is invalid use newest.

        final QWClient clientObj = QWUtils.getClient();
        final int ageColorArrLen = clientObj.cfgObj.colorConfig.eventAgeColorProps.length;
        // Ages beyond the array clamp to its last entry: with 5 colors, day 9 uses index 4.
        final int ageColorIndex = (ageInDays < ageColorArrLen ) ?
                ageInDays : (ageColorArrLen-1);
        Color newAgeColor,colorObj;
        // Events aged 1 to 23 hours use the hour color only when its alpha is above zero;
        // otherwise they fall back to the per-day color.
        if(ageInDays == 0 && ageInHours >= 1 &&  //age 1 hour to 24 hours
                ((colorObj=clientObj.cfgObj.colorConfig.eventAgeHourColorProp.
                    colorValue()).getAlpha() > 0))
            newAgeColor = colorObj;
        else newAgeColor = clientObj.cfgObj.colorConfig.eventAgeColorProps[
                        ageColorIndex].colorValue();

        return(newAgeColor);
    }
    public FocusAreaRenderer(List<QWEvent> events)
    {
        this.events = events;
    }
    
    @Override
    public Paint getItemPaint(int row, int column) {
        if (column < events.size())
        {
            // The row is ignored, so every series colors column n by events.get(n).
            return (getEventColor(events.get(column),System.currentTimeMillis()));
        }
        return (super.getItemPaint(row, column));
    }

    @Override
    public Shape getItemShape(int row, int column) {
        Shape shape = super.getItemShape(row, column);
        
        if (column < events.size() && shape instanceof RectangularShape)
        {
            RectangularShape rshape = (RectangularShape)shape;
            
            int size = QWEarthquakeLayer.getSymbolSize(events.get(column).getMagnitude());
            // The frame is centered on the origin: a size of 10 spans -5 to 5 on each axis.
            rshape.setFrame(-size / 2.0, -size / 2.0, size, size);
        }
        return shape;
    }
}
