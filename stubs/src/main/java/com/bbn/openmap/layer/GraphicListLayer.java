// Stand-in for the map toolkit's shared base of its list layers (never named by the project:
// the location and shape layers get prepare, getList, setList and createLayerWorker from it),
// written from this project's calls.
package com.bbn.openmap.layer;

import com.bbn.openmap.Layer;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.util.ISwingWorker;

import java.awt.Graphics;
import java.awt.event.ActionEvent;

import javax.swing.SwingWorker;

/**
 * A layer that paints one graphic list. On a projection change (and on "redrawCmd") a worker
 * runs {@link #prepare} off the event thread and installs its result with {@link #setList}.
 */
public class GraphicListLayer extends Layer {
  private static final long serialVersionUID = 1L;
  private transient volatile OMGraphicList list;
  private transient ISwingWorker<OMGraphicList> worker;
  private boolean prepareAgain;

  public OMGraphicList getList() { return list; }

  public void setList(OMGraphicList list) { this.list = list; }

  /** Makes the graphics for the current projection; the base regenerates the list it holds. */
  public OMGraphicList prepare() {
    OMGraphicList l = getList();
    if (l != null && getProjection() != null) l.generate(getProjection());
    return l;
  }

  /** The worker that runs prepare(); null when there is nothing to draw at this projection. */
  protected ISwingWorker<OMGraphicList> createLayerWorker() { return new Worker(); }

  /** Starts a worker, or has the running one start another when it ends. */
  public synchronized void doPrepare() {
    if (worker != null) {
      prepareAgain = true;
      return;
    }
    worker = createLayerWorker();
    if (worker != null) {
      worker.execute();
    } else {
      setList(null);
      repaint();
    }
  }

  private synchronized void workerDone() {
    worker = null;
    if (prepareAgain) {
      prepareAgain = false;
      doPrepare();
    }
  }

  @Override
  public void projectionChanged(ProjectionEvent e) {
    if (setProjection(e) != null) doPrepare();
    else repaint();
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    super.actionPerformed(e);
    if ("redrawCmd".equals(e.getActionCommand())) doPrepare();
  }

  @Override
  public void paint(Graphics g) {
    OMGraphicList l = getList();
    if (l != null) l.render(g);
  }

  private class Worker extends SwingWorker<OMGraphicList, Void> implements ISwingWorker<OMGraphicList> {
    @Override
    protected OMGraphicList doInBackground() { return prepare(); }

    @Override
    protected void done() {
      try {
        setList(get());
      } catch (Exception e) {
        System.err.println(getName() + ": preparing graphics failed: " + e);
      }
      repaint();
      workerDone();
    }
  }
}
