package com.fendalia.util.gui;

/**
 * Class IstiSmallLogo holds the image data for the small developer logo.
 * The data is a blank (transparent, 32x32) PNG image standing in for the
 * logo artwork, which the project does not include.
 */
public class IstiSmallLogo
{
  /** The PNG image data. */
  public static final byte[] dataArray = {
    -119,80,78,71,13,10,26,10,0,0,0,13,73,72,68,82,0,0,0,32,0,0,0,32,8,6,
    0,0,0,115,122,122,-12,0,0,0,26,73,68,65,84,120,-38,-19,-63,1,1,0,0,0,
    -126,32,-1,-81,110,72,64,1,0,0,0,-17,6,16,32,0,1,-55,-75,-61,-79,0,0,
    0,0,73,69,78,68,-82,66,96,-126};
}
