package com.fendalia.omutil;

import com.bbn.openmap.dataAccess.shape.DbfTableModel;
import com.bbn.openmap.event.MapMouseListener;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.util.PropUtils;
import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;
import com.fendalia.util.gui.ToolTipInformation;
import com.fendalia.util.gui.ToolTipWindow;

import java.awt.event.MouseEvent;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * Shape layer that shows tool-tips for its graphics.
 */
public class
    ToolTipShapeLayer
    extends EsriShapeLayer
    implements MapMouseListener, ToolTipInformation
{
  /** defaultOwnerFrame. */
  public static JFrame defaultOwnerFrame = null;

  /** ownerFrame. */
  private final JFrame ownerFrame;

  /** Special value for tooltipColumnName property. */
  protected static final String DBF_COLUMN_NAME_VALUE = "DBF_COLUMN_NAME";

  /** Default memo column name. */
  protected static final String DEF_COLUMN_NAMESTR = "NAME";

  /** Default tool-tips enabled flag setting. */
  protected static final boolean DEF_TOOLTIPS_ENBFLG = true;

  /** Index of current record being shown for tool-tip. */
  private int toolTipIndex = -1;

  /** Tool-tip window. */
  private ToolTipWindow toolTipWindow = null;

  /** Flag set 'true' when tool-tips are to be displayed. */
  private boolean toolTipEnabledSetFlag = false;

  /** Number of pixels to set tool-tip limit. */
  private final int toolTipLimit = 10;

  /** DBF file column index to use for tool-tip. */
  private int toolTipValueColumn = -1;

  /** Property string for tooltip database field to be shown. */
  public static final String tooltipColumnNameProperty =
      "tooltipColumnName";

  /** Property string for specifying if tool-tips are to be enabled. */
  public static final String tooltipsEnabledProperty =
      "tooltipsEnabled";

  /** Currently set name for tool-tip column. */
  private String tooltipColumnName = null;

  /** Tool-tips enabled flag from the properties. */
  private boolean tooltipsEnabledPropFlag = DEF_TOOLTIPS_ENBFLG;


  /**
   * Constructor.
   */
  public
      ToolTipShapeLayer()
  {
    // Uses the value of defaultOwnerFrame at construction time; changing it later does not affect
    // layers already built.
    this(defaultOwnerFrame);
  }

  /**
   * Constructor.
   * @param ownerFrame the owner GUI frame/window
   */
  protected
      ToolTipShapeLayer(JFrame ownerFrame)
  {
    this.ownerFrame = ownerFrame;
  }

  /**
   * Set the properties for the OMLayer.
   *
   * @param prefix String used to prepend the property name for this
   *        layer before finding it in the properties.
   * @param props Properties where the properties for this layer
   *        will be found.
   */
  @Override
  public void
      setProperties(String prefix, Properties props)
  {
    super.setProperties(prefix, props);
    // The scoped prefix is read back from this layer, so this must run after super.setProperties
    // has recorded the prefix.
    final String realPrefix = PropUtils.getScopedPropertyPrefix(this);
    tooltipColumnName = props.getProperty(realPrefix +
        tooltipColumnNameProperty);
    tooltipsEnabledPropFlag = PropUtils.booleanFromProperties(props,
        realPrefix + tooltipsEnabledProperty, DEF_TOOLTIPS_ENBFLG);
    // Dropping the window here is safe because setToolTipText creates a new one on the next hover
    // once tool-tips are enabled again.
    if(!tooltipsEnabledPropFlag && (toolTipWindow != null))
    {  //tooltips now disabled; clear tool-tip and release window
      clearToolTipText();
      toolTipWindow = null;
    }

    // A blank name leaves toolTipValueColumn at its previous value and only records an error
    // string.
    if (tooltipColumnName != null &&
        tooltipColumnName.trim().length() > 0)
    {
      DbfTableModel dbfModel = this.getModel();
      if (dbfModel != null)
      {
        final int colCount = dbfModel.getColumnCount();
        final int rowCount = dbfModel.getRowCount();
        // The first search needs an exact, case-sensitive match on the whole property value.
        if(!DBF_COLUMN_NAME_VALUE.equals(tooltipColumnName))
        {  //special column name not specified; find the named column
          toolTipValueColumn = -1;
          for (int colIdx = 0; colIdx < colCount; ++colIdx)
          {
            final String colNameStr = dbfModel.getColumnName(colIdx);
            if (colNameStr.equals(tooltipColumnName))
            {
              toolTipValueColumn = colIdx;
              break;
            }
          }
          if (toolTipValueColumn < 0) //name-match not found
          {  //if more than one column name then select first one
            // The value may be a list string, as written by the DBF_COLUMN_NAME branch below; its
            // first entry names the column. Since that branch puts the default column first,
            // reloading saved properties selects the same column again.
            final Vector colNamesVec = UtilFns.listStringToVector(tooltipColumnName);
            final Object firstColNameObj = colNamesVec.firstElement();
            for (int colIdx = 0; colIdx < colCount; ++colIdx)
            {
              final String colNameStr = dbfModel.getColumnName(colIdx);
              if (colNameStr.equals(firstColNameObj))
              {
                toolTipValueColumn = colIdx;
                break;
              }
            }
          }
        }
        else  //"DBF_COLUMN_NAME" specified; use all columns
        {  //build list of column names vector and set default column number
          // The "NAME" column, matched ignoring case, goes first and becomes the tool-tip column.
          // For example, columns ID, Name, LAT give the list Name, ID, LAT and column 1. Without
          // such a column, column 0 is used.
          final Vector columnsVec = new Vector();
          int defColVal = -1;
          for(int colIdx = 0;colIdx < colCount;++colIdx)
          {  //for each column
            final String colNameStr = dbfModel.getColumnName(colIdx);
            if(defColVal < 0 && DEF_COLUMN_NAMESTR.equalsIgnoreCase(colNameStr))
            {  //default column name "NAME" not yet found; this one matches
              defColVal = colIdx;   //set this one as the default column
              columnsVec.insertElementAt(colNameStr,0); //insert name at start
            }
            else  //not default column name
            {  //insert column name at end of vector
              columnsVec.add(colNameStr);
            }
          }
          // This replaces the special value, so getProperties saves the column list and the next
          // load takes the name-match path.
          tooltipColumnName = UtilFns.enumToListString(columnsVec.elements());
          toolTipValueColumn = (defColVal >= 0) ? defColVal : 0;
        }

        // Tool-tips stay empty until a column is found. Each column's name and its first-row value
        // are logged to help choose a valid name.
        if(toolTipValueColumn < 0)
        {  //tool-tip column number not found
          setErrorString("Could not find the tool tip column: " +
              tooltipColumnName);
          for (int colIdx = 0; colIdx < colCount; ++colIdx)
          {
            final String colNameStr = dbfModel.getColumnName(colIdx);
            LogFile.getGlobalLogObj(false).debug("columnName[" + colIdx +
                "]: " + colNameStr);
            // The first row only, and none when the table has no rows.
            for (int rowIdx = 0; rowIdx < 1 && rowIdx < rowCount; ++rowIdx)
            {
              final Object valObj = dbfModel.getValueAt(rowIdx, colIdx);
              LogFile.getGlobalLogObj(false).debug("columnValue[" + rowIdx +
                  "][" + colIdx + "]: " + valObj);
            }
          }
        }
      }
    }
    else
    {
      setErrorString("The following property was null or empty:  " +
          realPrefix + tooltipColumnNameProperty);
    }
  }

  /**
   * Obtains the settable properties and their current values.
   *
   * @param props Properties which will contain the settable properties
   *        for this layer.
   * @return a Properties object with the properties for this layer set
   *         and their current values assigned.
   */
  @Override
  public Properties
      getProperties(Properties props)
  {
    props = super.getProperties(props);
    final String prefix = PropUtils.getScopedPropertyPrefix(this);

    if(tooltipColumnName != null)
    {
      props.setProperty(prefix + tooltipColumnNameProperty,
          tooltipColumnName);
    }
    props.put(prefix + tooltipsEnabledProperty,
        Boolean.valueOf(tooltipsEnabledPropFlag).toString());
    return props;
  }

  /**
   * Obtains a properties list which contains, for each entry,
   * a property name and a one-line string description that describes
   * the property.  This is used by a properties editor to obtain 
   * information about a bean.
   *
   * @param list Properties that will be filled in with the information.
   * @return Properties with property information in it.
   */
  @Override
  public Properties
      getPropertyInfo(Properties list)
  {
    list = super.getPropertyInfo(list);
    list.setProperty(tooltipColumnNameProperty,
        "Name of DBF column containing tool-tip.");
    list.setProperty(tooltipColumnNameProperty + ".editor",
        "com.fendalia.util.propertyeditor.ValueArrayPropertyEditor");
    list.setProperty(tooltipsEnabledProperty,
        "Enables tool-tips for this layer.");
    String initPropStr;
    // Appends to any initProperties set by the superclass instead of replacing them.
    if((initPropStr=list.getProperty("initProperties")) != null &&
          initPropStr.length() > 0)
    {  //other setting(s) available for initial properties; add at end
      initPropStr += (" " + tooltipsEnabledProperty + " " +
          tooltipColumnNameProperty);
    }
    else  //no other setting (normal condition); set these properties alone
    {
      initPropStr = tooltipsEnabledProperty + " " + tooltipColumnNameProperty;
    }
    list.setProperty("initProperties", initPropStr);
    return list;
  }

  /**
   * Gets the tool tip text.
   *
   * @param index index of the object we want the text for.
   * @return The tool tip text.
   */
  protected String
      getToolTip(int index)
  {
    // The empty string is returned when no column is set, the index is negative or out of range,
    // there is no model, or the value cannot be read or is null.
    String str = "";
    if (toolTipValueColumn >= 0 && index >= 0)
    {
      final DbfTableModel dbfModel = this.getModel();
      if (dbfModel != null)
      {
        if (index < dbfModel.getRowCount())
        {
          try
          {
        	final Object valObj = dbfModel.getValueAt(index, toolTipValueColumn);
            str = valObj.toString();
          }
          catch (Exception ex)
          {
          }

        }
      }
    }
    return str;
  }

  /**
   * Find the closest OMGraphic within a certain distance of a given point.
   *
   * @param evtObj Current mouse event.
   * @param distance number of pixels that the mouse needs to be within
   *
   * @return the closest OMGraphic or null
   */
  public OMGraphic
      findClosest(MouseEvent evtObj, int distance)
  {
    OMGraphicList omList = this.getEsriGraphicList();
    if (omList == null)
    {
      return null;
    }
    return omList.findClosest(evtObj.getX(), evtObj.getY(), distance);

  }

  /**
   * Finds the index of the closest OMGraphic within a certain
   * distance of a given point.
   * <p>
   * @param evtObj Current mouse event.
   * @param distance number of pixels that the mouse needs to be within
   * @return the index of the closest OMGraphic or <code>-1</code>
   */
   public int
       findIndexOfClosest(MouseEvent evtObj, int distance)
  {
    OMGraphicList omList = this.getEsriGraphicList();
    if (omList == null)
    {
      return -1;
    }
    return omList.findIndexOfClosest(evtObj.getX(), evtObj.getY(), distance);

  }

  /**
   * Clears the <code>ToolTipWindow</code> if it is visible.
   */
  protected void
      clearToolTipText()
  {
    // toolTipIndex is -1 whenever toolTipWindow is null, because the index is set only after the
    // window exists and is cleared before the window is released. That keeps this call from
    // hitting a null window.
    if(toolTipIndex != -1)
    {
      toolTipWindow.setVisible(false);
      toolTipIndex = -1;
    }
  }

  /**
   * This method sets the tool tip text based on whether or not an object has been
   * found.  It won't actually set the tool tip text until toolTipIndex has a
   * valid value.
   *
   * @param evtObj Current mouse event.
   * @return 'true' if an object was found under the mouse pointer
   */
  protected boolean
      setToolTipText(MouseEvent evtObj)
  {
    // toolTipLimit is the search radius in pixels (10).
    final int index = findIndexOfClosest(evtObj, toolTipLimit);
    boolean objectFoundFlag = (index != -1);
    // This also matches when both values are -1. For the same record only the window moves; the
    // text is not fetched again.
    if(index == toolTipIndex)
    {  //already showing the tool-tip for this record
      if(objectFoundFlag && toolTipWindow != null)
      {  //set the new location for the window
        toolTipWindow.setLocation(evtObj);
      }
      return(objectFoundFlag);
    }
    // The previous record's tool-tip is hidden before switching to a new record or to no record.
    clearToolTipText();
    if(!objectFoundFlag)
    {  //no graphics found under current mouse-pointer location
      return(objectFoundFlag);
    }
    if (toolTipWindow == null)
    {  //window not yet created
      toolTipWindow = new ToolTipWindow(ownerFrame);
    }
    // Set only after the window exists, which keeps the invariant that clearToolTipText relies on.
    toolTipIndex = index;     //set current tool-tip index
    final String text = getToolTip(toolTipIndex); //get tool-tip text
    toolTipWindow.setText(text);   //set text into tool-tip window
    toolTipWindow.setLocation(evtObj); //set tool-tip window location
    toolTipWindow.setVisible(true);
    return(objectFoundFlag);
  }

  /**
   * getMapMouseListener.
   *
   * @return MapMouseListener
   */
  @Override
  public synchronized MapMouseListener
      getMapMouseListener()
  {
    return this;
  }

  /**
   * Checks if tooltips are enabled.
   * @return boolean true if tooltips are enabled
   */
  @Override
  public boolean
      isToolTipEnabled()
  {
    // Both the runtime setting and the property must be on.
    return(toolTipEnabledSetFlag && tooltipsEnabledPropFlag);
  }

  /**
   * Sets the tooltips enabled state.
   * @param b boolean true to enable tooltips
   */
  @Override
  public void
      setToolTipEnabled(boolean b)
  {
    toolTipEnabledSetFlag = b;
    if(!toolTipEnabledSetFlag && toolTipWindow != null)
    {  //tooltips now disabled; clear tool-tip and release window
      clearToolTipText();
      toolTipWindow = null;
    }
  }

  /**
   * MapMouseListener::getMouseModeServiceList.
   *
   * @return string array containing the used mouse events categories
   */
  @Override
  public String []
      getMouseModeServiceList()
  {
    return IstiOmUtilFns.getDefaultMapMouseModeIds();
  }

  /**
   * mousePressed - MapMouseListener interface method.
   *
   * @param evtObj mouse event object
   *
   * @return boolean 'true' if event used, 'false' if not
   */
  @Override
  public boolean
      mousePressed(
      MouseEvent evtObj)
  {
    // Pressing the mouse hides the tool-tip. Returning false leaves the event to other listeners.
    clearToolTipText();
    return(false);
  }

  /**
   * mouseReleased - MapMouseListener interface method.
   *
   * @param e mouse event object
   *
   * @return boolean 'true' if event used, 'false' if not
   */
  @Override
  public boolean
      mouseReleased(
      MouseEvent e)
  {
    return(false);
  }

  /**
   * mouseClicked - MapMouseListener interface method.
   *
   * @param e mouse event object
   *
   * @return boolean 'true' if event used, 'false' if not
   */
  @Override
  public boolean
      mouseClicked(
      MouseEvent e)
  {
    return(false);
  }

  /**
   * mouseEntered - MapMouseListener interface method.
   *
   * @param e mouse event object
   */
  @Override
  public void
      mouseEntered(
      MouseEvent e)
  {
  }

  /**
   * mouseExited - MapMouseListener interface method.
   *
   * @param e mouse event object
   */
  @Override
  public void
      mouseExited(
      MouseEvent e)
  {
    clearToolTipText();
  }

  /**
   * mouseDragged - MapMouseListener interface method.
   *
   * @param e mouse event object
   *
   * @return boolean 'true' if event used, 'false' if not
   */
  @Override
  public boolean
      mouseDragged(
      MouseEvent e)
  {
    return(false);
  }

  /**
   * mouseMoved - MapMouseListener interface method.
   *
   * @param evtObj mouse event object
   *
   * @return boolean 'true' if event used, 'false' if not
   */
  @Override
  public boolean
      mouseMoved(
      MouseEvent evtObj)
  {
    if(isToolTipEnabled())
    {
      // Reports the event as used only while a graphic lies under the pointer.
      return setToolTipText(evtObj);
    }
    return(false);
  }

  /**
   * mouseMoved - MapMouseListener interface method.
   */
  @Override
  public void
      mouseMoved()
  {
    // The no-argument move form only hides any tool-tip that is showing.
    clearToolTipText();
  }

}
