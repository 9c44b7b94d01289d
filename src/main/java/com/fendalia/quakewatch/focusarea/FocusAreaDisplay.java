package com.fendalia.quakewatch.focusarea;

import com.fendalia.quakewatch.client.gui.QWClient;
import com.fendalia.quakewatch.client.gui.QWEventJListManager;
import com.fendalia.quakewatch.common.QWConstants;
import com.fendalia.quakewatch.event.QWEvent;
import com.fendalia.quakewatch.util.QWUtils;
import com.fendalia.util.TimeConstants;
import com.fendalia.util.UtilFns;
import com.fendalia.util.gui.IstiDialogPopup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.urls.XYURLGenerator;
import org.jfree.data.Range;
import org.jfree.data.RangeType;
import org.jfree.data.time.DateRange;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;

/**
 * A display of the focus area.
 */
public class FocusAreaDisplay implements FocusAreaConst, QWConstants, TimeConstants {
	/** The calendar used for dates */
	private static final Calendar calendar;

	/** Date formatter for the date axis */
	private static final SimpleDateFormat dateFormat;
	
	/** The domain limit for the plot */
	private static final double DOMAIN_LIMIT = 6.048E08; // One week in milliseconds
	
	/** Focus Area Help title */
	private static final String FOCUS_AREA_HELP_TITLE = "Focus Area Help";
	
	/** Flag that determines if the dialog must be closed before resuming operations */
	private static final boolean MODAL_FLAG = true;
	
	/** Flag to enable the mouse wheel */
	private static final boolean MOUSE_WHEEL_ENABLED = true;
	
	/** Flag that determines if the chart will be shown */
	private static boolean SHOW_CHART_FLAG = true;

	/** Time axis label */
	private static final String TIME_AXIS_LABEL = "Date";
	
	/** Value axis label */
	private static final String VALUE_AXIS_LABEL = "Magnitude";

	static {
		// The calendar belongs to the shared date format. Its time zone therefore governs both the
		// axis labels and the conversion of event times to plot points, and setTimeZone changes it
		// for every later display.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		// Get the calendar that will be used for dates
		calendar = dateFormat.getCalendar();
		calendar.setTimeZone(QWConstants.DEFAULT_TIMEZONE);
	}

	/**
	 * Add the buttons to the panel.
	 * @param chartPanel The chart panel needing the callback
	 * @param buttonPanel The panel to add to
	 * @param focusAreaActions The actions to add
	 */
	private static void addButton(ChartPanel chartPanel, JPanel buttonPanel,
			FocusAreaAction... focusAreaActions) {
		for (FocusAreaAction focusAreaAction : focusAreaActions) {
			JButton button = new JButton(focusAreaAction.getText());
			button.setToolTipText(focusAreaAction.getToolTipText());
			button.setActionCommand(focusAreaAction.getActionCommand());
			// The chart panel is the listener, so each button's action command selects a built-in
			// chart panel operation.
			button.addActionListener(chartPanel);
			buttonPanel.add(button);
		}
	}

	/**
	 * Get the data range for the dataset.
	 * @param dataset The dataset
	 * @return The data range
	 */
	private static DateRange getDataRange(TimeSeriesCollection dataset) {
		// Pads the data span by one week (7 × 24 × 3600 × 1000 = 6.048E8 ms) on each side. Events
		// spanning one day at time t give a range from t − 6.048E8 to t + 8.64E7 + 6.048E8. The
		// dataset must hold at least one event, since an empty dataset has no bounds.
		Range rangeBounds = dataset.getDomainBounds(true);
		double lower = rangeBounds.getLowerBound();
		double upper = rangeBounds.getUpperBound();
		return new DateRange(lower - DOMAIN_LIMIT, upper + DOMAIN_LIMIT);
	}
	
	/**
	 * Set the label font to the default font.
	 * @param axis The axis to update
	 */
	private static void setLabelFont(ValueAxis axis) {
		Font font = axis.getTickLabelFont();
		// Fonts are replaced only while they are still the library defaults, so fonts set
		// elsewhere are kept.
		if (ValueAxis.DEFAULT_TICK_LABEL_FONT.equals(font)) {
			axis.setTickLabelFont(QWClient.getDefaultFont(font.isBold()));
		}
		font = axis.getLabelFont();
		if (ValueAxis.DEFAULT_AXIS_LABEL_FONT.equals(font)) {
			axis.setLabelFont(QWClient.getDefaultFont(font.isBold()));
		}
	}
	
	/**
	 * Set the time zone.
	 * @param value The new value for the time zone
	 */
	public static void setTimeZone(TimeZone value) {
		if (!calendar.getTimeZone().equals(value)) {
			calendar.setTimeZone(value);
		}
	}
	
	/**
	 * Show the events in a chart or if that fails, a list.  If the user clicks
	 * on an event, then it is selected.
	 * @param parent The parent component or null
	 * @param events The list of events in ascending time order
	 */
	public static void show(Component parent, List<QWEvent> events) {
		// Any failure while building the chart falls back to the plain text list.
		if (FocusAreaDisplay.SHOW_CHART_FLAG) {
			try {
				new FocusAreaDisplay(events, parent).show();
				return;
			} catch (Throwable t) {
				// An exception is not critical - fall back to the list
				t.printStackTrace();
			}
		}
		showPoints(parent, events);
	}
	
	/**
	 * Show the help.
	 * @param parentComp The parent component
	 */
	public static void showHelp(Component parentComp) {
		String dragText = " mouse button to pan the plot.";
		String pressText = "Click and hold the ";
		StringBuilder sb = new StringBuilder(512);
		sb.append("<html>");
		sb.append("<h4>Interactions</h4>");
		sb.append("<ul>");
		sb.append("<li>");
		sb.append("Hover the mouse over an event to see the date, time, and magnitude.");
		sb.append("</li>");
		sb.append("<li>");
		sb.append("Click the left mouse button on an event to select it.");
		sb.append("</li>");
		sb.append("<li>");
		sb.append(pressText);
		if (UtilFns.isMac()) {
			sb.append("alt key and left");
		} else {
			sb.append("control key and left");
		}
		sb.append(dragText);
		sb.append("</li>");
		if (UtilFns.isMac()) {
			sb.append("<li>");
			sb.append(pressText).append("middle").append(dragText);
			sb.append("</li>");
		}
		sb.append("<li>");
		sb.append(pressText).append("left mouse button to highlight and select a zoom area.");
		sb.append("</li>");
		sb.append("<li>");
		sb.append("Use the mouse scroll wheel to zoom the plot.");
		sb.append("</li>");
		sb.append("</ul>");
		sb.append("</html>");
		JLabel msgObj = new JLabel(sb.toString());
		sb.setLength(0);
		IstiDialogPopup popupObj = new IstiDialogPopup(parentComp, msgObj, FocusAreaDisplay.FOCUS_AREA_HELP_TITLE,
				JOptionPane.DEFAULT_OPTION, MODAL_FLAG, JOptionPane.DEFAULT_OPTION);
		popupObj.show();
	}

	/**
	 * Show the events in a list within a message.
	 * @param parent The parent component or null
	 * @param events The list of events in ascending time order
	 */
	private static void showPoints(Component parent, List<QWEvent> events) {
		StringBuilder sb = new StringBuilder(4096);
		for (int index = 0; index < events.size(); ++index) {
			QWEvent event = events.get(index);
			// The newline goes only between entries, so there is no trailing newline. An empty
			// list gives an empty message.
			if (sb.length() != 0) {
				sb.append("\n");
			}
			sb.append(event.getDateTimeString());
			sb.append(SPACES_TEXT);
			sb.append(event.getMagnitudeValueString());
		}
		String s = sb.toString();

		QWClient.popupMessage(s, FocusAreaDisplay.TITLE_TEXT, JOptionPane.PLAIN_MESSAGE, true);
	}
	
	/** The dialog */
	private final IstiDialogPopup dialogObj;
	
	/**
	 * Create the display of the focus area.
	 * @param events The events to show in ascending time order
	 * @param parent The parent component or null
	 */
	private FocusAreaDisplay(final List<QWEvent> events, Component parent) {
		// Create dataset
		TimeSeries t = new TimeSeries("Focus Area");
		TimeSeriesCollection dataset = new TimeSeriesCollection();
		for (int index = 0; index < events.size(); ++index) {
			QWEvent event = events.get(index);
			// Each event becomes one point at its time in milliseconds. The series keeps points
			// ordered by time, so item index equals list index only because events arrive in
			// ascending time order; the tool tip, URL and renderer depend on this. Two events in
			// the same millisecond make the series throw, which sends show() to the list fallback.
			t.add(new Millisecond(new Date(event.getDateTime().toEpochMilli()), calendar), event.getMagnitude());
		}
		dataset.addSeries(t);

		// Determine the data range.
		final DateRange domainBounds = getDataRange(dataset);
		
		// Create axes
		String title = null;
		DateAxis domainAxis = new DateAxis("Date", QWConstants.DEFAULT_TIMEZONE, Locale.getDefault()) {
			private static final long serialVersionUID = 1L;

			@Override
			public void setRange(Range range, boolean turnOffAutoRange, boolean notify) {
				// Auto range is always applied. A zoom or pan is applied only when the whole new
				// range lies within the padded data bounds. Other ranges are ignored and the axis
				// stays as it was.
				if (!turnOffAutoRange || (range.getLowerBound() >= domainBounds.getLowerBound() && range.getUpperBound() < domainBounds.getUpperBound())) {
					super.setRange(range, turnOffAutoRange, notify);
				}
			}
		};
		domainAxis.setDateFormatOverride(dateFormat);
		domainAxis.setLowerMargin(0.02); // Reduce margins allowing more space
		domainAxis.setUpperMargin(0.02); // for plotting data

		NumberAxis rangeAxis = new NumberAxis("Magnitude") {
			private static final long serialVersionUID = 1L;

			@Override
			public void setRange(Range range, boolean turnOffAutoRange, boolean notify) {
				// The magnitude axis accepts only ranges within [0, 10). Other ranges are ignored.
				if (range.getLowerBound() >= 0.0 && range.getUpperBound() < 10.0) {
					super.setRange(range, turnOffAutoRange, notify);
				}
			}
		};
		rangeAxis.setRangeType(RangeType.POSITIVE);
		rangeAxis.setAutoRangeIncludesZero(false);
		
		// Tool tips and URL generator
		XYToolTipGenerator toolTipGenerator = new XYToolTipGenerator() {
			@Override
			public String generateToolTip(XYDataset dataset, int series, int item) {
				return events.get(item).toString();
			}
		};
		XYURLGenerator urlGenerator = new XYURLGenerator() {
			@Override
			public String generateURL(XYDataset dataset, int series, int item) {
				// The URL text carries the event ID key; chartMouseClicked reads it back to select
				// the event.
				return events.get(item).getEventIDKey();
			}
		};

		// Create renderer
		XYLineAndShapeRenderer renderer = new FocusAreaRenderer(events);

		renderer.setDefaultLinesVisible(false);
		renderer.setSeriesFillPaint(0, Color.blue);
		renderer.setSeriesOutlinePaint(0, Color.black);
		renderer.setUseOutlinePaint(true);

		// Allow filled shapes
		renderer.setSeriesShapesFilled(0, true);

		// Visible shapes
		renderer.setSeriesShapesVisible(0, true);

		renderer.setSeriesToolTipGenerator(0, toolTipGenerator);
		renderer.setURLGenerator(urlGenerator);

		// Use the client's default font for the axis labels
		setLabelFont(domainAxis);
		setLabelFont(rangeAxis);

		XYPlot plot = new XYPlot(dataset, domainAxis, rangeAxis, renderer);
		plot.setDomainPannable(true);
		plot.setRangePannable(true);
		// The chart panel below turns off its popup menu items, since the button row supplies
		// reset, save and zoom. Tool tips stay on so hovering shows each event.
		JFreeChart timeSeriesChart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, false);

		// Create the chart panel
		final ChartPanel chartPanel = new ChartPanel(timeSeriesChart, 1024, 768, 300, 200, 2048, 1536, true, false, false, false, false, false, true);
		chartPanel.setMouseWheelEnabled(MOUSE_WHEEL_ENABLED);

		// Create main panel
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(chartPanel, BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel();
		{
			JButton button = new JButton("Help");
			button.setToolTipText("Show the " + FocusAreaDisplay.FOCUS_AREA_HELP_TITLE);
			buttonPanel.add(button);
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					showHelp(chartPanel);
				}
			});
		}
		addButton(chartPanel, buttonPanel, FocusAreaAction.values());
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);

		// Create dialog
		dialogObj = new IstiDialogPopup(parent, mainPanel, TITLE_TEXT, JOptionPane.DEFAULT_OPTION,
				MODAL_FLAG, -99);
		{
			JButton button = new JButton("Close");
			button.setToolTipText("Close the " + TITLE_TEXT);
			buttonPanel.add(button);
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Only hides the dialog; the Help and Close buttons live in the same button
					// row as the chart actions.
					dialogObj.setVisible(false);
				}
			});
		}


		// Locate the event
		QWClient clientObj = QWUtils.getClient();
		if (clientObj != null) {
			final QWEventJListManager eventListManagerObj = clientObj.getEventListManagerObj();
			chartPanel.addChartMouseListener(new ChartMouseListener() {
				@Override
				public void chartMouseClicked(ChartMouseEvent event) {
					String eventId = null;
					ChartEntity entity = event.getEntity();
					// Clicks on empty plot area have no entity or URL and change nothing. A hit
					// selects the event in the client list and consumes the mouse event.
					if (entity != null) {
						eventId = entity.getURLText();
						if (eventId != null) {
							eventListManagerObj.selectEventId(eventId);
				        	event.getTrigger().consume();
						}
					}
				}

				@Override
				public void chartMouseMoved(ChartMouseEvent event) {
					
				}
			});
		}

		// Set minimum size
		Dimension size = dialogObj.getPreferredSize();
		if (size != null) {
			dialogObj.setMinimumSize(size);
		}
	}
	
	/**
	 * Show the dialog.
	 */
	public void show() {
		// The dialog is modal, so this call does not return until the user closes the dialog.
		dialogObj.showAndWait();
	}
}
