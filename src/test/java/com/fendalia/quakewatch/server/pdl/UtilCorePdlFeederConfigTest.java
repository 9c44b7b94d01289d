package com.fendalia.quakewatch.server.pdl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.logging.Level;

import org.junit.jupiter.api.Test;

/** The PDL feeder's settings text as the server hands it to 'QWPdlFeederConfig.load'. */
class UtilCorePdlFeederConfigTest
{
  @Test
  void settingsTextSetsTypedValuesAndLeavesOthersAtDefault()
  {
    final QWPdlFeederConfig cfg = new QWPdlFeederConfig();
    assertTrue(cfg.load("# PDL feeder\n" +
                        "pdlServerHost = localhost\n" +
                        "pdlServerPort=39988\n" +
                        "pdlMaxServerEventAgeDays : 1.5\n" +
                        "pdlRetryDelay = 5000\n" +
                        "shakemapUrlPrefixStr = \"http://127.0.0.1/archive/ \"\n" +
                        "pdlReceiverLogLevel = FINE\n"), cfg.getErrorMessage());
    assertEquals("localhost", cfg.pdlServerHostProp.stringValue());
    assertEquals(39988, cfg.pdlServerPortProp.intValue());
    assertEquals(1.5, cfg.pdlMaxServerEventAgeDaysProp.doubleValue());
    assertEquals(5000L, cfg.pdlRetryDelayProp.getValue());
    assertEquals("http://127.0.0.1/archive/ ", cfg.shakemapUrlPrefixStrProp.stringValue());
    assertEquals(Level.FINE, cfg.getPdlReceiverLogLevel());
    assertEquals(10, cfg.pdlMaxTriesProp.intValue());
    assertEquals("", cfg.getErrorMessage());
  }

  @Test
  void badSettingsAreReported()
  {
    QWPdlFeederConfig cfg = new QWPdlFeederConfig();
    assertFalse(cfg.load("pdlServerPort = 39x77\npdlMaxTries = 3"));
    assertTrue(cfg.getErrorMessage().contains("pdlServerPort"), cfg.getErrorMessage());
    assertEquals(39977, cfg.pdlServerPortProp.intValue());
    assertEquals(3, cfg.pdlMaxTriesProp.intValue());   //the good line is still taken

    cfg = new QWPdlFeederConfig();
    assertFalse(cfg.load("pdlServerHots = localhost"));
    assertTrue(cfg.getErrorMessage().contains("pdlServerHots"), cfg.getErrorMessage());

    cfg = new QWPdlFeederConfig();      //the level name is refused
    assertFalse(cfg.load("pdlReceiverLogLevel = LOUD"));
    assertTrue(cfg.getErrorMessage().startsWith("Illegal value for 'pdlReceiverLogLevel'"));
    assertEquals(Level.INFO, cfg.getPdlReceiverLogLevel());
  }
}
