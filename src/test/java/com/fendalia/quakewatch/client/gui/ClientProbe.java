/*
 * Runs in its own JVM so the client can own the process and its window; run starts it and gathers
 * what it prints. main starts the client through reflection, waits for the connection status,
 * prints the frame, menus, map layers, list, status, legend, scale and open dialogs, and then does
 * the action. Whatever the action, it ends by sending a closing event to the main window.
 */
package com.fendalia.quakewatch.client.gui;

import static com.fendalia.quakewatch.client.gui.GuiProbe.find;
import com.fendalia.quakewatch.util.QWUtils;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

/**
 * Child program of the client tests, run in the test's working directory: starts the client
 * through the given main class (QWClient or its installer launcher), waits for its first connection
 * status, prints what the window shows, then does the action: "exit" (hides the legend, zooms
 * in, then Program/Exit), "close" (closes the window) or "update" (clicks the status display).
 */
public class ClientProbe
{
  public static void main(String[] args) throws Exception
  {
    final PrintStream out = System.out;     //the client sends System.out to its log
    // Reflection lets the same probe start QWClient or the launcher class, both called with no
    // arguments.
    Class.forName(args[0]).getMethod("main", String[].class).invoke(null, (Object)new String[0]);
    final QWClient client = QWUtils.getClient();
    final String[] status = new String[1];
    // Polls every 50 ms for up to about 10 s; if "Not connected" never shows, it prints anyway.
    for(int i=0; i<200 && !"Not connected".equals(status[0]); ++i)
    {
      Thread.sleep(50);
      SwingUtilities.invokeAndWait(() -> status[0] = client.getConnectionStatusDisplay().getText());
    }
    // Gives the window time to settle before its state is read.
    Thread.sleep(1000);
    // All the Swing state is read in one task on the Swing thread so the lines printed describe
    // one moment.
    SwingUtilities.invokeAndWait(() ->
      {
        final JMenuBar bar = QWClient.programFrameObj.getJMenuBar();
        final List<String> menus = new ArrayList<>();
        for(int i=0; i<bar.getMenuCount(); ++i)
          menus.add(bar.getMenu(i).getText());
        out.println("frame " + QWClient.programFrameObj.getTitle() + " showing=" +
                    QWClient.programFrameObj.isShowing());
        out.println("menus " + menus);
        out.println("map showing=" + client.getMapBeanObj().isShowing() + " layers=" +
                    names(client.getMapBeanObj().getLayerHandler().getLayers()));
        out.println("list showing=" + client.getEventListManagerObj().getQuakeListComponent().isShowing());
        out.println("status " + client.getConnectionStatusDisplay().getText() + " / " +
                    ((JComponent)client.getConnectionStatusDisplay().getComponent()).getToolTipText());
        // The menu items are found by component name, not by label.
        out.println("legend " + ((AbstractButton)find(bar, "showLegend")).isSelected() +
                    " scale=" + client.getMapBeanObj().getScale());
        final List<String> dialogs = new ArrayList<>();
        for(Window w : Window.getWindows())
        {
          if(w instanceof Dialog && w.isShowing())
            dialogs.add(((Dialog)w).getTitle());
        }
        out.println("dialogs " + dialogs);
      });
    // Flushed before the actions because the process may exit during them.
    out.flush();
    if(args[1].equals("update"))
    {
      final Component statusComp = client.getConnectionStatusDisplay().getComponent();
      // A synthetic click at (5, 5) inside the status display; the 3 s sleep gives whatever it
      // starts time to run.
      SwingUtilities.invokeAndWait(() -> statusComp.dispatchEvent(new MouseEvent(statusComp,
          MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false)));
      Thread.sleep(3000);
    }
    final JMenuBar bar = QWClient.programFrameObj.getJMenuBar();
    if(args[1].equals("exit"))
    {
      // The legend toggle and zoom are done before Exit so the client has changed state to save.
      SwingUtilities.invokeAndWait(() ->
        {
          ((AbstractButton)find(bar, "showLegend")).doClick();
          ((AbstractButton)find(bar, "ZoomIn")).doClick();
        });
      Thread.sleep(500);
      SwingUtilities.invokeAndWait(() -> ((AbstractButton)find(bar, "Exit")).doClick());
    }
    // Sent for every action, even after Exit.
    SwingUtilities.invokeAndWait(() -> QWClient.programFrameObj.dispatchEvent(
        new WindowEvent(QWClient.programFrameObj, WindowEvent.WINDOW_CLOSING)));
  }

  /**
   * Runs this probe in a new JVM in the directory (the client's base directory) and returns
   * its output; fails unless it exits with status 0 within 90 s.
   */
  static String run(Path dir, String mainClass, String baseUrl, String action) throws Exception
  {
    // stderr is merged into this file, so stack traces appear in the returned text too.
    final Path outFile = dir.resolve("probe.out");
    final Process proc = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path"), "-DQWBASEURL=" + baseUrl,
        ClientProbe.class.getName(), mainClass, action).directory(dir.toFile())
        .redirectErrorStream(true).redirectOutput(outFile.toFile()).start();
    final boolean doneFlag = proc.waitFor(90, TimeUnit.SECONDS);
    // After a forced kill it waits for the process so the output file is complete when read.
    if(!doneFlag)
      proc.destroyForcibly().waitFor();
    final String output = Files.readString(outFile);
    // The output is read first so a timeout or nonzero exit can be reported with it; exitValue is
    // only asked for once the process has ended.
    if(!doneFlag || proc.exitValue() != 0)
      throw new AssertionError("client " + (doneFlag ? "exit " + proc.exitValue() : "timed out") + ":\n" + output);
    return output;
  }

  /**
   * Returns the components' names in order, giving the map's layer names in the layer handler's
   * order.
   */
  private static String names(Component[] comps)
  {
    final List<String> list = new ArrayList<>();
    for(Component c : comps)
      list.add(c.getName());
    return list.toString();
  }
}
