package com.fendalia.util;

import java.util.Locale;

/**
 * Class MeasurementUnits holds a measurement-units value:  0 = kilometers,
 * 1 = meters, 2 = miles, 3 = feet.  The first two are metric.
 */
public class MeasurementUnits
{
  /** Display name for the default units (by locale). */
  public static final String DEFAULT_DISPLAY_NAME = "Default";
  private static final String[][] UNITS_NAMES =
   { { "kilometer", "kilometers" }, { "meter", "meters" }, { "mile", "miles" }, { "foot", "feet" } };
  private int measurementUnits;

  /**
   * Creates a measurement-units object with the default units for the
   * default locale (miles in the United States, Liberia and Myanmar,
   * kilometers elsewhere).
   */
  public MeasurementUnits()
  {
    final String countryStr = Locale.getDefault().getCountry();
    measurementUnits = (countryStr.equals("US") || countryStr.equals("LR") ||
                                                    countryStr.equals("MM")) ? 2 : 0;
  }

  /**
   * @return the measurement units.
   */
  public int getMeasurementUnits()
  {
    return measurementUnits;
  }

  /**
   * Sets the measurement units.
   * @param mu the measurement units.
   */
  public void setMeasurementUnits(int mu)
  {
    measurementUnits = mu;
  }

  /**
   * @return true if the units are metric.
   */
  public boolean isMetric()
  {
    return isMetric(measurementUnits);
  }

  /**
   * @param mu the measurement units.
   * @return true if the units are metric.
   */
  public static boolean isMetric(int mu)
  {
    return mu == 0 || mu == 1;
  }

  /**
   * Returns the name of the units.
   * @param pluralFlag true for the plural name.
   * @param mu the measurement units.
   * @return the name of the units, or an empty string if not known.
   */
  public static String getMeasurementUnitsString(boolean pluralFlag, int mu)
  {
    return (mu >= 0 && mu < UNITS_NAMES.length) ? UNITS_NAMES[mu][pluralFlag ? 1 : 0] : "";
  }

  /**
   * @return a validator for the measurement-units display names
   * ("Default", "Metric", "Miles").
   */
  public static CfgPropValidator getCfgPropValidator()
  {
    return new CfgPropValidator(new Object[] { DEFAULT_DISPLAY_NAME, "Metric", "Miles" });
  }
}
