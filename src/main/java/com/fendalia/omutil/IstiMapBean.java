package com.fendalia.omutil;

import com.bbn.openmap.BufferedMapBean;
import com.bbn.openmap.Layer;
import com.fendalia.util.TimeConstants;

import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * class IstiMapBean extends the MapBean class to enhance it's process of
 * removing layers from the internal list.
 */
public class IstiMapBean extends BufferedMapBean implements TimeConstants
{
	private static final long serialVersionUID = 1L;

	/** The target time value for the next purge of "removed layers"; used with purgeInterval */
	private long nextPurgeTime;
	/**
	 * The rate value for periodic purging of the "removed layers" queue; default is 5 minutes.
	 * <p>
	 * Note: To purge "removed layers" as soon as possible this value should be 0.
	 */
	private volatile long purgeInterval = 300000L;
	/** The forced purge request.  Allows a user to force a purge regardless of the time schedule. */
	private volatile boolean forceFlag;
	
	static {
		// The notice is logged at most once, and the flag stays set afterwards.
		if(!suppressCopyright) {
			Logger.getLogger(IstiMapBean.class.getName()).info(getCopyrightMessage().trim());
			suppressCopyright = true;
		}
	}

	/**
	 * Returns the "purged layers" rate value that has been set. 
	 * @return the purge interval set in milliseconds.
	 */
	public long getPurgeInterval()
	{
		return purgeInterval;
	}

	/**
	 * Notifies and removes layers, forcing the purge.
	 */
	@Override
	public void purgeAndNotifyRemovedLayers()
	{
		// This form always forces; off the EDT it only records the request.
		purgeAndNotifyRemovedLayers(System.currentTimeMillis(), true);
	}

	/**
	 * Notifies and removes layers.
	 * <p>
	 * The "removed layers" queue is only processed on the Event Dispatch
	 * thread - EDT, and only when the purge is forced or the scheduled purge
	 * time has been reached.  When called on another thread with a forced
	 * purge, the force request is saved for the next call on the EDT.
	 * @param now the current time as obtained from System.currentTimeMillis()
	 * @param forcePurge true to force the purge regardless of the "purged layers" scheduled time value 
	 */
	public void purgeAndNotifyRemovedLayers(long now, boolean forcePurge)
	{
		Layer[] layers = null;
		// removedLayers is drained only on the EDT; other threads can only set forceFlag.
		if(SwingUtilities.isEventDispatchThread()) {
			synchronized (removedLayers) {
				final int numToRemove = removedLayers.size();
				// An empty queue returns without consuming a pending force or moving the schedule.
				if(numToRemove == 0) {
					return;
				}
				// With the 300000 ms default and a last purge at t, unforced calls before t +
				// 300000 do nothing.
				if(!forceFlag && !forcePurge) {
					if(now < nextPurgeTime) {
						return;
					}
				}
				// A pending force request is consumed by this purge.
				forceFlag = false;
				layers = removedLayers.toArray(new Layer[numToRemove]);
				removedLayers.clear();
			}
			// set after unlock
			nextPurgeTime = now + purgeInterval;
		} else if(forcePurge) {
			forceFlag = true;
		}
		if(layers != null) {
			for (Layer layer : layers) {
				// Layers are notified outside the lock, so removed() never runs while
				// removedLayers is held.
				layer.removed(this);
			}
			layers = null;
		}
	}

	/**
	 * Changes the "purged layers" rate value.
	 * 
	 * @param purgeIntervalMillis the amount of time in milliseconds between removed layer purges;
	 * 0 to purge as soon as possible
	 */
	public void setPurgeInterval(long purgeIntervalMillis) {
		this.purgeInterval = purgeIntervalMillis;
	}
}
