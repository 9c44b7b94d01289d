package com.fendalia.quakewatch.util;

import com.fendalia.quakewatch.alert.AlertSenderInterface;
import com.fendalia.util.ProgramInformationInterface;

import java.util.List;

/**
 * Interface QWProgramInformationInterface adds to the program information
 * what the alert recipients need from the program.
 */
public interface QWProgramInformationInterface extends ProgramInformationInterface
{
  /**
   * @return the list of alert recipients of the program.
   */
  public List getAlertRecipientsList();

  /**
   * Determines if a functionality is supported by the program.
   * @param funcCode the functionality code (1 = global-alarm filtering).
   * @return true if the functionality is supported.
   */
  public boolean isFunctionalitySupported(int funcCode);

  /**
   * Returns the alert sender of a given type.
   * @param senderClass the class (or interface) the sender must be an
   * instance of.
   * @return the alert sender, or null if the program has none of the type.
   */
  public AlertSenderInterface getAlertSender(Class senderClass);
}
