package com.fendalia.quakewatch.util;

import com.fendalia.util.TwoStringBlock;

/**
 * Class CubeCodeTranslator translates the one-character codes of CUBE
 * messages into the type names used in XML messages.
 */
public class CubeCodeTranslator
{
  /**
   * Location-method codes with their algorithm and class strings (the
   * upper-case code is automatic, the lower-case code reviewed).
   */
  private static final String[][] LOC_METHOD_TABLE = {
      {"A","Binder","Hypocenter"},
      {"E","Hypoellipse","Hypocenter"},
      {"H","Hypoinverse","Hypocenter"},
      {"L","Locsat","Hypocenter"}};

  /**
   * Private constructor; this class holds only static methods.
   */
  private CubeCodeTranslator()
  {
  }

  /**
   * Translates a CUBE magnitude-type code (for example "L") into a
   * magnitude-type string (for example "ML").
   * @param codeStr the one-character magnitude-type code.
   * @return The magnitude-type string, or null if the code is not known.
   */
  public static String fromCubeMagType(String codeStr)
  {
    if(codeStr == null || codeStr.length() != 1)
      return null;
    final String str;        //same letters as in the client's magnitude display
    switch(Character.toUpperCase(codeStr.charAt(0)))
    {
      case 'B':  case 'P':  str = "b";    break;   //body wave
      case 'C':  case 'D':  str = "d";    break;   //duration
      case 'E':             str = "e";    break;   //energy
      case 'G':             str = "l";    break;
      case 'I':             str = "i";    break;
      case 'L':             str = "L";    break;   //local
      case 'N':             str = "bLg";  break;
      case 'O':  case 'W':  str = "w";    break;   //moment
      case 'S':             str = "s";    break;   //surface wave
      case 'T':             str = "t";    break;
      default:              return null;
    }
    return "M" + str;
  }

  /**
   * Translates a CUBE location-method code.
   * @param codeStr the one-character location-method code.
   * @return A block holding the algorithm string ('string1') and the class
   * string ('string2'), or null if the code is not known.
   */
  public static TwoStringBlock fromCubeLocMethod(String codeStr)
  {
    if(codeStr != null)
    {
      for(String[] entry : LOC_METHOD_TABLE)
      {  //for each table entry; check code (in either case)
        if(entry[0].equalsIgnoreCase(codeStr))
          return new TwoStringBlock(entry[1],entry[2]);
      }
    }
    return null;
  }
}
