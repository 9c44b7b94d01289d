package com.fendalia.quakewatch.server.pdl;

import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgProperties;

import java.util.logging.Level;

/**
 * Class QWPdlFeederConfig is used to load the 'PDLFeeder' configuration
 * properties
 */
public class QWPdlFeederConfig
{
  /**
   * Stays empty unless load records a failure.
   */
  private String errorMessage = "";
  private Level pdlReceiverLogLevelObj = Level.INFO;

  /**
   * Object containing the configuration properties.
   */
  public final CfgProperties cfgPropsObj = new CfgProperties();

  /**
   * Each add registers a property under its name with the given default value.
   */
  public final CfgPropItem pdlServerHostProp = cfgPropsObj.add("pdlServerHost","prod01-pdl01.cr.usgs.gov");
  public final CfgPropItem pdlServerPortProp = cfgPropsObj.add("pdlServerPort",Integer.valueOf(39977));
  public final CfgPropItem pdlAlternateServersProp = cfgPropsObj.add("pdlAlternateServers","prod02-pdl01.cr.usgs.gov:39977");

  public final CfgPropItem pdlTrackingFileProp = cfgPropsObj.add("pdlTrackingFile","pdldata/receiver_pdl_tracking.dat");
  /**
   * Measured in days, not milliseconds.
   */
  public final CfgPropItem pdlMaxServerEventAgeDaysProp = cfgPropsObj.add("pdlMaxServerEventAgeDays",Double.valueOf(3.0));

  public final CfgPropItem pdlReceiverStorageProp = cfgPropsObj.add("pdlReceiverStorage","pdldata/receiver_storage");
  public final CfgPropItem pdlReceiverIndexProp = cfgPropsObj.add("pdlReceiverIndex","pdldata/receiver_index.db");

  public final CfgPropItem pdlListenerIndexProp = cfgPropsObj.add("pdlListenerIndex","pdldata/listener_index.db");

  /**
   * 15 * 60 * 1000 = 900000 ms, which is 15 minutes. pdlStorageAge uses the same figure.
   */
  public final CfgPropItem pdlCleanupIntervalProp = cfgPropsObj.add("pdlCleanupInterval",Long.valueOf(15 * 60 * 1000));
  public final CfgPropItem pdlStorageAgeProp = cfgPropsObj.add("pdlStorageAge",Long.valueOf(15 * 60 * 1000));

  public final CfgPropItem pdlMaxTriesProp = cfgPropsObj.add("pdlMaxTries",Integer.valueOf(10));
  /**
   * 30 * 1000 = 30000 ms, which is 30 seconds.
   */
  public final CfgPropItem pdlRetryDelayProp = cfgPropsObj.add("pdlRetryDelay",Long.valueOf(30 * 1000));

  public final CfgPropItem dyfiUrlFormatStrProp = cfgPropsObj.add("dyfiUrlFormatStr","");
  public final CfgPropItem shakemapUrlPrefixStrProp = cfgPropsObj.add("shakemapUrlPrefixStr","https://earthquake.usgs.gov/archive/product/");
  public final CfgPropItem shakemapUrlSuffixStrProp = cfgPropsObj.add("shakemapUrlSuffixStr","");

  /**
   * 16 * 1024 = 16384 bytes.
   */
  public final CfgPropItem pdlMaxByteContentLengthProp = cfgPropsObj.add("pdlMaxByteContentLength",Integer.valueOf(16 * 1024));

  public final CfgPropItem pdlIndexerDatabaseProp = cfgPropsObj.add("pdlIndexerDatabase","pdldata/productIndex.db");

  /**
   * The default text is "INFO", taken from Level.toString. Any configured value must be accepted
   * by Level.parse in load, which takes a level name or an integer value.
   */
  public final CfgPropItem pdlReceiverLogLevelProp = cfgPropsObj.add("pdlReceiverLogLevel",pdlReceiverLogLevelObj.toString());

  /**
   * Loads and parses the specified list of Quake Watch PDL feeder configuration properties.
   * @param settingsStr the list of properties to load and parse.
   * @return true if successful, false if an error occurred.
   */
  public boolean load(String settingsStr)
  {
    boolean successful = cfgPropsObj.load(settingsStr);
    if(successful)
    {
      try
      {
        // If parsing fails, pdlReceiverLogLevelObj keeps its earlier value, errorMessage
        // records the problem and load returns false.
        pdlReceiverLogLevelObj = Level.parse(pdlReceiverLogLevelProp.stringValue());
      }
      catch(Exception ex)
      {
        errorMessage = "Illegal value for '" +
            pdlReceiverLogLevelProp.getName() +
            "' (\"" + pdlReceiverLogLevelProp.stringValue() +
            "\"), must be one of:  OFF, SEVERE, WARNING, INFO, CONFIG, FINE, FINER, FINEST, ALL";
        successful = false;
      }
    }
    else
    {
      // On a load failure, the message comes from the properties object.
      errorMessage = cfgPropsObj.getErrorMessage();
    }
    return successful;
  }

  /**
   * Gets the error-message string set during configuration loading.
   * @return the error-message string set during configuration loading.
   */
  public String getErrorMessage()
  {
    return errorMessage;
  }

  /**
   * Gets the 'pdlReceiverLogLevel' value.
   * @return the 'pdlReceiverLogLevel' value.
   */
  public Level getPdlReceiverLogLevel()
  {
    return pdlReceiverLogLevelObj;
  }
}
