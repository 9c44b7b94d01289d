package com.fendalia.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

/**
 * Class BufOrderedVector is a vector whose iterator returns the elements
 * set as "iterate-last" items first, in slot order, and then the others.
 * A graphics list that draws from its end (first-added on top) thus draws
 * these items last, on top, and finds them first.  The iterator works on
 * a copy, so the vector may be changed during the iteration.
 */
public class BufOrderedVector extends Vector
{
  private Object[] iterateLastArr = new Object[0];

  /**
   * Sets the element to be iterated last at the given slot.
   * @param slotIdx the slot index (lower slots come first).
   * @param obj the element, or null to clear the slot.
   */
  public synchronized void setIterateLastListItem(int slotIdx, Object obj)
  {
    if(slotIdx >= iterateLastArr.length)
      iterateLastArr = Arrays.copyOf(iterateLastArr, slotIdx + 1);
    iterateLastArr[slotIdx] = obj;
  }

  /**
   * Clears all iterate-last slots.
   */
  public synchronized void clearIterateLastList()
  {
    iterateLastArr = new Object[0];
  }

  public synchronized Iterator iterator()
  {
    final ArrayList<Object> listObj = new ArrayList<>(size());
    for(Object lastObj : iterateLastArr)
    {  //add the items of each slot in slot order
      if(lastObj != null && !listObj.contains(lastObj) && contains(lastObj))
        listObj.add(lastObj);
    }
    for(Object obj : toArray())
    {
      if(!isIterateLastItem(obj))
        listObj.add(obj);
    }
    return listObj.iterator();
  }

  private boolean isIterateLastItem(Object obj)
  {
    for(Object lastObj : iterateLastArr)
    {
      if(lastObj != null && lastObj == obj)
        return true;
    }
    return false;
  }
}
