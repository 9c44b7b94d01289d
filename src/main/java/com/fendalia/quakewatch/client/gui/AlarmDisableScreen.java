/*
 * Builds a Swing panel that chooses which alarm kinds are active (audible, visual, both or none)
 * and silences alarms for a chosen number of minutes, keeping these controls in step with the
 * client's alarm configuration. The combo box writes the audible and visual flags into the
 * configuration, and the slider and spinner mirror each other and write the disable duration back.
 * Configuration changes arrive through dataChanged, which sets the combo box and slider and so
 * fires their listeners. The disable button toggles between startDisable and stopDisable, and a
 * one-second Swing timer calls updateDisable to refresh the countdown and end an expired disable
 * period.
 */
package com.fendalia.quakewatch.client.gui;

import com.fendalia.quakewatch.client.utils.ClientConfigManager;
import com.fendalia.util.DataChangedListener;
import com.fendalia.util.UtilFns;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Presents a screen for selecting the audible and visual alarm options
 * and for disabling all alarms for a selected duration.
 * The entire screen can be included some place in your program's
 * GUI by obtaining and using the component returned by the
 * {@link #getComponent()} method.
 */
public class AlarmDisableScreen implements DataChangedListener
{
  /**
   * Alarm choices shown in the combo box; toString supplies the display text, so the list shows
   * that text rather than the constant names.
   */
  public enum ALARM_OPTION
  {
    /**
     * BOTH carries explicit text, while the other constants get theirs from their lowercased name
     * through UtilFns.getPrettyString.
     */
    AUDIBLE, BOTH("Audible and Visual"), NONE, VISUAL;

    private ALARM_OPTION() // text derived from the constant name
    {
      text = UtilFns.getPrettyString(name().toLowerCase());
    }
    
    private ALARM_OPTION(String textStr)
    {
      text = textStr;
    }

    @Override
    public String toString()
    {
      return text;
    }

    private final String text;

  }
  
  /**
   * Button foreground while any disable period, timed or unlimited, is in effect; the enabled
   * color restores it.
   */
  private static final java.awt.Color ALARM_DISABLED_COLOR = java.awt.Color.red;

  private static final String ALARM_DISABLED_TOOLTIP_TEXT =
      "Press to re-enable alarams";

  private static final java.awt.Color ALARM_ENABLED_COLOR = java.awt.Color.black;
  
  private static final String ALARM_ENABLED_TOOLTIP_TEXT = "Press to disable alarams for the duration below";

  /** Text displayed in button when disabling process is not active. */
  private static final String DEFAULT_DISABLE_BUTTON_TEXT = "Disable Alarms";

  /**
   * Default alarm disable interval value (minutes).  The default value is
   * 10 minutes.
   */
  private static final int DISABLE_ALARM_DURATION_DEFAULT_VALUE = 10; // minutes

  /**
   * Maximum alarm disable interval value (minutes).  The default value is
   * 120 minutes (2 hours).
   */
  private static final int DISABLE_ALARM_DURATION_MAX = 120;// minutes

  /**
   * Minimum alarm disable interval (minutes).  A value of 0 means infinite,
   * and an alarm disable request must be explicitly removed.
   */
  private static final int DISABLE_ALARM_DURATION_MIN = 0;// minutes
  
  /** Text presented in button before disabling time interval. */
  private static final String DISABLE_BUTTON_PREFIX_TEXT = "Alarms disabled for ";

  /** Text presented in button after disabling time interval. */
  private static final String DISABLE_BUTTON_SUFFIX_TEXT = " minutes";

  /**
   * Text presented in button when infinite disabling
   * ({@link #DISABLE_ALARM_DURATION_MIN} value) is in effect.
   */
  private static final String DISABLE_INFINITE_BUTTON_TEXT = "Alarms disabled";

  private static final String DURATION_TOOLTIP_TEXT = "Duraton to disable alarms when button above is pressed";
  
  private final JComboBox<ALARM_OPTION> alarmComboBox;
  
  /** Configuration manager holding the alarm settings; may be null. */
  private ClientConfigManager clientConfigManager;

  /**
   * Either the bare panel or, when a toolbar is given, a BorderLayout wrapper holding the toolbar
   * that holds the panel; getComponent returns it.
   */
  private final Component component;
  
  private final JButton disableButton;

  private final JSlider disableDurationSlider;

  private final JSpinner disableDurationValue;

  /**
   * Epoch milliseconds at which the disable period ends: 0 means no disable is active, and
   * Long.MAX_VALUE means disabled until the button is pressed again.
   */
  private long disableTime;

  /**
   * Returns 0 when the spinner's model value is not a Number, so callers can compare it against
   * the slider's int without casting.
   */
  private static int getValue(final JSpinner spinner)
  {
    int value = 0;
    final Object obj = spinner.getValue();
    if (obj instanceof Number)
    {
      value = ((Number)obj).intValue();
    }
    return value;
  }

  /**
   * Reused buffer for the countdown text in updateDisable; it is emptied before and after each
   * use.
   */
  private final StringBuilder sb =
      new StringBuilder(DISABLE_BUTTON_PREFIX_TEXT.length()
          + Integer.toString(DISABLE_ALARM_DURATION_MAX) +
                        DISABLE_BUTTON_SUFFIX_TEXT.length());

  /**
   * Started by the first startDisable and never stopped by stopDisable, so it keeps ticking once
   * disabling has been used.
   */
  private final Timer timer;
  
  public AlarmDisableScreen()
  {
    this(new JToolBar());
  }
  
  public AlarmDisableScreen(final JToolBar toolbar)
  {
    final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    // The BoxLayout replaces the FlowLayout given to the constructor, stacking the rows
    // vertically.
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    
    alarmComboBox = new JComboBox<>(ALARM_OPTION.values());
    alarmComboBox.setToolTipText("Quick access to Audible and Visual alarm settings");

    disableButton =
        new JButton(DEFAULT_DISABLE_BUTTON_TEXT);
    disableButton.setToolTipText(ALARM_ENABLED_TOOLTIP_TEXT);

    //  slider setup
    disableDurationSlider =
        new JSlider(JSlider.HORIZONTAL, DISABLE_ALARM_DURATION_MIN,
                    DISABLE_ALARM_DURATION_MAX, DISABLE_ALARM_DURATION_DEFAULT_VALUE);
    final String toolTip =
        "Duraton to disable alarms when button above is pressed";
    // Same range and default as the slider, stepping by one minute, so any value one control
    // accepts the other accepts too.
    disableDurationValue = new JSpinner(new SpinnerNumberModel(DISABLE_ALARM_DURATION_DEFAULT_VALUE,
                                                     DISABLE_ALARM_DURATION_MIN,
                                                     DISABLE_ALARM_DURATION_MAX,
                                                     1));
    disableDurationSlider.setToolTipText(toolTip);
    disableDurationValue.setToolTipText(toolTip);
    
    final JPanel comboPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    comboPanel.add(new JLabel("Alarm"));
    comboPanel.add(alarmComboBox);
    panel.add(comboPanel);
    
    
    final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    buttonPanel.add(disableButton);
    panel.add(buttonPanel);
    
    final JPanel durationPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    final JLabel durationLabel = new JLabel("Duration (minutes): ");
    durationPanel.add(durationLabel);
    durationPanel.add(disableDurationValue);
    panel.add(durationPanel);

    panel.add(disableDurationSlider);

    if(toolbar != null)
    {
      toolbar.add(panel);
      final JPanel tempPanel = new JPanel(new BorderLayout());
      tempPanel.add(toolbar, BorderLayout.CENTER);
      component = tempPanel;
    }
    else
    {
      component = panel;
    }
    
    alarmComboBox.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        final Object obj = alarmComboBox.getSelectedItem();
        if (obj instanceof ALARM_OPTION)
        {
          final ALARM_OPTION alarmOption = (ALARM_OPTION)obj;
          // Every case below sets both flags; only NONE hides the disable controls, since with no
          // alarms there is nothing to silence.
          boolean showDurationPanels = true;
          boolean audible = true;
          boolean visual = true;
          switch(alarmOption)
          {
          case AUDIBLE:
            audible = true;
            visual = false;
            break;
          case BOTH:
            audible = true;
            visual = true;
            break;
          case NONE:
            showDurationPanels = false;
            audible = false;
            visual = false;
            break;
          case VISUAL:
            audible = false;
            visual = true;
            break;
          }
          
          buttonPanel.setVisible(showDurationPanels);
          durationPanel.setVisible(showDurationPanels);
          disableDurationSlider.setVisible(showDurationPanels);
          
          // Each flag is written only when it differs from the stored value, so choosing an option
          // that already matches the configuration leaves it untouched.
          if(clientConfigManager.alarmConfig.audibleAlarmsFlagProp.booleanValue() != audible)
          {
            clientConfigManager.alarmConfig.audibleAlarmsFlagProp.setValue(audible);
          }
          if(clientConfigManager.alarmConfig.visualAlarmsFlagProp.booleanValue() != visual)
          {
            clientConfigManager.alarmConfig.visualAlarmsFlagProp.setValue(visual);
          }
        }
      }
    });

    //  Setup change listeners here, such that the slider and value
    //  are in sync.
    final javax.swing.event.ChangeListener sdcl = new ChangeListener()
    {
      @Override
      public void stateChanged(ChangeEvent e)
      {
        // Integer.MIN_VALUE stays in place if the event came from neither control, and the value
        // >= 0 test then skips the configuration write.
        int value = Integer.MIN_VALUE;
        final Object source = e.getSource();
        if(source == disableDurationSlider)
        {
          value = disableDurationSlider.getValue();
          // The equality check ends the echo: setting the spinner fires this listener again with
          // the spinner as source, which finds the slider already equal. Example: slider moved to
          // 30, spinner set to 30, second call sees slider 30 and stops.
          if (value != getValue(disableDurationValue))
          {
            disableDurationValue.setValue(value);
          }
        }
        else if(source == disableDurationValue)
        {
          value = getValue(disableDurationValue);
          if (value != disableDurationSlider.getValue())
          {
            disableDurationSlider.setValue(value);
          }
        }
        // Both events of one sync round reach here, but only the first finds the stored duration
        // different, so the value is written once.
        if(value >= 0 && clientConfigManager != null && value !=
            clientConfigManager.alarmConfig.disableAlarmsDurationProp.intValue())
        {
          clientConfigManager.alarmConfig.disableAlarmsDurationProp.setValue(value);
        }
      }
    };
    disableDurationSlider.addChangeListener(sdcl);
    disableDurationValue.addChangeListener(sdcl);

    //  'heartbeat' for updating the 'disable' state once per second,
    //  so the 'countdown' shown in the button stays current.
    timer =
        new javax.swing.Timer(/*millis*/ 1000, new ActionListener()
        {
          @Override
          public void actionPerformed(ActionEvent e)
          {
            updateDisable();
          }
        });
    // Coalescing merges ticks that queue up while the event thread is busy, so updateDisable is
    // not run in a burst.
    timer.setCoalesce(true);

    //  Setup action listener to 'disable' button.
    disableButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        // disableTime is positive for both timed and unlimited disabling, so a press while either
        // is active re-enables alarms.
        if (disableTime > 0)
        {
          stopDisable();
        }
        else
        {
          startDisable();
        }
      }
    });

  }

  /**
   * Maps the two stored flags onto one option (both true gives BOTH, neither gives NONE) and moves
   * the slider to the stored duration; those setters fire the combo and slider listeners, whose
   * compare-before-write checks find the values already equal. The spinner follows through the
   * slider's change listener.
   */
  @Override
  public void dataChanged(Object sourceObj)
  {
    if(clientConfigManager == null)
    {
      return;  
    }
    final boolean audible = clientConfigManager.alarmConfig.audibleAlarmsFlagProp.booleanValue();
    final boolean visual = clientConfigManager.alarmConfig.visualAlarmsFlagProp.booleanValue();
    final int duration = clientConfigManager.alarmConfig.disableAlarmsDurationProp.intValue();
    
    final ALARM_OPTION alarmOption;
    if(audible && visual)
    {
      alarmOption =  ALARM_OPTION.BOTH;
    }
    else if(audible)
    {
      alarmOption =  ALARM_OPTION.AUDIBLE;
    }
    else if(visual)
    {
      alarmOption =  ALARM_OPTION.VISUAL;
    }
    else
    {
      alarmOption =  ALARM_OPTION.NONE;
    }
    
    // Enum constants are singletons, so an identity comparison is enough to skip a redundant
    // selection event.
    if(alarmOption != alarmComboBox.getSelectedItem())
    {
      alarmComboBox.setSelectedItem(alarmOption);      
    }
    
    if(duration != disableDurationSlider.getValue())
    {
      disableDurationSlider.setValue(duration);
    }
  }

  /**
   * Gets the client configuration Manager.  This returned value may be null.
   * @return Client Configuration Manager.
   */
  public ClientConfigManager getClientConfigManager()
  {
    return clientConfigManager;
  }

  public Component getComponent()
  {
    return component;
  }

  /**
   * Sets the client configuration manager.  
   * @param clientConfigManager client configuration manager.
   */
  public void setClientConfigManager(ClientConfigManager clientConfigManager)
  {
    // After registering, dataChanged is called directly so the controls show the current
    // configuration without waiting for a change.
    this.clientConfigManager = clientConfigManager;
    if(clientConfigManager == null)
    {
      return;  
    }
    //Register to receive alarm configuration change notifications:
    clientConfigManager.alarmConfig.addDataChangedListener(this);
    //Make sure that state is correct now:
    dataChanged(this);
  }

  /**
   * Starts the disabling process.
   */
  private void startDisable()
  {
    // The slider is read because the change listener keeps the spinner equal to it.
    final int value = disableDurationSlider.getValue();
    if (clientConfigManager != null)
    {
      clientConfigManager.alarmConfig.disableAlarm(true);
    }
    // Example: 10 minutes at time T gives T + 600000 ms; 0 means no time limit and is stored as
    // Long.MAX_VALUE, which updateDisable treats as unlimited.
    if (value > 0)
    {
      // The long literals keep the multiplication in long arithmetic.
      disableTime = System.currentTimeMillis() + (value * 60L * 1000L);   
    }
    else
    {
      disableTime = Long.MAX_VALUE;  
    }
    // Refreshes the button at once instead of waiting up to a second for the first tick.
    updateDisable();
    // start 'heartbeat'
    if (!timer.isRunning())
    {
      timer.start();
    }
  }

  /**
   * Stops the disabling process.
   */
  private void stopDisable()
  {
    if (clientConfigManager != null)
    {
      clientConfigManager.alarmConfig.disableAlarm(false);
    }
    // Zero sends updateDisable into its inactive branch, so later timer ticks only compare the
    // button text.
    disableTime = 0L;
    updateDisable();
    // 'heartbeat' is left running
  }

  /**
   * Updates the state of the disabling process.
   */
  private void updateDisable()
  {
    // Three states are handled: unlimited, inactive and timed; the first two touch the button only
    // when its text differs, so idle ticks cost one string comparison.
    if (disableTime == Long.MAX_VALUE)
    {
      if (!disableButton.getText().equals(DISABLE_INFINITE_BUTTON_TEXT))
      {
        disableButton.setText(DISABLE_INFINITE_BUTTON_TEXT);
        disableButton.setForeground(ALARM_DISABLED_COLOR);
        disableButton.setToolTipText(ALARM_DISABLED_TOOLTIP_TEXT);
      }
      return;
    }
    else if (disableTime <= 0L)
    {
      if (!disableButton.getText().equals(DEFAULT_DISABLE_BUTTON_TEXT))
      {
        disableButton.setText(DEFAULT_DISABLE_BUTTON_TEXT);
        disableButton.setForeground(ALARM_ENABLED_COLOR);
        disableButton.setToolTipText(ALARM_ENABLED_TOOLTIP_TEXT);
      }
      return;
    }
    long time = System.currentTimeMillis();
    // Expiry goes through stopDisable, which re-enables alarms in the configuration, resets
    // disableTime and calls back here once, taking the inactive branch.
    if (time >= disableTime)
    {
      stopDisable();
    }
    else
    {
      // Rounds up to whole minutes so the button never shows 0 while time remains: 61000 ms left
      // gives (61000 + 59999) / 60000 = 2, and 1 ms left gives 1.
      int minutes = (int) ((disableTime - time + (1000L * 60) - 1) / (1000L * 60));
      sb.setLength(0);
      sb.append(DISABLE_BUTTON_PREFIX_TEXT);
      sb.append(minutes);
      sb.append(DISABLE_BUTTON_SUFFIX_TEXT);
      // For exactly one minute the last character of the suffix is dropped, turning "minutes" into
      // "minute".
      if (minutes == 1)
      {
        sb.setLength(sb.length() - 1);
      }
      final String text = sb.toString();
      sb.setLength(0);
      if (!disableButton.getText().equals(text))
      {
        disableButton.setText(text);
        disableButton.setForeground(ALARM_DISABLED_COLOR);
        disableButton.setToolTipText(ALARM_DISABLED_TOOLTIP_TEXT);
      }
    }
  }
  
}
