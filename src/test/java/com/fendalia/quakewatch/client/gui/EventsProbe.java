package com.fendalia.quakewatch.client.gui;

import static com.fendalia.quakewatch.client.gui.GuiProbe.find;
import com.bbn.openmap.Layer;
import com.fendalia.quakewatch.event.QWEvent;
import com.fendalia.quakewatch.util.QWUtils;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

/**
 * Child program of the event tests: starts the client, then reads
 * commands from its input and answers each with lines ended by ".". Queries: "list" (events of
 * the list as id:magnitude, "+" when the event has a map symbol), "status", "selected", "layers",
 * "at:LAT,LON" (drawn or empty on the map), "popup" (items of the popup menu shown), "dialogs"
 * (titles and texts of the dialogs shown);
 * "wait QUERY TEXT" repeats the query until its answer contains TEXT ("!TEXT": until it does
 * not). Actions: "select ID", "menu NAME", "button TEXT" (product button), "popup-click TEXT",
 * "dialog TEXT" (types into the dialog shown and presses its first button), "click-status"
 * (clicks the connection status display) and "exit". The Session class runs it.
 */
public class EventsProbe
{
  private static final PrintStream out = System.out;     //the client sends System.out to its log

  public static void main(String[] args) throws Exception
  {
    QWClient.main(new String[0]);
    final QWClient client = QWUtils.getClient();
    final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for(String line; (line=in.readLine()) != null; )
    {
      final String cmd = line.split(" ", 2)[0];
      final String arg = line.indexOf(' ') < 0 ? "" : line.substring(line.indexOf(' ') + 1);
      switch(cmd)
      {
        case "select": onEdt(() -> client.getEventListManagerObj().selectEventId(arg)); break;
        case "menu": later(() -> ((AbstractButton)find(QWClient.programFrameObj.getJMenuBar(), arg)).doClick()); break;
        case "button": later(() -> find(client, ProductButton.class, b -> b.isShowing() && arg.equals(b.getText())).doClick()); break;
        case "popup-click":
          waitFor(() -> popup(), arg);
          later(() -> find(null, JMenuItem.class, i -> i.isShowing() && arg.equals(i.getText())).doClick());
          break;
        case "dialog": dialog(arg); break;
        case "click-status":
          final Component status = client.getConnectionStatusDisplay().getComponent();
          later(() -> status.dispatchEvent(new MouseEvent(status, MouseEvent.MOUSE_CLICKED,
                                                          System.currentTimeMillis(), 0, 5, 5, 1, false)));
          break;
        case "exit":
          later(() -> QWClient.programFrameObj.dispatchEvent(
                  new WindowEvent(QWClient.programFrameObj, WindowEvent.WINDOW_CLOSING)));
          break;
        case "wait":
          final String[] a = arg.split(" ", 2);
          out.println(waitFor(() -> query(client, a[0]), a[1]));
          break;
        default: out.println(onEdt(() -> query(client, cmd)));
      }
      out.println(".");
      out.flush();
    }
  }

  private static String query(QWClient client, String name)
  {
    switch(name)
    {
      case "list": return list(client);
      case "status": return "status " + client.getConnectionStatusDisplay().getText() + " / " +
          ((JComponent)client.getConnectionStatusDisplay().getComponent()).getToolTipText();
      case "selected": return "selected " + id(client.getEventListManagerObj().getSelectedEventObj());
      case "layers": return layers(client);
      case "popup": return popup();
      case "dialogs": return dialogs();
      default:
        //"at:LAT,LON": whether the earthquake layer paints a symbol at that point
        if(name.startsWith("at:"))
          return "at " + (drawnAt(client, name.substring(3).split(",")) ? "drawn" : "empty");
        return "unknown " + name;
    }
  }

  private static boolean drawnAt(QWClient client, String[] ll)
  {
    final QWClientMapBean map = client.getMapBeanObj();
    final BufferedImage img = new BufferedImage(map.getWidth(), map.getHeight(), BufferedImage.TYPE_INT_ARGB);
    client.getEarthquakeLayer().paint(img.createGraphics());
    final Point2D p = map.getProjection().forward(Double.parseDouble(ll[0]), Double.parseDouble(ll[1]));
    return img.getRGB((int)p.getX(), (int)p.getY()) != 0;
  }

  private static String id(QWEvent eventObj)
  {
    return eventObj == null ? null : eventObj.getEventIDKey();
  }

  private static String list(QWClient client)
  {
    final StringBuilder sb = new StringBuilder("list");
    for(Iterator<QWEvent> it = client.getEventListManagerObj().iterator(); it.hasNext(); )
    {
      final QWEvent e = it.next();
      sb.append(' ').append(e.getEventIDKey()).append(':').append(e.getMagnitudeValueString())
        .append(e.getDisplayObject() != null ? "+" : "");
    }
    return sb.toString();
  }

  private static String layers(QWClient client)
  {
    final List<String> names = new ArrayList<>();
    for(Layer layer : client.getMapBeanObj().getLayerHandler().getLayers())
      names.add(layer.getName());
    return "layers " + names;
  }

  private static String popup()
  {
    final JPopupMenu menu = find(null, JPopupMenu.class, Component::isShowing);
    if(menu == null)
      return "popup none";
    final List<String> items = new ArrayList<>();
    for(MenuElement e : menu.getSubElements())
      items.add(((JMenuItem)e.getComponent()).getText());
    return "popup " + items;
  }

  private static String dialogs()
  {
    final List<String> texts = new ArrayList<>();
    for(Window w : Window.getWindows())
    {
      if(w instanceof Dialog && w.isShowing())
      {
        texts.add(((Dialog)w).getTitle() + ":");
        find(w, JComponent.class, c ->
          {
            if(c instanceof JLabel)
              texts.add(((JLabel)c).getText());
            else if(c instanceof JEditorPane)       //HTML text
              texts.add(((JEditorPane)c).getText().replaceAll("(<[^>]*>|\\s)+", " ").trim());
            return false;
          });
      }
    }
    return "dialogs " + String.join(" ", texts);
  }

  /** Waits (up to 20 s) until the text contains the wanted text ("!TEXT": does not contain it). */
  private static String waitFor(Supplier<String> text, String wanted) throws Exception
  {
    final boolean not = wanted.startsWith("!");
    final String w = not ? wanted.substring(1) : wanted;
    String s = null;
    for(int i=0; i<200; ++i)
    {
      s = onEdt(text);
      if(s.contains(w) != not)
        break;
      Thread.sleep(100);
    }
    return s;
  }

  private static void dialog(String text) throws Exception
  {
    for(int i=0; i<100; ++i)
    {
      final boolean[] done = new boolean[1];
      SwingUtilities.invokeAndWait(() ->
        {
          for(Window w : Window.getWindows())
          {
            if(w instanceof Dialog && w.isShowing() && find(w, JTextField.class, f -> true) != null)
            {
              find(w, JTextField.class, f -> true).setText(text);
              done[0] = true;
              SwingUtilities.invokeLater(() -> find(w, javax.swing.JButton.class, b -> true).doClick());
            }
          }
        });
      if(done[0])
        return;
      Thread.sleep(100);
    }
    out.println("no dialog");
  }

  private static <T> T onEdt(Supplier<T> s) throws Exception
  {
    final List<T> r = new ArrayList<>();
    SwingUtilities.invokeAndWait(() -> r.add(s.get()));
    return r.get(0);
  }

  private static void later(Runnable r) throws Exception
  {
    SwingUtilities.invokeLater(r);
    Thread.sleep(300);
  }

  /** A client started by this probe in a new JVM, in a directory (its base directory). */
  static class Session implements AutoCloseable
  {
    private final Process proc;
    private final BufferedWriter toProbe;
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    /** Everything the client printed, including what its browser command printed. */
    final StringBuffer output = new StringBuffer();

    /**
     * Starts the client with these JVM options and settings (added to its user configuration,
     * after a browser command that prints "BROWSE url" and a short retry time).
     */
    Session(Path dir, String baseUrl, List<String> jvmArgs, String... settings) throws Exception
    {
      final List<String> cmd = new ArrayList<>(List.of(
          Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
          "-cp", System.getProperty("java.class.path"), "-DQWBASEURL=" + baseUrl));
      cmd.addAll(jvmArgs);
      cmd.add(EventsProbe.class.getName());
      Files.createDirectories(dir.resolve("conf"));
      Files.writeString(dir.resolve("conf/QWClientConfig.xml"), "<QWClientConfig><Settings>\n" +
          "browserCmd = echo BROWSE\neventsRetryTime = 300\n" + String.join("\n", settings) +
          "\n</Settings><LayerProperties/></QWClientConfig>\n");
      proc = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
      toProbe = new BufferedWriter(new OutputStreamWriter(proc.getOutputStream()));
      final Thread reader = new Thread(() ->
        {
          try(BufferedReader r = new BufferedReader(new InputStreamReader(proc.getInputStream())))
          {
            for(String line; (line=r.readLine()) != null; )
            {
              output.append(line).append('\n');
              lines.add(line);
            }
          }
          catch(Exception ex)
          {
          }
          lines.add(".");
        });
      reader.setDaemon(true);
      reader.start();
    }

    /** Sends a command and returns its answer (the lines printed before "."). */
    String send(String command) throws Exception
    {
      toProbe.write(command + "\n");
      toProbe.flush();
      final StringBuilder sb = new StringBuilder();
      for(String line; !".".equals(line=lines.poll(30, TimeUnit.SECONDS)); )
      {
        if(line == null)
          throw new AssertionError("no answer to " + command + ":\n" + output);
        sb.append(line).append('\n');
      }
      return sb.toString();
    }

    /** The processor time the client has used so far. */
    Duration cpuTime()
    {
      return proc.info().totalCpuDuration().get();
    }

    /** Waits up to 20 s until the output contains the text. */
    boolean awaitOutput(String text) throws InterruptedException
    {
      for(int i=0; i<200 && output.indexOf(text) < 0; ++i)
        Thread.sleep(100);
      return output.indexOf(text) >= 0;
    }

    @Override
    public void close() throws Exception
    {
      try
      {
        toProbe.write("exit\n");
        toProbe.flush();
      }
      catch(Exception ex)
      {
      }
      if(!proc.waitFor(20, TimeUnit.SECONDS))
        proc.destroyForcibly();
    }
  }
}
