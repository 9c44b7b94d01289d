package com.fendalia.util;

import java.util.Collection;
import java.util.Vector;

/**
 * Class VectorSet is a vector that holds no duplicate elements:  adding
 * an element that is already present does nothing.
 */
public class VectorSet extends Vector
{
  public synchronized boolean add(Object obj)
  {
    return !contains(obj) && super.add(obj);
  }

  public synchronized boolean addAll(Collection collObj)
  {
    boolean retFlag = false;
    for(Object obj : collObj)
      retFlag |= add(obj);
    return retFlag;
  }
}
