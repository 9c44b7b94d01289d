package com.fendalia.quakewatch.client.utils;

import com.fendalia.quakewatch.event.QWEvent;
import com.fendalia.quakewatch.logging.LoggerFactory;
import com.fendalia.util.gis.LocationDistance;

import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;

/**
 * Loads the appropriate location-note data file and provides
 * methods to retrieve nearby location-note strings based on
 * latitude-longitude values.
 */
public class QWLocationDistance
{
	/**
	 * Holds the single shared instance, created on first use.
	 */
	private static final AtomicReference<QWLocationDistance> locationDistance = new AtomicReference<>();
	private static final String LOCNOTE_DATA_FNAME = "gdata/LocationNoteData.txt";
	private static final Logger logger = LoggerFactory.getLogger(QWLocationDistance.class);

	private final LocationDistance distanceObj;

	public static QWLocationDistance getInstance()
	{
		// Concurrent first callers may each build an instance and load the data file.
		// compareAndSet keeps only the first, so all callers get the same object.
		if (locationDistance.get() == null)
		{
			locationDistance.compareAndSet(null, new QWLocationDistance());
		}
		return locationDistance.get();
	}

	/**
	 * Creates and loads the appropriate location-note data file.
	 */
	private QWLocationDistance()
	{
		// Loaded once per instance from a fixed relative path.
		distanceObj = new LocationDistance(LOCNOTE_DATA_FNAME);

		// Invalid data only logs a warning. The instance is still created and returned, so callers
		// should check isDataValid().
		if (!distanceObj.isDataValid())
		{
			logger.warn("Unable to load location-note data from file \"" +
					LOCNOTE_DATA_FNAME + "\"");
		}
	}

	/**
	 * Returns the measurement units used for the location-note
	 * distance/direction information.
	 * @return the measurement units value.
	 */
	public int getMeasurementUnits()
	{
		return distanceObj.getMeasurementUnits();
	}

	/**
	 * Gets a string for the nearest location-note point to the given
	 * latitude-longitude values.
	 * @param latVal the latitude value in degrees.
	 * @param lonVal the longitude value in degrees.
	 * @return the location string.
	 */
	public String getNearestPointString(double latVal, double lonVal)
	{
		return distanceObj.getNearestPointString(latVal, lonVal);
	}

	/**
	 * Gets a string for the nearest location-note point to the given
	 * latitude-longitude values, using only points that are less
	 * than a given distance away.
	 * @param latVal the latitude value in degrees.
	 * @param lonVal the longitude value in degrees.
	 * @param maxDistance maximum distance to consider.
	 * @return the location string.
	 */
	public String getNearestPointString(double latVal, double lonVal, double maxDistance)
	{
		return distanceObj.getNearestPointString(latVal, lonVal, maxDistance);
	}

	/**
	 * Gets a string for the nearest location-note point to the given event
	 * @param event one earthquake event.
	 * @return the location string.
	 */
	public String getNearestPointString(QWEvent event)
	{
		// Uses the event's latitude and longitude in degrees with no distance limit.
		return distanceObj.getNearestPointString(event.getLatitude(), event.getLongitude());
	}

	/**
	 * Returns a flag that indicates if the location-note data is valid.
	 * @return true if the location-note data is valid; false if not.
	 */
	public boolean isDataValid()
	{
		return distanceObj.isDataValid();
	}

	/**
	 * Sets the measurement units to use for the location-note
	 * distance/direction information.
	 * @param mu the measurement units value.
	 */
	public void setMeasurementUnits(int mu)
	{
		distanceObj.setMeasurementUnits(mu);
	}
}
