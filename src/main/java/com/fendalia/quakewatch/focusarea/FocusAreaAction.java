package com.fendalia.quakewatch.focusarea;

/**
 * Focus Area Display actions.
 */
public enum FocusAreaAction {
	/** Reset the display to the default domain and range */
	RESET("ZOOM_RESET_BOTH", "Reset", "Reset the plot to the original zoom and location"),

	/** Save the plot into a PNG graphic */
	SAVE("SAVE_AS_PNG", "Save", "Save plot as PNG"),
	
	/** Zoom in */
	ZOOM_IN("ZOOM_IN_BOTH", "Zoom In", "Zoom in the plot on both axes"),

	/** Zoom out */
	ZOOM_OUT("ZOOM_OUT_BOTH", "Zoom Out", "Zoom out the plot on both axes");

	/** The action command */
	private final String actionCommand;

	/** The button text */
	private final String text;
	
	/** The button's tool-tip text */
	private final String toolTipText;

	/**
	 * Construct an entry.
	 * @param actionCommand The action command
	 * @param text The button text
	 * @param toolTipText The tool-tip text
	 */
	private FocusAreaAction(
			String actionCommand,
			String text,
			String toolTipText) {
		// The action command is what the chart panel receives when the button is pressed, so it
		// must be a command the chart panel handles; the text and tool tip are only shown to the
		// user.
		this.actionCommand = actionCommand;
		this.text = text;
		this.toolTipText = toolTipText;
	}
	
	/**
	 * Get the action command.
	 * @return The action command
	 * @see java.awt.event.ActionEvent
	 */
	public String getActionCommand() {
		return actionCommand;
	}
	
	/**
	 * Get the button text.
	 * @return The button text
	 */
	public String getText() {
		return text;
	}
	
	/**
	 * Get the button's tool-tip text.
	 * @return The tool tip text
	 */
	public String getToolTipText() {
		return toolTipText;
	}
}
