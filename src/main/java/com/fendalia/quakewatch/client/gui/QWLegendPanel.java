package com.fendalia.quakewatch.client.gui;

import com.fendalia.quakewatch.client.utils.ClientColorConfig;
import com.fendalia.util.DataChangedListener;
import com.fendalia.util.gui.GuiUtilFns;
import com.fendalia.util.gui.SymbolJLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/**
 * Class QWLegendPanel displays a legend panel to help the user identify
 * earthquake magnitudes and ages.
 */
public class QWLegendPanel extends JPanel
{
    /** The magnitude column index. */
  private final static int MAG_COL_INDEX = 0;
    /** The age column index. */
  private final static int AGE_COL_INDEX = 1;
    /** The column names to use for the table. */
  private final static String[] columnNames =
            {"Magnitude", "Age"};
    /** The symbol for 'greater than or equal to'. */
  private final static char GREATER_THAN_OR_EQUAL_TO = '\u2265';
    /** The SymbolJLabel object for the blank spacer label. */
  private final static SymbolJLabel blankLabelObj =
                                     new SymbolJLabel("",null,false);
  /**
   * Magnitude label text is this string plus the row number, e.g. row 3 shows "  ≥  3".
   */
  private static final String magBetweenTextStr = "  "+
                                        GREATER_THAN_OR_EQUAL_TO+"  ";
  /**
   * Prefix for age texts, giving e.g. "≥ 1 hour" or "≥ 7 days".
   */
  private static final String ageBetweenTextStr = GREATER_THAN_OR_EQUAL_TO+" ";
  private static final String ageLabelSpacerStr = "           ";
  /**
   * A negative offset moves the age symbol left, into the room the spacer string leaves.
   */
  private static final int AGE_SYMBOL_XOFFS = -10;
  private static final String ageLabelPanelToolTipTextStart =
                                                      "Color when event is ";
  private static final String magnitudeLabelPanelToolTipTextStart =
                                                      "Size when event is ";

  private static final long serialVersionUID = 1L;

  private QWEarthquakeLayer eqLayerObj = null;
  private ClientColorConfig clientColorConfigObj = null;
      /** The number of event age/color day entries to display. */
  private int numEventAgeDayColors;
  private SymbolJLabel ageHourLabelObj = null;
      /** The SymbolJLabel object array for event age/color by day. */
  private SymbolJLabel ageDayLabelArr[] = null;
  private final String lastHourLabelTextStr = "last hour";
  private final String lastHourLabelTooltip = "Color when event is within the last hour";
  private final String lastDayLabelTextStr = "last day";
  private final String lastDayLabelTooltip = "Color when event is within the last day";
  private final String lastWeekLabelTextStr = "last week";
  private final String lastWeekLabelTooltip = "Color when event is within the last week";
      /** The JTable for the legend display. */
  private JTable tableObj = null;
      /** The two-dimensional array of SymbolJLabel objects for display. */
  private SymbolJLabel labelsArr[][] = null;
      /** The maximum number of rows to display. */
  private int maxNumberOfRows;
    /** Flag set true first time colors status displayed. */
  private boolean firstUpdateFlag = true;
    /** The number of magnitude entries to display. */
  private int numberOfDispMags;
    /** The current number of rows to display. */
  private int numberOfDispRows;
    /** Flag set true when update-colors running. */
  private boolean updatingColorsFlag = false;

  /**
   * Inner class LegendTableCellRenderer is called by the JTable
   * object to get the data (label) to display at each cell location.
   */
  class LegendTableCellRenderer extends DefaultTableCellRenderer
  {
    private static final long serialVersionUID = 1L;
    /**
     * Gets a reference to the desired table cell data.
     * @param table the JTable object.
     * @param value the cell data value.
     * @param isSelected true if the cell is selected.
     * @param hasFocus true if the cell has the focus.
     * @param row the row location for the cell.
     * @param column the column location for the cell.
     * @return a reference to the desired table cell data.
     */
    public Component getTableCellRendererComponent(
          JTable table,Object value,boolean isSelected,
                                         boolean hasFocus,int row,int column)
    {
      // Returns the stored label itself rather than configuring this renderer. The static blank
      // label is shared by many cells and by every panel instance.
      Component component = labelsArr[row][column];
      return component;
    }
  }

  /**
   * Inner class LegendTableModel defines the content of the JTable
   * object.
   */
  class LegendTableModel extends AbstractTableModel
  {
    private static final long serialVersionUID = 1L;
    /**
     * Returns the most specific superclass for all the cell values in
     * the specified column.
     * @param columnIndex the column location for the data.
     * @return the required Class.
     */
    public Class getColumnClass(int columnIndex)
    {
      // All cells hold SymbolJLabel objects, so the class of row 0 stands for both columns. The
      // single renderer registered for that class then covers the whole table. This needs
      // labelsArr[0] filled before the table asks.
      return (Class)(labelsArr[0][columnIndex].getClass());
    }

    /**
     * Gets the number of columns in the model.
     * @return the number of columns in the model.
     */
    public int getColumnCount()
    {
      return columnNames.length;
    }

    /**
     * Returns the name of the column at "columnIndex".
     * @param columnIndex the column location for the data.
     * @return the column name to display.
     */
    public String getColumnName(int columnIndex)
    {
      return columnNames[columnIndex];
    }

    /**
     * Gets the number of rows in the model.
     * @return the number of rows in the model.
     */
    public int getRowCount()
    {
      // Changed by doUpdateColors. It must stay at or below maxNumberOfRows, the row count of
      // labelsArr.
      return numberOfDispRows;
    }

    /**
     * Gets a reference to the data at "rowIndex", "columnIndex".
     * @param rowIndex the row location for the data.
     * @param columnIndex the column location for the data.
     * @return a reference to the data at "rowIndex", "columnIndex".
     */
    public Object getValueAt(int rowIndex,int columnIndex)
    {
      return labelsArr[rowIndex][columnIndex];
    }
  }

  /**
   * Creates a new QWLegendPanel object.
   * @param clientObj the QW client object.
   */
  public QWLegendPanel(QWClient clientObj)
  {
    // If any of these is missing, nothing is built and the table and label fields stay null.
    if(clientObj != null && clientObj.cfgObj != null &&
                 (clientColorConfigObj=clientObj.cfgObj.colorConfig) != null
                            && (eqLayerObj=clientObj.getEarthquakeLayer()) != null)
    {   //client color config and earthquake layer available
          //create table model
      final LegendTableModel tableModel = new LegendTableModel();
          //create table
      tableObj = new JTable(tableModel);
      // One table row per age color. One extra row allows for the hour label inserted in the
      // per-day layout. For example, 8 colors give 8 rows and a maximum of 9.
      numEventAgeDayColors = clientColorConfigObj.eventAgeColorProps.length;
      numberOfDispRows = numEventAgeDayColors;
      maxNumberOfRows = numEventAgeDayColors + 1;
          //get number of magnitude rows to display
      int magEntries;
      // Magnitude rows are capped at maxNumberOfRows. With 8 colors (max 9), a maximum symbol
      // magnitude of 6 gives 6 rows and 12 gives 9.
      numberOfDispMags = ((magEntries=clientObj.cfgObj.
                              maxSymbolMagnitudeProp.intValue()) <=
                                                  maxNumberOfRows)?
                                               magEntries:maxNumberOfRows;
          //create array for labels
      labelsArr = new SymbolJLabel[maxNumberOfRows][columnNames.length];
          //create array for event age day label(s)
      ageDayLabelArr = new SymbolJLabel[numEventAgeDayColors];

          //create magnitude labels
      int rowNum=0;
      // Row i shows magnitude i, starting at 0.
      for(;rowNum<numberOfDispMags;++rowNum)
      {     //for each row to use for magnitude
            //create label
        final SymbolJLabel labelObj = new SymbolJLabel(magBetweenTextStr+rowNum,
                                                          Color.black,true);
            //setup symbol information
        labelObj.setOutlineColorObj(Color.black);
        labelObj.setSymbolObject(1);
        labelObj.setBackground(null);
        labelObj.setForeground(null);
        labelObj.setHorizontalAlignment(SwingConstants.CENTER);
            //setup tooltip info
        labelObj.setToolTipText(
                          magnitudeLabelPanelToolTipTextStart+"magnitude "+rowNum);
            //store label ref. in array
        labelsArr[rowNum][MAG_COL_INDEX] = labelObj;
      }
          //store blank-label objects in row/column positions at bottom left
      for(;rowNum<maxNumberOfRows;)
        labelsArr[rowNum++][MAG_COL_INDEX] = blankLabelObj;

          //create event age day-color labels
      for(int dayColorIdx=0; dayColorIdx<numEventAgeDayColors; ++dayColorIdx)
      {     //for each event age day-color
            //create label (text will be set once number of days is known)
      final SymbolJLabel labelObj = new SymbolJLabel("",Color.black,true);
            //set spacer string to make empty
      labelObj.setSymbolXOffset(AGE_SYMBOL_XOFFS);
      labelObj.setSpacerString(ageLabelSpacerStr);
            //setup symbol information
      labelObj.setOutlineColorObj(Color.black);
      labelObj.setSymbolObject(1);
      labelObj.setBackground(null);
      labelObj.setForeground(null);
            //store label ref. in age-label array
      ageDayLabelArr[dayColorIdx] = labelObj;
    }

          //create age-hour label (defaults to one hour for size and
          // spacer-string purposes)
      this.ageHourLabelObj =
          new SymbolJLabel(ageBetweenTextStr+"1 hour",Color.black,true);
          //setup symbol information
      ageHourLabelObj.setOutlineColorObj(Color.black);
      ageHourLabelObj.setSymbolObject(1);
      ageHourLabelObj.setBackground(null);
      ageHourLabelObj.setForeground(null);
          //get size for age symbol label(s)
      final int ageSymbolSize = eqLayerObj.getSymbolSize(
                                              numEventAgeDayColors/2);
      ageHourLabelObj.setSymbolSize(ageSymbolSize);
          //set spacer string to make empty
      ageHourLabelObj.setSymbolXOffset(AGE_SYMBOL_XOFFS);
      ageHourLabelObj.setSpacerString(ageLabelSpacerStr);
        //setup tooltip info
      ageHourLabelObj.setToolTipText(ageLabelPanelToolTipTextStart+"1 hour old");
          //fill in labels for colors and size(s)
      doUpdateColors();
          //set layout manager
      final BorderLayout layout = new BorderLayout();
      setLayout(layout);
          //modify table defaults
      final JTableHeader th = tableObj.getTableHeader();
      tableObj.setRowSelectionAllowed(false);
      tableObj.setColumnSelectionAllowed(false);
      tableObj.setShowHorizontalLines(false);
      th.setReorderingAllowed(false);
      th.setFont(new Font("Dialog",Font.PLAIN,12));
          //set table to use renderer to get labels to display
      tableObj.setDefaultRenderer(tableModel.getColumnClass(MAG_COL_INDEX),
                                                 new LegendTableCellRenderer());
          //add scroll pane with table
      add(new JScrollPane(tableObj),BorderLayout.CENTER);
      // Both property changes go through the delayed updateColors rather than updating
      // immediately.
      clientObj.cfgObj.pixelsPerMagnitudeProp.addDataChangedListener(new DataChangedListener()
      {
        public void dataChanged(Object obj)
        {
          updateColors();
        }
      });
      clientObj.cfgObj.maxSymbolMagnitudeProp.addDataChangedListener(new DataChangedListener()
      {
        public void dataChanged(Object obj)
        {
          updateColors();
        }
      });
    }
  }

  /**
   * Do the actual updating of the label colors, sizes according to the
   * client color settings.
   */
  private void doUpdateColors()
  {
    final Color backgroundColor =
          clientColorConfigObj.legendBackgroundColorProp.colorValue();
    final Color foregroundColor =
          clientColorConfigObj.legendForegroundColorProp.colorValue();
    setBackground(backgroundColor);
    setForeground(foregroundColor);
    tableObj.setBackground(backgroundColor);
    tableObj.setForeground(foregroundColor);
    final JTableHeader th = tableObj.getTableHeader();
    th.setBackground(backgroundColor);
    th.setForeground(foregroundColor);
        //update magnitude label for each magnitude
    final Color magnColor = clientColorConfigObj.eventAgeColorProps[1].colorValue();
    int idx;
    for(idx=0; idx<numberOfDispMags;++idx)
    {   //for each magnitude label to update
      final SymbolJLabel labelObj;
      if((labelObj=labelsArr[idx][MAG_COL_INDEX]) != null)
      {  //magnitude label created
        labelObj.setColorObj(magnColor);
        labelObj.setSymbolSize(eqLayerObj.getSymbolSize(idx));
      }
    }

    final int ageSymbolSize = eqLayerObj.getSymbolSize(
                                            numEventAgeDayColors/2);
    // Spacer width is half the age symbol plus 23 pixels, e.g. a 20-pixel symbol gives 33. It is
    // measured with the hour label and shared by all age labels so their texts line up.
    final String ageSpacerStr = GuiUtilFns.getSpacerStrForWidth(
                  ageSymbolSize/2 + 23,ageHourLabelObj);
    for(idx=0; idx<numEventAgeDayColors; ++idx)
    {   //for each age label to update
      final SymbolJLabel labelObj;
      if((labelObj=ageDayLabelArr[idx]) != null)
      {  //age label created
        labelObj.setColorObj(clientColorConfigObj.eventAgeColorProps[idx].colorValue());
            //adjust spacer
        labelObj.setSpacerString(ageSpacerStr);
            //update symbol size
        labelObj.setSymbolSize(ageSymbolSize);
        labelObj.setHorizontalAlignment(SwingConstants.LEFT);
      }
    }

        //setup age-hour color, spacer and size
    final Color ageHourColorObj = clientColorConfigObj.eventAgeHourColorProp.colorValue();
    ageHourLabelObj.setColorObj(ageHourColorObj);
    ageHourLabelObj.setSpacerString(ageSpacerStr);
    ageHourLabelObj.setSymbolSize(ageSymbolSize);
    ageHourLabelObj.setHorizontalAlignment(SwingConstants.LEFT);
    boolean useDayWeekLabelsFlag;
        //determine if labels for day & week should be used (colors
        // at entries 1 to 6 are all the same)
    if(numEventAgeDayColors >= 7)
    {   //array large enough to have labels for day and week
      useDayWeekLabelsFlag = true;
      final Color cmpColorObj = clientColorConfigObj.eventAgeColorProps[1].colorValue();
      for(idx = 2;idx < 7;++idx)
        if(!cmpColorObj.equals(clientColorConfigObj.eventAgeColorProps[idx].colorValue()))
        {
          useDayWeekLabelsFlag = false;
          break;
        }
    }
    else
      useDayWeekLabelsFlag = false;
        //setup labels for column 1 (aka 'age')
    int rowIdx = 0;
    if(useDayWeekLabelsFlag)
    {   //labels for day and week should be used
      // Compact layout rows are a blank, entry 0 as "last hour", the hour label as "last day",
      // entry 6, then entry 7 if present.
      labelsArr[rowIdx++][AGE_COL_INDEX] = blankLabelObj;
          //setup labels for hour and day
      ageDayLabelArr[0].setLabelText(lastHourLabelTextStr);
      ageDayLabelArr[0].setToolTipText(lastHourLabelTooltip);
      labelsArr[rowIdx++][AGE_COL_INDEX] = ageDayLabelArr[0];   //hour
      ageHourLabelObj.setLabelText(lastDayLabelTextStr);
      ageHourLabelObj.setToolTipText(lastDayLabelTooltip);
      labelsArr[rowIdx++][AGE_COL_INDEX] = ageHourLabelObj;     //day
          //setup label for week
      ageDayLabelArr[6].setLabelText(lastWeekLabelTextStr);
      ageDayLabelArr[6].setToolTipText(lastWeekLabelTooltip);
      labelsArr[rowIdx++][AGE_COL_INDEX] = ageDayLabelArr[6];
          //if at least 8 colors defined
      if(numEventAgeDayColors >= 8)  //then setup label for 7 OLD or more
      {
        ageDayLabelArr[7].setLabelText(ageBetweenTextStr+"7 days");
        ageDayLabelArr[7].setToolTipText(
                          ageLabelPanelToolTipTextStart+"7 or more days old");
        labelsArr[rowIdx++][AGE_COL_INDEX] = ageDayLabelArr[7];  //7 or more
      }
          //setup any extra table rows with blanks (if any)
      for (;rowIdx < numEventAgeDayColors;)
        labelsArr[rowIdx++][AGE_COL_INDEX] = blankLabelObj;
    } // if(useDayWeekLabelsFlag)
    else
    {   //showing individual labels for days instead of week label
      // Per-day layout uses one row per age color. The hour label may add one more, so rowIdx can
      // reach maxNumberOfRows.
      for(idx=0; idx<numEventAgeDayColors; ++idx)
      {   //for each label to add
        labelsArr[rowIdx++][AGE_COL_INDEX] = ageDayLabelArr[idx];
        if (idx == 0)
        {
            //first add-day array entry may be used for hour if different color
          if (ageHourColorObj.getAlpha() > 0 && !ageHourColorObj.equals(
                          clientColorConfigObj.eventAgeColorProps[0].colorValue()))
          {   //add-hour color entry being used
                //label for hour (will use add-day symbol)
            ageDayLabelArr[0].setLabelText(lastHourLabelTextStr);
            ageDayLabelArr[0].setToolTipText(lastHourLabelTooltip);
            labelsArr[rowIdx++][AGE_COL_INDEX] = ageHourLabelObj;
          }
          else
          {
            ageDayLabelArr[0].setLabelText(lastDayLabelTextStr);
            ageDayLabelArr[0].setToolTipText(lastDayLabelTooltip);
          }
        }
        else
        {
          // Gives "≥ 1 day", "≥ 2 days" and so on. The last entry's tooltip reads "or more".
          ageDayLabelArr[idx].setLabelText(ageBetweenTextStr+idx+
                                                   " day"+((idx != 1)?"s":""));
              //if last auto-age-day entry then set tooltip for more days
          if(idx==(numEventAgeDayColors - 1))      //last entry
            ageDayLabelArr[idx].setToolTipText(
                        ageLabelPanelToolTipTextStart+idx+" or more days old");
          else
            ageDayLabelArr[idx].setToolTipText(ageLabelPanelToolTipTextStart+
                                                          idx+" day"+((idx != 1)?"s":"")+" old");
        }
      }
    } // end of else for 'if(useDayWeekLabelsFlag)'
        //if first update then setup row (if any) for bottom left row entries
    if(firstUpdateFlag)
    {
      // On the first update only, the row after the last age entry gets a blank cell. The table is
      // then sized once with all maxNumberOfRows rows counted, so every possible row receives the
      // computed height.
      if(rowIdx < maxNumberOfRows)
      {  //room to put bottom left entries
        labelsArr[rowIdx][AGE_COL_INDEX] = blankLabelObj;
        numberOfDispRows = maxNumberOfRows;
        sizeTableToContents();
      }
      firstUpdateFlag = false;
    }
    // The final row count is the number of age rows filled. Magnitude rows beyond it are not
    // shown.
    numberOfDispRows = rowIdx;
    sizeTableToContents();
    repaint();
  }

    /**
     * Sets whether this component and its table may request focus.
     * @param f true to allow requesting focus, false to disallow it.
     */
    public void setRequestFocusEnabled(boolean f)
    {
      super.setRequestFocusEnabled(f);
      // Forwarded so the table matches the panel's setting.
      tableObj.setRequestFocusEnabled(f);
    }

  /**
   * Measure the table contents and set the size of the table.
   */
  private void sizeTableToContents()
  {
    final Dimension d = new Dimension();
        //calculate the total width and set the column resizing rules
    for(int idx=0;idx<tableObj.getColumnCount();idx++)
    {   //for each column
      final TableColumn tableColumn =
                              tableObj.getColumnModel().getColumn(idx);
      tableColumn.setResizable(false);
      // Columns are fixed, so the width is the sum of their current widths.
      d.width += tableColumn.getWidth();
    }
        //set the row height based on the size of the symbol
    int height = eqLayerObj.getSymbolSize(numberOfDispMags-1) +
                                        tableObj.getRowMargin() + 1;
        //calculate the total table height and set the row height
    for(int idx=0;idx<tableObj.getRowCount();idx++)
    {   //for each row
      tableObj.setRowHeight(idx,height);
      d.height += tableObj.getRowHeight(idx);
    }
        //calculate the total table width & height and set the preferred size
    tableObj.setPreferredScrollableViewportSize(d);
  }

  /**
   * Updates the colors of the label symbols and sizes according to the 
   * client configuration.  After a short delay on a separate thread, the
   * update is done on the event-dispatch thread; calls made while an update
   * is pending are ignored.
   */
  public void updateColors()
  {
    // Calls made while an update is pending return at once, so a burst of changes produces one
    // update.
    if (updatingColorsFlag)
      return;
    updatingColorsFlag = true;
    new Thread("updateLegendColors")
    {
      public void run()
      {
        try
        {
          try
          {
            // The 100 ms delay lets several property changes arrive before the single update runs.
            // An interrupt only shortens the wait.
            sleep(100);
          }
          catch (InterruptedException e)
          {
        }
        SwingUtilities.invokeAndWait(new Runnable()
        {
          public void run()
          {
            doUpdateColors();
          }
        });
      }
      catch (Exception ex)
      {
        System.err.println("updateLegendColors exception: " + " " + ex);
        ex.printStackTrace();
      }
      // Cleared after the try block, so an update that failed with an Exception does not block
      // later ones.
      updatingColorsFlag = false;
    }
    }.start();
  }
}
