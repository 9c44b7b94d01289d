package com.fendalia.util;

/**
 * Class ValueTimeBlock holds a data value and a timestamp.
 */
public class ValueTimeBlock
{
  /** The data value. */
  public final Object data;
  /** The timestamp (milliseconds since Jan. 1, 1970). */
  public final long timestamp;

  /**
   * Creates a value-time block.
   * @param data the data value.
   * @param timestamp the timestamp (milliseconds since Jan. 1, 1970).
   */
  public ValueTimeBlock(Object data, long timestamp)
  {
    this.data = data;
    this.timestamp = timestamp;
  }

  /**
   * Parses a value-time block from a string ending with ",value,time".
   * @param str the string.
   * @return a new value-time block with the value string as data, or null
   * if no block can be parsed.
   */
  public static ValueTimeBlock getValueTimeBlock(String str)
  {
    final int tPos, vPos;
    if(str == null || (tPos=str.lastIndexOf(',')) <= 0 ||
                                            (vPos=str.lastIndexOf(',',tPos-1)) < 0)
    {
      return null;
    }
    try
    {
      return new ValueTimeBlock(str.substring(vPos+1,tPos),
                                          Long.parseLong(str.substring(tPos+1).trim()));
    }
    catch(NumberFormatException ex)
    {
      return null;
    }
  }
}
