package com.fendalia.util;

/**
 * Interface MeasurementUnitsInformation is implemented by objects that
 * show distances in selectable measurement units (see 'MeasurementUnits').
 */
public interface MeasurementUnitsInformation
{
  /**
   * @return the measurement units.
   */
  public int getMeasurementUnits();

  /**
   * Sets the measurement units.
   * @param mu the measurement units.
   */
  public void setMeasurementUnits(int mu);
}
