package com.fendalia.util;

/**
 * Instances of this class are used to hold archivable data as a data 
 * object and a timestamp value.
 */
public class ArchivableData extends ValueTimeBlock implements
                                                        Archivable
{
  /**
   * Constructor for this class.
   * @param dataObj data object for use in creating archivable
   * string representation.
   * @param timestamp the date/time value as a long (in msec., 
   * since Jan. 1, 1970).
   */
  public ArchivableData(Object dataObj, long timestamp)
  {
    // The timestamp is in milliseconds since the Unix epoch.
    super(dataObj,timestamp);
  }

  /**
   * Constructor for this class.
   * @param dataStr the archivable string representation of the
   * data and timestamp.
   * @exception IllegalArgumentException if no ",value,time" block can
   * be parsed from 'dataStr'.
   */
  public ArchivableData(String dataStr) throws IllegalArgumentException
  {
    // Throws IllegalArgumentException whenever the string parses to no value-time block; an empty
    // object is never created.
    this(getCheckValueTimeBlk(dataStr));   //create object with parsed values
  }

  /**
   * Constructor for this class.
   * @param dataStr the archivable string representation of the
   * data and timestamp.
   * @param dumyMrkrParam dummy (unused) marker parameter so that this
   * constructor does not conflict with identical null-valued 'dataStr'
   * string constructor.
   * @exception IllegalArgumentException if 'dataStr' object is null or
   * no ",value,time" block can be parsed from 'dataStr'.
   */
  public ArchivableData(String dataStr, Marker dumyMrkrParam)
                                                   throws IllegalArgumentException
  {
    // This parses the same way as the one-argument constructor. The marker only disambiguates a
    // literal null, since new ArchivableData(null) would match both the String and the
    // ValueTimeBlock constructors.
    this(getCheckValueTimeBlk(dataStr));   //create object with parsed values
  }

  /**
   * Constructor for this class.
   * @param valTimeBlk the ValueTimeBlock object containing the data.
   */
  public ArchivableData(ValueTimeBlock valTimeBlk)
  {
    // The data and timestamp fields are copied, not the block itself. A null block throws
    // NullPointerException.
    this(valTimeBlk.data,valTimeBlk.timestamp);
  }


  /**
   * Parses a value-time block object from the given string.
   * @param dataStr the data string.
   * @return a ValueTimeBlock object.
   */
  protected static ValueTimeBlock getCheckValueTimeBlk(String dataStr)
                                                      throws IllegalArgumentException
  {
    final ValueTimeBlock blkObj;
    // A null result means no block was found. It is turned into an exception so that constructors
    // never receive null.
    if((blkObj=getValueTimeBlock(dataStr)) != null)
      return blkObj;
    throw new IllegalArgumentException("Error processsing " +
                                                           "data string into value-time block");
  }
}
