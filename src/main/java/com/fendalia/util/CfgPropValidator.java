package com.fendalia.util;

/**
 * Class CfgPropValidator checks values for a configuration property item,
 * either against a list of allowed values or against a numeric range.
 */
public class CfgPropValidator
{
  private final Object[] validValuesArr;
  private final Number minValueObj,maxValueObj;

  /**
   * Creates a validator that accepts only the given values.  A value
   * matches an entry when their string forms are equal.
   * @param validValuesArr array of allowed values.
   */
  public CfgPropValidator(Object[] validValuesArr)
  {
    this.validValuesArr = validValuesArr;
    minValueObj = maxValueObj = null;
  }

  /**
   * Creates a validator that accepts numbers from 'minValueObj' to
   * 'maxValueObj', inclusive.
   * @param minValueObj minimum value.
   * @param maxValueObj maximum value.
   */
  public CfgPropValidator(Number minValueObj, Number maxValueObj)
  {
    validValuesArr = null;
    this.minValueObj = minValueObj;
    this.maxValueObj = maxValueObj;
  }

  /**
   * Returns the allowed values (for editors that offer a choice).
   * @return the array of allowed values, or null for a range validator.
   */
  public Object[] getValidValuesArr()
  {
    return validValuesArr;
  }

  /**
   * Checks the given value.
   * @param valueObj the value to check.
   * @return true if the value is allowed, false if not.
   */
  public boolean isValueValid(Object valueObj)
  {
    if(validValuesArr != null)
    {  //check against list of allowed values
      final String str = String.valueOf(valueObj);
      for(Object obj : validValuesArr)
      {
        if(String.valueOf(obj).equals(str))
          return true;
      }
      return false;
    }
    if(!(valueObj instanceof Number))
      return false;
    final double val = ((Number)valueObj).doubleValue();
    return val >= minValueObj.doubleValue() && val <= maxValueObj.doubleValue();
  }
}
