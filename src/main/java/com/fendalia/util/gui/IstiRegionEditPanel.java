package com.fendalia.util.gui;

import com.fendalia.util.gis.GisUtils;
import com.fendalia.util.gis.IstiRegion;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Class IstiRegionEditPanel edits one region (a polygon or a circle) in a
 * non-modal dialog.  While its dialog is showing it is the active panel:
 * points clicked on the map are passed to it through
 * 'addPointToActivePanel()'.  The active-panel action listeners are
 * called when the active panel changes and when a circle is completed
 * (so drawn lines can be erased).
 */
public class IstiRegionEditPanel extends JPanel
{
  private static final long serialVersionUID = 1L;
  /** Separator between points in the coordinates text. */
  private static final String COORD_SEP_STR = "\n";
  /** The panel whose dialog is showing, or null. */
  private static volatile IstiRegionEditPanel activePanelObj = null;
  /** Listeners called on active-panel actions. */
  private static final List<ActionListener> activePanelListeners =
                                  new CopyOnWriteArrayList<ActionListener>();
  /** The region name field. */
  private final JTextField nameFieldObj = new JTextField(20);
  /** The "Circle" button (else polygon). */
  private final JRadioButton circleButtonObj = new JRadioButton("Circle");
  /** The coordinates text. */
  private final JTextArea coordsTextArea = new JTextArea(8, 30);
  /** The "OK" button (enabled while the entries form a region). */
  private final JButton okButtonObj = new JButton("OK");
  /** The buttons for the dialog. */
  private final JButton[] buttonsArr;
  /** The dialog, or null. */
  private IstiDialogPopup popupObj = null;
  /** Set true when "OK" is clicked. */
  private boolean okFlag = false;
  /** The circle center clicked on the map, or null. */
  private IstiRegion.LatLonPoint circleCenterObj = null;

  /**
   * Creates a region edit panel.
   * @param regionObj the region to edit, or null for a new region.
   * @param nameStr the name for a new region.
   * @param helpListenerObj listener for the "Help" button (called with
   * this panel as the event source), or null for no button.
   */
  public IstiRegionEditPanel(IstiRegion regionObj, String nameStr,
                             final ActionListener helpListenerObj)
  {
    super(new BorderLayout(0, 4));
    final JRadioButton polygonButtonObj = new JRadioButton("Polygon", true);
    final ButtonGroup groupObj = new ButtonGroup();
    groupObj.add(polygonButtonObj);
    groupObj.add(circleButtonObj);
    final JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    topPanel.add(new JLabel("Name:"));
    topPanel.add(nameFieldObj);
    topPanel.add(polygonButtonObj);
    topPanel.add(circleButtonObj);
    add(topPanel, BorderLayout.NORTH);
    add(new JScrollPane(coordsTextArea), BorderLayout.CENTER);
    add(new JLabel("<html>Polygon: one \"lat, lon\" point per line (three " +
        "or more); circle: \"lat, lon, radius_km\".<br>Points may be " +
        "clicked on the map (for a circle: the center, then a point " +
        "on the circle).</html>"), BorderLayout.SOUTH);
    if(regionObj instanceof IstiRegion.Circle)
    {
      final IstiRegion.Circle circleObj = (IstiRegion.Circle)regionObj;
      circleButtonObj.setSelected(true);
      coordsTextArea.setText(IstiRegion.coordToString(circleObj.getLat(),
                                                        circleObj.getLon()) +
                           IstiRegion.radiusToString(circleObj.getRadius()));
    }
    else if(regionObj instanceof IstiRegion.Polygon)
    {
      final double[] arr = ((IstiRegion.Polygon)regionObj).getLatLonPoints();
      final StringBuilder buff = new StringBuilder();
      for(int i=0; i+1<arr.length; i+=2)
      {
        if(i > 0)
          buff.append(COORD_SEP_STR);
        buff.append(IstiRegion.coordToString(arr[i], arr[i+1]));
      }
      coordsTextArea.setText(buff.toString());
    }
    nameFieldObj.setText((regionObj != null) ? regionObj.getName() : nameStr);
    final DocumentListener docListenerObj = new DocumentListener()
      {
        public void insertUpdate(DocumentEvent evtObj)
        {
          updateOkButton();
        }

        public void removeUpdate(DocumentEvent evtObj)
        {
          updateOkButton();
        }

        public void changedUpdate(DocumentEvent evtObj)
        {
          updateOkButton();
        }
      };
    coordsTextArea.getDocument().addDocumentListener(docListenerObj);
    nameFieldObj.getDocument().addDocumentListener(docListenerObj);
    final ActionListener kindListenerObj = new ActionListener()
      {
        public void actionPerformed(ActionEvent evtObj)
        {
          circleCenterObj = null;
          updateOkButton();
        }
      };
    circleButtonObj.addActionListener(kindListenerObj);
    polygonButtonObj.addActionListener(kindListenerObj);
    updateOkButton();
    okButtonObj.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent evtObj)
        {
          okFlag = true;
          closeDialog();
        }
      });
    final JButton cancelButtonObj = new JButton("Cancel");
    cancelButtonObj.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent evtObj)
        {
          closeDialog();
        }
      });
    if(helpListenerObj != null)
    {
      final JButton helpButtonObj = new JButton("Help");
      helpButtonObj.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent evtObj)
          {
            helpListenerObj.actionPerformed(new ActionEvent(
                 IstiRegionEditPanel.this, ActionEvent.ACTION_PERFORMED, "Help"));
          }
        });
      buttonsArr = new JButton[] {okButtonObj, cancelButtonObj, helpButtonObj};
    }
    else
      buttonsArr = new JButton[] {okButtonObj, cancelButtonObj};
  }

  /**
   * Enables the "OK" button if the entries form a region.
   */
  private void updateOkButton()
  {
    okButtonObj.setEnabled(getRegion() != null);
  }

  /**
   * Returns the region formed by the entries.
   * @return the region, or null if the entries do not form a valid region.
   */
  public IstiRegion getRegion()
  {
    final String valuesStr =
                coordsTextArea.getText().replaceAll("[" + COORD_SEP_STR + "\r]", ",");
    IstiRegion regionObj = circleButtonObj.isSelected() ?
                                   IstiRegion.createCircle(valuesStr) :
                                   IstiRegion.createPolygon(valuesStr);
    final String nameStr = nameFieldObj.getText().trim();
    if(regionObj instanceof IstiRegion.Circle)
    {
      final IstiRegion.Circle circleObj = (IstiRegion.Circle)regionObj;
      regionObj = new IstiRegion.Circle(nameStr, circleObj.getLat(),
                                   circleObj.getLon(), circleObj.getRadius());
    }
    else if(regionObj instanceof IstiRegion.Polygon)
    {
      regionObj = new IstiRegion.Polygon(nameStr,
                           ((IstiRegion.Polygon)regionObj).getLatLonPoints());
    }
    else
      return null;
         //name must survive the text form (no ';', '(' or line breaks):
    final IstiRegion[] arr =
                    IstiRegion.parseRegions(regionObj.getRegionTextValueStr());
    return (arr.length == 1 && arr[0].getName().equals(nameStr)) ?
                                                            regionObj : null;
  }

  /**
   * Adds a point clicked on the map.  For a polygon the point is appended;
   * for a circle the first point sets the center and the second the
   * radius.  A double click (or a click of a button other than the left)
   * clicks "OK" if the entries form a region.
   * @param lat the latitude in degrees.
   * @param lon the longitude in degrees.
   * @param evtObj the mouse event, or null.
   */
  public void addPoint(double lat, double lon, MouseEvent evtObj)
  {
    if(circleButtonObj.isSelected())
    {
      if(circleCenterObj == null)
      {
        circleCenterObj = new IstiRegion.LatLonPoint(lat, lon);
        coordsTextArea.setText(IstiRegion.coordToString(lat, lon));
      }
      else
      {
        coordsTextArea.append(IstiRegion.radiusToString(GisUtils.sphereDist(
               circleCenterObj.getLat(), circleCenterObj.getLon(), lat, lon)));
        circleCenterObj = null;
        fireActivePanelAction(this);
      }
    }
    else
    {
      final String textStr = coordsTextArea.getText();
      if(textStr.trim().length() > 0 && !textStr.endsWith(COORD_SEP_STR))
        coordsTextArea.append(COORD_SEP_STR);
      coordsTextArea.append(IstiRegion.coordToString(lat, lon));
    }
    if(evtObj != null && (evtObj.getClickCount() >= 2 ||
                 evtObj.getButton() != MouseEvent.BUTTON1) &&
                                                     okButtonObj.isEnabled())
    {
      okButtonObj.doClick();
    }
  }

  /**
   * Shows the panel in a non-modal dialog and makes it the active panel
   * until the dialog is closed.
   * @param parentComp the parent component, or null.
   * @param titleStr the dialog title.
   * @param closeListenerObj listener called when the dialog is closed,
   * with the edited region if "OK" was clicked, or null if not.
   */
  public void showDialog(Component parentComp, String titleStr,
                   final IstiDialogPopup.CloseListener closeListenerObj)
  {
    popupObj = new IstiDialogPopup(parentComp, null, this, titleStr,
                 JOptionPane.PLAIN_MESSAGE, buttonsArr, 0, false, true,
                                               JOptionPane.DEFAULT_OPTION);
    popupObj.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    popupObj.setInitialFocusComponent(coordsTextArea);
    popupObj.addCloseListener(new IstiDialogPopup.CloseListener()
      {
        public void dialogClosed(Object evtObj)
        {
          if(activePanelObj == IstiRegionEditPanel.this)
          {
            activePanelObj = null;
            fireActivePanelAction(IstiRegionEditPanel.this);
          }
          closeListenerObj.dialogClosed(okFlag ? getRegion() : null);
        }
      });
    activePanelObj = this;
    fireActivePanelAction(this);
    popupObj.show();
  }

  /**
   * Closes the dialog showing this panel, if any.
   */
  public void closeDialog()
  {
    if(popupObj != null)
      popupObj.close();
  }

  /**
   * Calls the active-panel action listeners.
   * @param sourceObj the event source.
   */
  private static void fireActivePanelAction(Object sourceObj)
  {
    final ActionEvent evtObj = new ActionEvent(sourceObj,
                                  ActionEvent.ACTION_PERFORMED, "activePanel");
    for(ActionListener listenerObj : activePanelListeners)
      listenerObj.actionPerformed(evtObj);
  }

  /**
   * Determines if a region edit panel is active (its dialog is showing).
   * @return true if a panel is active.
   */
  public static boolean isActivePanel()
  {
    return activePanelObj != null;
  }

  /**
   * Adds a listener called when the active panel changes and when a
   * circle is completed on the active panel.
   * @param listenerObj the listener.
   */
  public static void addActivePanelActionListener(ActionListener listenerObj)
  {
    activePanelListeners.add(listenerObj);
  }

  /**
   * Removes all active-panel action listeners.
   */
  public static void removeAllActivePanelActionListeners()
  {
    activePanelListeners.clear();
  }

  /**
   * Adds a point clicked on the map to the active panel, if any.
   * @param lat the latitude in degrees.
   * @param lon the longitude in degrees.
   * @param evtObj the mouse event, or null.
   */
  public static void addPointToActivePanel(double lat, double lon,
                                           MouseEvent evtObj)
  {
    final IstiRegionEditPanel panelObj = activePanelObj;
    if(panelObj != null)
      panelObj.addPoint(lat, lon, evtObj);
  }
}
