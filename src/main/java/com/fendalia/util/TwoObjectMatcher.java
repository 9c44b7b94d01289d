package com.fendalia.util;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Class TwoObjectMatcher holds a set of object pairs and tells whether
 * a given pair is in the set.
 */
public class TwoObjectMatcher
{
  private final HashSet<Object> pairsSet = new HashSet<>();

  /**
   * Adds a pair.
   * @param obj1 the first object.
   * @param obj2 the second object.
   */
  public synchronized void add(Object obj1, Object obj2)
  {
    pairsSet.add(Arrays.asList(obj1, obj2));
  }

  /**
   * Removes a pair.
   * @param obj1 the first object.
   * @param obj2 the second object.
   */
  public synchronized void remove(Object obj1, Object obj2)
  {
    pairsSet.remove(Arrays.asList(obj1, obj2));
  }

  /**
   * Tests for a pair.
   * @param obj1 the first object.
   * @param obj2 the second object.
   * @return true if the pair (by 'equals()') has been added.
   */
  public synchronized boolean contains(Object obj1, Object obj2)
  {
    return pairsSet.contains(Arrays.asList(obj1, obj2));
  }

  /**
   * Returns true if no pairs are held.
   * @return true if empty.
   */
  public synchronized boolean isEmpty()
  {
    return pairsSet.isEmpty();
  }

  /**
   * Removes all pairs.
   */
  public synchronized void clear()
  {
    pairsSet.clear();
  }
}
