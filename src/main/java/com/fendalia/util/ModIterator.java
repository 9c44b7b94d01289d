package com.fendalia.util;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Class ModIterator iterates over a copy of a list made when it is
 * created, so the list may be modified while the iteration goes on.
 */
public class ModIterator implements Iterator
{
  private final Object[] itemsArr;
  private int pos = 0;

  /**
   * Creates an iterator over a copy of the list.
   * @param listObj the list.
   * @param syncFlag true to synchronize on the list while copying it.
   */
  public ModIterator(List listObj, boolean syncFlag)
  {
    if(syncFlag)
    {
      synchronized(listObj)
      {
        itemsArr = listObj.toArray();
      }
    }
    else
      itemsArr = listObj.toArray();
  }

  /**
   * Creates an iterator over a copy of the list, synchronizing on the
   * list while copying it.
   * @param listObj the list.
   */
  public ModIterator(List listObj)
  {
    this(listObj, true);
  }

  public boolean hasNext()
  {
    return pos < itemsArr.length;
  }

  public Object next()
  {
    if(pos >= itemsArr.length)
      throw new NoSuchElementException();
    return itemsArr[pos++];
  }
}
