package com.fendalia.omutil;

import com.bbn.openmap.PropertyConsumer;
import com.bbn.openmap.dataAccess.mapTile.StandardMapTileFactory;
import com.bbn.openmap.layer.imageTile.MapTileLayer;
import com.bbn.openmap.util.PropUtils;
import com.fendalia.util.UtilFns;

import java.util.Properties;

/**
 * class IstiMapTileLayer determines which TileFactory to use when none is
 * specified in the properties.
 */
public class IstiMapTileLayer extends MapTileLayer
{
	private static final long serialVersionUID = 1L;

	public IstiMapTileLayer() {
		// No factory is passed here; setProperties chooses one when the properties name none.
		super(null);
	}

	/**
	 * Get the properties for this Layer.  The Properties are an
	 * indication to the viewer of what sort of wildcarded properties
	 * can be defined.  The Properties labels are shown to the user in
	 * the LayerEditor.  The Viewer should place the current settings
	 * for the Layer in the defaults fields of the Properties.
	 * @param props Properties for the current layer. The PropertyInfo
	 * will be interrogated if possible.
	 * @return the property info.
	 */
	@Override
	public Properties getPropertyInfo(Properties props) {
		props = super.getPropertyInfo(props);
		if (tileFactory instanceof PropertyConsumer) {
            ((PropertyConsumer) tileFactory).getPropertyInfo(props);
		}
		// Cache settings are listed in initProperties only when the factory reports them, so the
		// application offers editors for just those.
		if (props.get("localCacheRootDir") != null) {
			String text = props.getProperty("initProperties");
			text = IstiOmUtilFns.appendText(text, "localCacheRootDir");
			props.put("initProperties", text);
		}
		if (props.get("enableLocalCache") != null) {
			String text = props.getProperty("initProperties");
			text = IstiOmUtilFns.appendText(text, "enableLocalCache");
			props.put("initProperties", text);
		}
		return props;
	}

	/**
	 *  Set the properties for the PropertyConsumer.  The Properties
	 *  object being passed to the PropertyConsumer (your component)
	 *  is going to be given a prefix if you are using a
	 *  PropertyHandler, so when you use the Properties object, you
	 *  have to use the prefix passed into the setProperties function.
	 *
	 * @param prefix a String used by the PropertyConsumer to prefix
	 *        all the property values it's interested in.
	 * @param props a collection of properties to set.
	 */
	@Override
	public void setProperties(String prefix, Properties props) {
		String keyPrefix = PropUtils.getScopedPropertyPrefix(prefix);
		String classNameKey = keyPrefix + "tileFactory";
		String className = props.getProperty(classNameKey);
		// This applies only when no factory class is configured. A URL root directory selects the
		// server factory; otherwise the standard factory is used.
		if (className == null) {
			String rootDirStr = props.getProperty(keyPrefix + "rootDir");
			if (UtilFns.isURLAddress(rootDirStr)) {
				className = IstiServerMapTileFactory.class.getName();
			} else {
				className = StandardMapTileFactory.class.getName();
			}
			// The choice is written back so the base class reads it; this changes the caller's
			// Properties object.
			props.put(classNameKey, className);
		}
		super.setProperties(prefix, props);
	}
}
