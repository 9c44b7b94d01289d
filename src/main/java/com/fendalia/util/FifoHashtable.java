package com.fendalia.util;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Class FifoHashtable is a hash table whose keys, values and entries
 * are iterated in the order they were put in (or in the order given by
 * 'putSort()').
 */
public class FifoHashtable extends LinkedHashMap
{
  /**
   * Returns the keys, in table order.
   * @return A new vector of the keys.
   */
  public Vector getKeysVector()
  {
    return new Vector(keySet());
  }

  /**
   * Puts an entry at its sorted position:  before the first entry that
   * compares greater, so entries that compare equal keep the order they
   * were put in.  An entry with the same key is removed first.
   * @param key the key.
   * @param value the value.
   * @param sortByKeyFlag true to compare keys, false to compare values.
   * @param comparatorObj the comparator to use.
   */
  public void putSort(Object key, Object value,
                            boolean sortByKeyFlag, Comparator comparatorObj)
  {
    remove(key);
    final ArrayList<Map.Entry> entriesList = new ArrayList<>();
    for(Object obj : entrySet())
      entriesList.add(new AbstractMap.SimpleEntry((Map.Entry)obj));
    int pos = 0;
    while(pos < entriesList.size() && comparatorObj.compare(
              sortByKeyFlag ? key : value, sortByKeyFlag ?
              entriesList.get(pos).getKey() : entriesList.get(pos).getValue()) >= 0)
    {
      ++pos;
    }
    entriesList.add(pos, new AbstractMap.SimpleEntry(key, value));
    clear();
    for(Map.Entry entryObj : entriesList)
      put(entryObj.getKey(), entryObj.getValue());
  }
}
