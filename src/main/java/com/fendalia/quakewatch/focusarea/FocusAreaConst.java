package com.fendalia.quakewatch.focusarea;

/**
 * This interface is intended to be implemented by any mixin
 * classes that need constants associated with
 * "Focus Area" support.
 *
 */
public interface FocusAreaConst {

	/** Cancel button text */
	public static final String CANCEL_TEXT = "Cancel";
	
	/** Circle button text */
	public static final String CIRCLE_TEXT = "Circle";

	/** Polygon button text */
	public static final String POLYGON_TEXT = "Polygon";

	/** Spaces */
	public static final String SPACES_TEXT = "  ";
	
	/** Text Area coordinate separator text */
	public static final String TEXT_AREA_COORD_SEP_TEXT = "\n";

	/** Title text for the "Focus Area" dialog */
	public static final String TITLE_TEXT = "Focus Area";
}
