package com.fendalia.quakewatch.client.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The event note names the nearest place of the location-note data, in the units chosen. */
class GisLocationDistanceTest
{
  @Test
  void noteNamesNearestPlaceInChosenUnits()
  {
    final QWLocationDistance distanceObj = QWLocationDistance.getInstance();
    final int units = distanceObj.getMeasurementUnits();
    try
    {
      assertTrue(distanceObj.isDataValid());
      distanceObj.setMeasurementUnits(0);           //kilometers
      assertEquals("17 km NNE of Los Angeles, CA", distanceObj.getNearestPointString(34.2, -118.2));
      assertEquals("11 km SW of San Francisco, CA", distanceObj.getNearestPointString(37.7, -122.5));
      distanceObj.setMeasurementUnits(2);           //miles
      assertEquals("11 mi NNE of Los Angeles, CA", distanceObj.getNearestPointString(34.2, -118.2));
      // no place within the given distance (kilometers)
      assertNull(distanceObj.getNearestPointString(34.2, -118.2, 10));
    }
    finally
    {
      distanceObj.setMeasurementUnits(units);
    }
  }
}
