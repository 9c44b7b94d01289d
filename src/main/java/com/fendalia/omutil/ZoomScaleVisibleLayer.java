package com.fendalia.omutil;

/**
 * Methods for a layer whose visibility depends on the zoom scale.
 */
public interface
	ZoomScaleVisibleLayer
{
	     /**
	      * Whether the layer shows outside its zoom scale range.
	      */
	     public boolean
	            getOutsideZoomScaleVisibleFlag();

	     /**
	      * Lower and upper bounds of that zoom scale range.
	      */
	     public int
	            getMinZoomScaleVisibleVal();

	     public int
	            getMaxZoomScaleVisibleVal();
}
