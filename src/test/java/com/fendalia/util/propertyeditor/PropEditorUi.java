package com.fendalia.util.propertyeditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;

/** Finds components of shown dialogs for the property-editor tests. */
final class PropEditorUi
{
  private PropEditorUi()
  {
  }

  /** Returns the first button with the given text under the container, or null. */
  static AbstractButton findButton(Container cont, String text)
  {
    for(Component c : cont.getComponents())
    {
      if(c instanceof AbstractButton && text.equals(((AbstractButton)c).getText()))
        return (AbstractButton)c;
      final AbstractButton b;
      if(c instanceof Container && (b=findButton((Container)c, text)) != null)
        return b;
    }
    return null;
  }

  /** Returns all components of the given class under the container, in order. */
  static <T> List<T> findAll(Container cont, Class<T> cls)
  {
    final List<T> list = new ArrayList<>();
    for(Component c : cont.getComponents())
    {
      if(cls.isInstance(c))
        list.add(cls.cast(c));
      if(c instanceof Container)
        list.addAll(findAll((Container)c, cls));
    }
    return list;
  }

  /** Waits up to 5 s for a showing dialog with the given title. */
  static Dialog waitForDialog(String title) throws InterruptedException
  {
    for(int i=0; i<100; ++i)
    {
      for(Window w : Window.getWindows())
      {
        if(w instanceof Dialog && w.isShowing() && title.equals(((Dialog)w).getTitle()))
          return (Dialog)w;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no dialog \"" + title + "\"");
  }
}
