package com.fendalia.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Class SortedProperties is a 'Properties' table whose 'store()' writes
 * the entries sorted by key.
 */
public class SortedProperties extends java.util.Properties
{
  private static final long serialVersionUID = 1L;

  /**
   * @return the keys in sorted order.
   */
  public synchronized Enumeration<Object> keys()
  {
    return Collections.enumeration(sortedMap().keySet());
  }

  /**
   * @return a sorted, read-only copy of the entries (what 'store()' writes).
   */
  public Set<Map.Entry<Object,Object>> entrySet()
  {
    return Collections.unmodifiableSet(sortedMap().entrySet());
  }

  /**
   * @return a copy of the table sorted by key.
   */
  private synchronized TreeMap<Object,Object> sortedMap()
  {
    final TreeMap<Object,Object> mapObj = new TreeMap<Object,Object>(
                                       (a,b) -> String.valueOf(a).compareTo(String.valueOf(b)));
    for(Object keyObj : keySet())
      mapObj.put(keyObj,get(keyObj));
    return mapObj;
  }
}
