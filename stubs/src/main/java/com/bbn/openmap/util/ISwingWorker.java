// Stand-in for the map toolkit's background worker type (com.bbn.openmap.util.ISwingWorker), written from this project's calls.
package com.bbn.openmap.util;

/** A job run off the event thread whose result is handed back on it. */
public interface ISwingWorker<T> {
  void execute();
}
