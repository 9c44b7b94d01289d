// Stand-in for the map toolkit's com.bbn.openmap.proj.Length, written from this project's calls.
package com.bbn.openmap.proj;

/** Units of distance on the ground. */
public enum Length {
  METER(1.0);

  private final double meters;

  Length(double meters) { this.meters = meters; }

  public double toMeters(double value) { return value * meters; }
}
