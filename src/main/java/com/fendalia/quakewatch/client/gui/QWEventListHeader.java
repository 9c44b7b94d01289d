package com.fendalia.quakewatch.client.gui;

import com.fendalia.util.gui.GuiUtilFns;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Class QWEventListHeader provides the earthquake list header panel.
 *
 */
public class QWEventListHeader extends JPanel  {

	/**
	 * Class ArrowIcon provides an arrow icon for the sort direction
	 *
	 */
	private static class ArrowIcon implements Icon {
		/**
		 * Number of arrow points
		 */
		private final static int  nPoints = 3;

		private final Color colorObj;
		private final int size;
		private final int[] xPoints;
		private final int[] yPoints;

		/**
		 * Creator
		 *
		 * @param dir
		 *            the direction
		 * @param size
		 *            the size
		 * @param  arrowColor
		 *            color of arrow
		 */
		public ArrowIcon(boolean dir, int size, Color arrowColor) {
			int dy, j, len;
			int second;

			this.size = size;

			this.colorObj = arrowColor;

			// With size 12: second is 6, len is 3 and j is 3. Then xPoints is {3,6,9}. dir true
			// gives yPoints {3,9,3} (apex pointing down); dir false gives {9,3,9} (apex pointing
			// up).
			second = size / 2;
			len = size / 4;
			j = second - len;

			if (dir) {
				dy = -j;
			}
			else {
				dy = j;
			}

			this.xPoints = new int[] {len, second, size - len};

			this.yPoints = new int[] {second + dy, second - dy, second + dy};
		}

		@Override
		public int getIconHeight() {
			return size;
		}

		@Override
		public int getIconWidth() {
			return size;
		}

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			g.setColor(colorObj);
			// The translation is undone after filling, so the shared Graphics is not left offset
			// for the rest of the painting.
			g.translate(x, y);
			g.fillPolygon(xPoints, yPoints, nPoints);
			g.translate(-x, -y);
		}
	}

	private class HeaderLabel extends JLabel {
		private static final long serialVersionUID = 1L;

		public final int index;

		public HeaderLabel(int x) {
			Dimension size;

			index = x;

			// A null name (column 0) gives a disabled label with no text. It still gets its
			// tooltip, icon and fixed width.
			if (labelNames[x] != null) {
				setText(labelNames[x]);
				setEnabled(true);
			}
			else {
				setEnabled(false);
			}

			setToolTipText(labelToolTips[x]);

			setupIcon(this, x);

			setIconTextGap(1);

			addMouseListener(mouseHandler);

			setFont(headerFontObj);
			setHorizontalAlignment(SwingConstants.CENTER);

			size = getPreferredSize();
			// Width comes from the sizing font and sizing string, the same ones the list uses.
			// Height keeps the label's preferred height.
			size.width = GuiUtilFns.getStringWidth(sizingFontObj, widthStrings[x]);

			// Setting max, min and preferred to the same size pins the width under BoxLayout.
			setMaximumSize(size);
			setMinimumSize(size);
			setPreferredSize(size);
		}
	}

	/**
	 * Handles clicks on the header labels
	 *
	 */
	private class MouseHandler extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent e) {
			Object source;
			HeaderLabel l;

			if ((source = e.getSource()) instanceof HeaderLabel) {
				l = (HeaderLabel) source;

				// Clicking the current sort column toggles its direction. Clicking another column
				// switches to it and uses that column's remembered direction.
				if (l.index == selSortIndex) {
					sortDirFlags[l.index] = !sortDirFlags[l.index];
				}
				else {
					int prevSelSortIndex = selSortIndex;
					selSortIndex = l.index;
					// The previously active column's arrow is redrawn as transparent.
					setupIcon(prevSelSortIndex);
				}

				setupIcon(l, l.index);

				boolean dirFlag = sortDirFlags[selSortIndex];
				eventListManager.setSort(dirFlag, selSortIndex);
			}
		}
	}

	private static final long serialVersionUID = 1L;

	private final QWEventJListManager eventListManager;
	private final Font headerFontObj;
	/**
	 * Quake list header labels
	 */
	private final HeaderLabel[] headerLabelsArray;
	/**
	 * Quake list header label names
	 */
	private final String[] labelNames;
	/**
	 * Quake list header label tool tips
	 */
	private final String[] labelToolTips;
	/**
	 * Mouse event handler object
	 */
	private final MouseHandler mouseHandler = new MouseHandler();
	
	

	/**
	 * Number of labels
	 */
	private final int numLabelNames;
	/**
	 * Selected sort index
	 */
	private int selSortIndex;
	private final Font sizingFontObj;
	/**
	 * Quake list header sort directions
	 */
	private final boolean[] sortDirFlags;
	/**
	 * Quake list header width/column character-value lengths
	 */
	private final String[] widthStrings;

	/**
	 * Create the earthquake list header object.
	 *
	 * @param eventListManager
	 *            the eventListManager
	 * @param sortDir
	 *            true ascending; false descending
	 * @param sortOrder
	 *            the sort index
	 * @param sizingFont
	 *            Font used for calculation of width for labels and for sizing the columns in the list
	 * @param headerFont
	 *            the font to use for the header
	 * @param labelNames
	 *            the names strings
	 * @param labelToolTips
	 *            the tool tip strings
	 * @param widthStrings
	 *            the strings used to determine width for the colums
	 */
	public QWEventListHeader(QWEventJListManager eventListManager, boolean sortDir, int sortOrder, Font sizingFont,
			Font headerFont, String[] labelNames, String[] labelToolTips, String[] widthStrings) {
		this.eventListManager = eventListManager;
		this.sizingFontObj = sizingFont;
		this.headerFontObj = headerFont;

		this.labelNames = labelNames;
		this.labelToolTips = labelToolTips;

		this.widthStrings = widthStrings;

		// labelNames sets the column count. labelToolTips and widthStrings must be at least this
		// long.
		numLabelNames = labelNames.length;

		sortDirFlags = new boolean[numLabelNames];

		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		// sortOrder should be a valid label index. Otherwise no column is marked as active.
		selSortIndex = sortOrder;

		headerLabelsArray = new HeaderLabel[numLabelNames];
		for (int i = 0; i < numLabelNames; i++) {
			if (i == selSortIndex) {
				sortDirFlags[i] = sortDir;
			}
			else {
				// Columns that are not active start ascending, which is what their first click
				// uses.
				sortDirFlags[i] = true;
			}

			this.add((headerLabelsArray[i] = new HeaderLabel(i)));
		}
	}

	/**
	 * Refresh the icon for the label at position <code>x</code>
	 *
	 * @param x
	 *            the position to update
	 */
	private void setupIcon(int x) {
		Component comp;

		// Relies on label i being child i. That holds only because the constructor adds the labels
		// in order and nothing else is added.
		comp = this.getComponent(x);

		if (comp instanceof JLabel) {
			setupIcon((JLabel) comp, x);
		}
	}

	/**
	 * Refresh the icon for the label at position <code>x</code>
	 *
	 * @param l
	 *            the compont to work with
	 * @param x
	 *            the position to update
	 */
	private void setupIcon(JLabel l, int x) {
		Color sortColor;
		ArrowIcon arrowIcon;

		l.setHorizontalTextPosition(SwingConstants.LEFT);

		if (x == selSortIndex) {
			sortColor = Color.gray;
		}
		else {
			// A fully transparent arrow keeps the icon's space, so the text does not shift when
			// the sort column changes.
			sortColor = new Color(0, 0, 0, 0);
		}
		// The arrow size follows the label font size. The flag is negated, so ascending draws an
		// upward apex.
		arrowIcon = new ArrowIcon(!sortDirFlags[x], l.getFont().getSize(), sortColor);

		l.setIcon(arrowIcon);
	}

	/**
	 * Update the text displayed in the specified column-header.
	 *
	 * @param item
	 *            the item to update
	 * @param text
	 *            the text to show in the header column
	 * @param toolTip
	 *            the tool tip to show
	 */
	public void updateHeaderText(int item, String text, String toolTip) {
		HeaderLabel labelObj;

		// Column 0 and out-of-range items are ignored.
		if (item > 0 && item < numLabelNames && (labelObj = headerLabelsArray[item]) != null) {
			labelObj.setText(text);
			labelObj.setToolTipText(toolTip);
		}
	}
}
