/*
 * Loads seismic network descriptions, one per line, from a named regions file or else from a
 * classpath resource, and serves them as a cached list or by network-code lookup. Each line is
 * parsed by SeismicNetworkInfoEntry.valueOf, and lines that throw or give null are skipped. The
 * first call to the collection loader fixes the cache, so a file name passed later has no effect.
 * The entry point reads the same sources without the cache and prints each parsed entry to
 * standard output.
 */
package com.fendalia.omutil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A SeismicNetworkInfoFactory class.
 */
public class SeismicNetworkInfoFactory {
  /**
   * Filled once by the synchronized loader and never reset; it is null only before the first load,
   * and afterwards holds an ArrayList or an immutable empty list.
   */
  private static List<SeismicNetworkInfo> seismicNetworkInfoList = null;

  /**
   * createSeismicNetworkInfo.
   *
   * @param line String
   * @return SeismicNetworkInfo
   */
  public static SeismicNetworkInfo createSeismicNetworkInfo(String line) {
    return SeismicNetworkInfoEntry.valueOf(line);
  }

  /**
   * getRegionsReader.
   *
   * @param regionsFileName String
   * @return BufferedReader
   */
  public static BufferedReader getRegionsReader(String regionsFileName) {
    // A null or empty name, or a file that cannot be opened, falls through to the classpath
    // resource; the open failure is swallowed.
    if ((regionsFileName != null) && !regionsFileName.isEmpty()) {
      try {
        return new BufferedReader(new FileReader(regionsFileName));
      } catch (Exception exception) {
        // do nothing
      }
    }

    regionsFileName = "regions.txt";
    InputStream is = ClassLoader.getSystemResourceAsStream(regionsFileName);
    if (is == null) {
      // Callers must handle null: the loader then caches an empty list, while printRegions exits
      // the process.
      return null;
    }
    return new BufferedReader(new InputStreamReader(is));
  }

  /**
   * getSeismicNetworkInfo.
   *
   * @param network String
   * @return SeismicNetworkInfo
   */
  public static SeismicNetworkInfo getSeismicNetworkInfo(String network) {
    if (network != null) {
      // Upper-cased before an exact comparison, so a lookup of "ab" matches only an entry whose
      // code is "AB"; the first match in file order wins.
      network = network.toUpperCase();
      for (SeismicNetworkInfo seismicNetworkInfo : getSeismicNetworkInfoCollection()) {
        if (seismicNetworkInfo.getNetworkCode().equals(network)) {
          return seismicNetworkInfo;
        }
      }
    }
    return null;
  }

  /**
   * Returns a collection of SeismicNetworkInfo objects.
   *
   * @return A Collection of SeismicNetworkInfo objects.
   */
  public static Collection<SeismicNetworkInfo> getSeismicNetworkInfoCollection() {
    return getSeismicNetworkInfoCollection(null);
  }

  /**
   * Returns a collection of SeismicNetworkInfo objects.
   *
   * @param regionsFileName String
   * @return A Collection of SeismicNetworkInfo objects.
   */
  public static synchronized Collection<SeismicNetworkInfo> getSeismicNetworkInfoCollection(String regionsFileName) {
    // The argument only matters on the first call; once cached, every later call returns the same
    // list whatever file name it is given.
    if (seismicNetworkInfoList == null) {
      try {
        try (BufferedReader reader =
                 getRegionsReader(regionsFileName)) {
          if (reader != null) {
            String line;
            SeismicNetworkInfo seismicNetworkInfo;
            while ((line = reader.readLine()) != null) {
              // A line that throws a RuntimeException or parses to null is skipped rather than
              // ending the load.
              try {
                seismicNetworkInfo = createSeismicNetworkInfo(line);
              } catch (RuntimeException ex) {
                seismicNetworkInfo = null;
              }
              if (seismicNetworkInfo == null) {
                continue;
              }
              if (seismicNetworkInfoList == null) {
                // Created lazily, so input with no usable lines ends up as the shared empty list
                // below.
                seismicNetworkInfoList = new ArrayList<SeismicNetworkInfo>();
              }
              seismicNetworkInfoList.add(seismicNetworkInfo);
            }
          }
        }
      } catch (Exception ex) {
        // do nothing
      }
      // Any reading error is swallowed, so a partial read keeps the entries gathered before it and
      // a total failure caches an empty list.
      if (seismicNetworkInfoList == null) {
        seismicNetworkInfoList = Collections.emptyList();
      }
    }
    return seismicNetworkInfoList;
  }

  /**
   * The application entry point.
   * @param args String[]
   */
  public static void main(String [] args) {
    // One builder is shared across all files and cleared before and after each entry is printed.
    StringBuilder sb = new StringBuilder();
    if ((args != null) && (args.length > 0)) {
      for (String regionsFileName : args) {
        printRegions(sb, regionsFileName);
      }
    } else {
      printRegions(sb, null);
    }
  }

  /**
   * printRegions.
   * @param sb StringBuilder
   * @param regionsFileName String
   */
  public static void printRegions(StringBuilder sb, String regionsFileName) {
    try {
      try (BufferedReader reader = getRegionsReader(regionsFileName)) {
        if (reader == null) {
          System.err.println("Could not find regions (" + regionsFileName + ")");
          // A single missing source stops the whole process, so later file names in args are never
          // printed.
          System.exit(1);
        } else {
          String line;
          SeismicNetworkInfo seismicNetworkInfo;
          while ((line = reader.readLine()) != null) {
            try {
              seismicNetworkInfo = createSeismicNetworkInfo(line);
            } catch (RuntimeException ex) {
              seismicNetworkInfo = null;
            }
            if (seismicNetworkInfo == null) {
              continue;
            }
            sb.setLength(0);
            seismicNetworkInfo.getText(sb);
            System.out.println(sb);
            sb.setLength(0);
            System.out.flush();
          }
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
