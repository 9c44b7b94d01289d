package com.fendalia.quakewatch.client.gui;

import com.bbn.openmap.Layer;
import com.fendalia.quakewatch.util.QWUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.JTextComponent;

import org.jfree.chart.ChartPanel;
import standin.EventServices;

/**
 * Child program of the Gui* tests, run in the test's folder (the client's base directory): with
 * first step "hub" it serves data/ with the event services stand-in (the client's QWBASEURL),
 * starts the client, then does its steps (arguments "NAME ARG"; "TITLE|..." names the window
 * whose title contains TITLE, "" the main window) and prints what "print"/"wait" find.
 * Steps: menu NAME, menutext TEXT (menu item by label), button TITLE|TEXT (once enabled), select ID
 * (event), type TITLE|TEXT
 * (first text field), field TITLE|LABEL|TEXT (the field after the label), chooser PATH,
 * link TITLE|HREF, click LAT,LON (on the map), push FILE (data/events/FILE to the hub),
 * sleep MS, print QUERY, wait QUERY|TEXT (up to 20 s until the answer contains TEXT, "!TEXT":
 * does not). Queries: alarm, regions, layers, map, view (points half a view north and east of the
 * centre), list, selected, status, windows, frame, menubar, chart (points of the focus area chart).
 */
public class GuiProbe
{
  private static final PrintStream out = System.out;     //the client sends System.out to its log
  private static EventServices hub;
  private static final List<Frame> frames = new ArrayList<>();

  public static void main(String[] args) throws Exception
  {
    int i = 0;
    if(args.length > 0 && args[0].equals("hub"))
    {
      hub = new EventServices(0, Paths.get("data"));
      hub.start();
      System.setProperty("QWBASEURL", "http://127.0.0.1:" + hub.getPort() + "/");
      ++i;
    }
    QWClient.main(new String[0]);
    for(; i<args.length; ++i)
    {
      out.println("> " + args[i]);
      step(args[i].split(" ", 2)[0], args[i].indexOf(' ') < 0 ? "" : args[i].substring(args[i].indexOf(' ') + 1));
      out.flush();
    }
    System.exit(0);
  }

  private static void step(String name, String arg) throws Exception
  {
    final String[] a = arg.split("\\|", -1);
    switch(name)
    {
      case "menu": later(() -> ((AbstractButton)find(QWClient.programFrameObj.getJMenuBar(), arg)).doClick()); break;
      case "menutext": later(() -> find(QWClient.programFrameObj.getJMenuBar(), AbstractButton.class,
                                        b -> arg.equals(b.getText())).doClick()); break;
      case "button":
        final AbstractButton b = waitFor(() -> find(window(a[0]), AbstractButton.class,
                                                    c -> a[1].equals(c.getText()) && c.isEnabled()));
        later(b::doClick);
        break;
      case "type":
        final JTextComponent t = waitFor(() -> find(window(a[0]), JTextComponent.class, JTextComponent::isEditable));
        onEdt(() -> { t.setText(a[1].replace("\\n", "\n")); return null; });
        break;
      case "field":
        final JLabel l = waitFor(() -> find(window(a[0]), JLabel.class, c -> a[1].equals(c.getText())));
        onEdt(() -> { final Container p = l.getParent();
                      ((JTextComponent)p.getComponent(p.getComponentZOrder(l) + 1)).setText(a[2]); return null; });
        break;
      case "chooser":
        final JFileChooser fc = waitFor(() -> find(null, JFileChooser.class, Component::isShowing));
        later(() -> { fc.setSelectedFile(new File(arg).getAbsoluteFile()); fc.approveSelection(); });
        break;
      case "link":
        final JEditorPane ep = waitFor(() -> find(window(a[0]), JEditorPane.class, c -> c.getPage() != null));
        final URL url = new URL(ep.getPage(), a[1]);
        later(() -> { for(HyperlinkListener hl : ep.getHyperlinkListeners())
                        hl.hyperlinkUpdate(new HyperlinkEvent(ep, HyperlinkEvent.EventType.ACTIVATED, url, a[1])); });
        break;
      case "click":
        final String[] ll = arg.split(",");
        onEdt(() -> { final QWClientMapBean map = QWUtils.getClient().getMapBeanObj();
          final Point2D p = map.getProjection().forward(Double.parseDouble(ll[0]), Double.parseDouble(ll[1]));
          for(int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
            map.dispatchEvent(new MouseEvent(map, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
                                             (int)p.getX(), (int)p.getY(), 1, false, MouseEvent.BUTTON1));
          return null; });
        Thread.sleep(200);
        break;
      case "push":
        Files.createDirectories(Paths.get("data/push"));
        Files.copy(Paths.get("data/events", arg), Paths.get("data/push", arg));
        hub.pushDroppedFiles();
        break;
      case "select": onEdt(() -> QWUtils.getClient().getEventListManagerObj().selectEventId(arg)); break;
      case "sleep": Thread.sleep(Long.parseLong(arg)); break;
      case "print": out.println(onEdt(() -> query(arg))); break;
      case "wait":
        final boolean not = a[1].startsWith("!");
        String s = null;
        for(int i=0; i<200 && (s=onEdt(() -> safeQuery(a[0]))).contains(a[1].substring(not ? 1 : 0)) == not; ++i)
          Thread.sleep(100);
        out.println(s);
        break;
      default: throw new IllegalArgumentException(name);
    }
  }

  /** The query, or its error while the client restarts. */
  private static String safeQuery(String name)
  {
    try
    {
      return query(name);
    }
    catch(RuntimeException ex)
    {
      return ex.toString();
    }
  }

  private static String query(String name)
  {
    final QWClient client = QWUtils.getClient();      //a restart makes a new one
    final QWClientMapBean map = client.getMapBeanObj();
    switch(name)
    {
      case "alarm": return "alarm " + (client.getAlarmManager().isAlarmTriggered() ? "on" : "off") +
                     (client.cfgObj.alarmConfig.isAlarmDisabled() ? " disabled" : "");
      case "regions": return "regions " + map.getGlobalAlarmRegionLayer().getMainRegionsStr();
      case "layers":
        final List<String> names = new ArrayList<>();
        for(Layer layer : map.getLayerHandler().getLayers())
          names.add(layer.getName() + (layer.isVisible() ? "" : "(off)"));
        return "layers " + names;
      case "map": return String.format("map %.1f,%.1f scale %.0f", map.getCenter().getY(), map.getCenter().getX(), map.getScale());
      case "view":         //the points half a view north (top edge) and east (right edge) of the centre
        final Point2D north = map.getProjection().inverse(new Point2D.Double(map.getProjection().getWidth() / 2.0, 0));
        final Point2D east = map.getProjection().inverse(
            new Point2D.Double(map.getProjection().getWidth(), map.getProjection().getHeight() / 2.0));
        return String.format("view north %.1f,%.1f east %.1f,%.1f", north.getY(), north.getX(), east.getY(), east.getX());
      case "list":
        final StringBuilder sb = new StringBuilder("list");
        client.getEventListManagerObj().forEach(e -> sb.append(' ').append(e.getEventIDKey()));
        return sb.toString();
      case "selected": return "selected " + client.getEventListManagerObj().getSelectedEventObj().getEventIDKey();
      case "status": return "status " + client.getConnectionStatusDisplay().getText() + " / " +
                      ((JComponent)client.getConnectionStatusDisplay().getComponent()).getToolTipText();
      case "windows":
        final List<String> titles = new ArrayList<>();
        for(Window w : Window.getWindows())
          if(w.isShowing() && w != QWClient.programFrameObj)
            titles.add(w instanceof Dialog ? ((Dialog)w).getTitle() : w instanceof Frame ? ((Frame)w).getTitle() : "");
        return "windows " + titles;
      case "frame":      //the main windows shown are numbered: a restarted client shows #2
        final Frame f = QWClient.programFrameObj;
        if(f == null || !f.isShowing())
          return "frame none";
        if(!frames.contains(f))
          frames.add(f);
        return "frame #" + frames.size();
      case "menubar": return "menubar " + (QWClient.programFrameObj.getJMenuBar().isVisible() ? "shown" : "hidden");
      case "chart":
        final ChartPanel cp = find(null, ChartPanel.class, Component::isShowing);
        return "chart " + (cp == null ? "none" : cp.getChart().getXYPlot().getDataset().getItemCount(0) + " points");
      default: return "unknown " + name;
    }
  }

  /** The showing window whose title contains the text ("" for the main window), or null. */
  private static Window window(String title)
  {
    if(title.isEmpty())
      return QWClient.programFrameObj;
    for(Window w : Window.getWindows())
    {
      final String t = w instanceof Dialog ? ((Dialog)w).getTitle() : w instanceof Frame ? ((Frame)w).getTitle() : null;
      if(w.isShowing() && t != null && t.contains(title))
        return w;
    }
    return null;
  }

  /** Repeats the search on the event thread (up to 20 s) until it finds something. */
  private static <T> T waitFor(Supplier<T> s) throws Exception
  {
    for(int i=0; i<200; ++i)
    {
      final T t = onEdt(s);
      if(t != null)
        return t;
      Thread.sleep(100);
    }
    throw new IllegalStateException("not found");
  }

  private static <T> T onEdt(Supplier<T> s) throws Exception
  {
    final List<T> r = new ArrayList<>();
    SwingUtilities.invokeAndWait(() -> r.add(s.get()));
    return r.get(0);
  }

  /** Runs on the event thread without waiting (the action may open a modal dialog). */
  private static void later(Runnable r) throws Exception
  {
    SwingUtilities.invokeLater(r);
    Thread.sleep(300);
  }

  /** Finds a component of the type in the container (in all windows if null), or null. */
  static <T> T find(Container c, Class<T> type, Predicate<T> p)
  {
    if(c instanceof JMenuBar || c instanceof MenuElement && !(c instanceof Window))
    {
      for(MenuElement e : ((MenuElement)c).getSubElements())
      {
        final Component comp = e.getComponent();
        if(type.isInstance(comp) && p.test(type.cast(comp)))
          return type.cast(comp);
        final T t = find((Container)comp, type, p);
        if(t != null)
          return t;
      }
      return null;
    }
    final Component[] comps = (c == null) ? Window.getWindows() : c.getComponents();
    for(Component comp : comps)
    {
      if(type.isInstance(comp) && p.test(type.cast(comp)))
        return type.cast(comp);
      if(comp instanceof Container)
      {
        final T t = find((Container)comp, type, p);
        if(t != null)
          return t;
      }
    }
    return null;
  }

  static Component find(MenuElement elem, String name)
  {
    return find((Container)elem, Component.class, c -> name.equals(c.getName()));
  }

  /**
   * Runs this probe in a new JVM in the folder, after copying the test data (gui/data and
   * gui/gdata) into it and writing a user configuration with the settings (and a browser
   * command that prints "BROWSE url"); returns its output, failing unless it exits with 0.
   */
  static String run(Path dir, String settings, String... steps) throws Exception
  {
    final Path src = Paths.get(GuiProbe.class.getResource("/gui").toURI());
    try(Stream<Path> files = Files.walk(src))
    {
      for(Path f : (Iterable<Path>)files::iterator)
        if(!f.equals(src))
          Files.copy(f, dir.resolve(src.relativize(f).toString()));
    }
    Files.createDirectories(dir.resolve("conf"));
    Files.writeString(dir.resolve("conf/QWClientConfig.xml"), "<QWClientConfig><Settings>\n" +
        "browserCmd = echo BROWSE\n" + settings + "\n</Settings><LayerProperties></LayerProperties></QWClientConfig>\n");
    final List<String> cmd = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path"), GuiProbe.class.getName()));
    cmd.addAll(List.of(steps));
    final Process proc = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
    final String output = new String(proc.getInputStream().readAllBytes());
    if(!proc.waitFor(120, TimeUnit.SECONDS) || proc.exitValue() != 0)
      throw new AssertionError("client exit " + proc.exitValue() + ":\n" + output);
    return output;
  }
}
