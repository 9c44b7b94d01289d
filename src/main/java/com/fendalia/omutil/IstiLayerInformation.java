package com.fendalia.omutil;

/**
 * An interface to mark an OpenMap Layer as being capable of
 * returning information to the GUI about the contents of the
 * Layer. If a Layer doesn't have any special information to
 * display, just use the OpenMap LayerStatusEvents.
 * <P>
 * If a Layer is receiving updates from a network datasource, which is
 * being asynchronously relayed to the Layer, then something might be
 * wrong with how the Layer is displaying the information relayed to it.
 * The updates should happen as quick and cleanly as the datasource
 * would dictate without any visible effects. If the Layer's displaying
 * of information is causing flickering or other noticeable problems that
 * interfere with the display, the layer could use the methods to indicate
 * what the problem was.
 */
public interface IstiLayerInformation {

  /**
   * Reset the error message that might have stopped the layer
   * from painting. Return the error message, if there was one.
   */
  public String clearErrorString();

  /**
   * When the layer is having a problem with painting, maybe
   * because of a data problem, this method will return the
   * problem.
   */
  public String getErrorString();
}
