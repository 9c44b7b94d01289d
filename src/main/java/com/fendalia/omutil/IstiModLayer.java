package com.fendalia.omutil;

import com.bbn.openmap.Layer;
import com.bbn.openmap.proj.Projection;

import java.awt.Container;
import java.util.Properties;

/**
 *  Class <code>IstiModLayer</code> is an abstract OpenMap Layer class that
 * extends from <code>com.bbn.openmap.Layer</code>.
 *
 *  Features supported:<br>
 *    - "Outside zoom scale visible" functionality - Gives the user the ability
 * to still see the vector content associated to this layer even if the map
 * view is beyond the specified zoom scale range.<br>
 *    - Layer zoom scale visibility range - Specifies the minimum and maximum
 * zoom levels where the map layer will be visible
 */
public abstract class IstiModLayer extends Layer implements ZoomScaleVisibleLayer
{
	/** Layer support for modified layer features. */
	private final IstiModLayerSupport layerSupportObj;

	/**
	 * Creates the OpenMap layer along with its layer support instance.
	 */
	public IstiModLayer()
	{
		// The support object is built with this layer and handles the zoom-scale settings. Each
		// property method below delegates to it after the base class has run.
		layerSupportObj = new IstiModLayerSupport(this);
	}

	/**
	 * Sets the properties for the Layer.
	 *
	 * @param prefix the prefix that the Layer should use to find
	 *        properties. For a property called "foo" for a Layer added
	 *        to the MapHandler with the "main" prefix, would result
	 *        in a property "main.foo" for the "foo" parameter.
	 * @param props the properties object to reach into for creating
	 *        the Layer.
	 */
	@Override
	public void setProperties(String prefix, Properties props)
	{
		// Base properties are applied first, then the zoom-scale ones are read from the same set.
		super.setProperties(prefix, props);
		layerSupportObj.setProperties(props);
	}

	/**
	 * Returns current properties for this Layer.
	 *
	 * @param props a Properties object to load the PropertyConsumer
	 *        properties into.
	 * @return Properties object containing PropertyConsumer
	 *         properties.
	 */
	@Override
	public Properties getProperties(Properties props)
	{
		props = super.getProperties(props);
		// The support adds its entries to the base-class result, and whatever object it returns is
		// the one handed back.
		props = layerSupportObj.getProperties(props);
		return props;
	}

	/**
	 * Returns a listing of properties for this Layer.
	 *
	 * @param props a Properties object to load the PropertyConsumer
	 *        properties into.
	 * @return Properties object containing PropertyConsumer
	 *         properties.
	 */
	@Override
	public Properties getPropertyInfo(Properties props)
	{
		props = super.getPropertyInfo(props);
		// Info entries are merged the same way: base class first, then the zoom-scale entries.
		props = layerSupportObj.getPropertyInfo(props);
		return props;
	}

	/**
	 * Gets list of init-properties names that indicate that the
	 * application should add a UI component for editing the property,
	 * or empty-string if none.  Property names should be separated by
	 * spaces.
	 * @return A String containing the initProperties value.
	 */
	public String getInitPropertiesNames()
	{
		return layerSupportObj.getInitPropertiesNames();
	}

	/**
	 * Checks if the current layer should be visible for outside-zoom-scale
	 * levels.
	 *
	 * @return boolean true if the layer should be visible for outside-zoom-scale
	 *         levels; false otherwise.
	 */
	public boolean checkOutsideZoomScaleVisible()
	{
		return layerSupportObj.checkOutsideZoomScaleVisible();
	}

	/**
	 * Returns the "outside zoom scale visible" flag.
	 * @return the "outside zoom scale visible" flag.
	 */
	@Override
	public boolean getOutsideZoomScaleVisibleFlag()
	{
		return layerSupportObj.getOutsideZoomScaleVisibleFlag();
	}

	/**
	 * Retrieves the minimum zoom scale present.
	 *
	 * @return the minimum valid zoom scale.
	 */
	@Override
	public int getMinZoomScaleVisibleVal()
	{
		return layerSupportObj.getMinZoomScaleVisibleVal();
	}

	/**
	 * Retrieves the maximum zoom scale present.
	 *
	 * @return the maximum valid zoom scale.
	 */
	@Override
	public int getMaxZoomScaleVisibleVal()
	{
		return layerSupportObj.getMaxZoomScaleVisibleVal();
	}

	/**
	 * Called when removed from a container; sets projection to null
	 * so the layer is ready to be placed in another container.
	 * 
	 * @param cont Container from which the Layer has been removed.
	 * @see com.bbn.openmap.Layer#removed(java.awt.Container)
	 */
	@Override
	public void removed(Container cont)
	{
		super.removed(cont);
		// The projection is cleared after the base removal, so the layer holds none from its old
		// container until a new one is set.
		setProjection((Projection) null);
	}

}
