package com.fendalia.util;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Class ListComparator orders objects by the position of their string
 * values in a given list; objects not in the list come after all listed
 * ones and compare as equal to each other.
 */
public class ListComparator implements Comparator
{
  private final List<String> orderList;

  /**
   * Creates a comparator.
   * @param orderArr the strings in the wanted order.
   */
  public ListComparator(String[] orderArr)
  {
    orderList = Arrays.asList(orderArr);
  }

  public int compare(Object obj1, Object obj2)
  {
    return Integer.compare(getPosition(obj1), getPosition(obj2));
  }

  private int getPosition(Object obj)
  {
    final int pos = orderList.indexOf(String.valueOf(obj));
    return (pos >= 0) ? pos : orderList.size();
  }
}
