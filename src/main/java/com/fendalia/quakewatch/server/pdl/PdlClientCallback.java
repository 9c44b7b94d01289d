package com.fendalia.quakewatch.server.pdl;

/**
 * Interface PdlClientCallback defines callback methods for a PDL client.
 */
public interface PdlClientCallback
{
  /**
   * Called when a complete record is available.
   * @param pdlRecordObj the complete record.
   */
  public void processRecord(QWConvMsgRecord pdlRecordObj);

  /**
   * Returns the feeder name string.
   * @return The feeder name string.
   */
  public String getFeederName();

  /**
   * Returns an associated feeder module name string.
   * @return An associated feeder module name string.
   */
  public String getFeederModuleName();
}
