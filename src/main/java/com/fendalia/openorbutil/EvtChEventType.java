package com.fendalia.openorbutil;

/**
 * Class EvtChEventType holds the domain and type names of an event-channel
 * event type.
 */
public class EvtChEventType
{
  /** The domain name. */
  public final String domainStr;
  /** The type name. */
  public final String typeStr;

  /**
   * Creates an event type.
   * @param domainStr the domain name.
   * @param typeStr the type name.
   */
  public EvtChEventType(String domainStr, String typeStr)
  {
    this.domainStr = domainStr;
    this.typeStr = typeStr;
  }

  /**
   * Returns the list-entry form of this event type, "domain:type".
   * @return the list-entry string.
   */
  public String toListString()
  {
    return domainStr + ":" + typeStr;
  }
}
