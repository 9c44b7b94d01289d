/*
 * Subclasses the shared region boundaries layer, adding only a serialization version.
 */
package com.fendalia.quakewatch.omutil;

public class RegionBoundariesLayer extends com.fendalia.omutil.RegionBoundariesLayer {

    private static final long serialVersionUID = 1L;

}
