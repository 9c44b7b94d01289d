package com.fendalia.quakewatch.alertemail;

import com.fendalia.quakewatch.client.gui.QWClient;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Child program of the mail tests, run in the client's base directory: starts the client, then
 * works its mail menu items as a user would and prints what the dialogs show.  Actions:
 * "testmail ADDR" (Alarms: Test Mail Server Connection, then Send Test Email Message to ADDR;
 * then it waits for a line on its input),
 * "recipients" (Alarms: Email Alert Recipients: Add "Pager", its Regions, Remove "Old"); then
 * the window is closed (the client saves its configuration).
 */
public class MailClientProbe
{
  private static final PrintStream out = System.out;    //the client sends System.out to its log

  public static void main(String[] args) throws Exception
  {
    QWClient.main(new String[0]);
    waitFor(() -> QWClient.programFrameObj != null && QWClient.programFrameObj.isShowing());
    try
    {
      if(args[0].equals("testmail"))
      {
        menu("TestMailServerConnection");
        Dialog dlg = waitDialog("Success", "Error");
        out.println(dlg.getTitle() + ": " + optionPane(dlg).getMessage());
        edt(() -> optionPane(dlg).setValue(JOptionPane.OK_OPTION));
        menu("SendTestEmailMessage");
        final Dialog entry = waitDialog("Send Test Email Message");
        edt(() -> { final JTextComponent f = find(entry, JTextComponent.class, null);
                    f.setText(args[1]); ((javax.swing.JTextField)f).postActionEvent(); });
        out.flush();
        new java.io.BufferedReader(new java.io.InputStreamReader(System.in)).readLine();
      }
      else
      {
        menu("EmailRecipients");
        final Dialog list = waitDialog("Email Alert Recipients");
        click(list, "Add");
        final Dialog cfg = waitDialog("Recipient Configuration");
        edt(() -> { field(cfg, "Recipient name").setText("Pager");
                    field(cfg, "Email address(es)").setText("pager@localhost");
                    ((AbstractButton)next(cfg, "Use \"long\" email message format")).setSelected(false); });
        click(cfg, "OK");
        waitFor(() -> listText(list).contains("Pager"));
        select(list, "Pager");
        click(list, "Regions");
        final Dialog regions = waitDialog("Email Alarm Regions for \"Pager\"");
        click(regions, "Add");
        final Dialog add = waitDialog("Add Region");
        edt(() -> { find(add, AbstractButton.class, "Circle").doClick();
                    find(add, javax.swing.JTextArea.class, null).setText("34.2, -118.5, 100"); });
        click(add, "OK");
        waitFor(() -> !add.isShowing());
        click(regions, "OK");
        waitFor(() -> listText(list).contains("(1 region)"));
        select(list, "Old");
        click(list, "Remove");
        final Dialog confirm = waitDialog("Confirm Removal");
        out.println("confirm: " + optionPane(confirm).getMessage());
        edt(() -> optionPane(confirm).setValue(JOptionPane.YES_OPTION));
        waitFor(() -> !listText(list).contains("Old"));
        out.println("recipients: " + edt(() -> listText(list)));
        click(list, "Close");
      }
    }
    catch(Throwable ex)
    {
      ex.printStackTrace(out);
    }
    out.flush();
    Thread.sleep(500);
    edt(() -> QWClient.programFrameObj.dispatchEvent(
                new WindowEvent(QWClient.programFrameObj, WindowEvent.WINDOW_CLOSING)));
  }

  /** Returns a free loopback port. */
  public static int freePort() throws Exception
  {
    try(java.net.ServerSocket s = new java.net.ServerSocket(0))
    {
      return s.getLocalPort();
    }
  }

  /** Starts an SMTP server on the loopback port. */
  public static GreenMail startMail(int port)
  {
    final GreenMail mail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
    mail.start();
    return mail;
  }

  /**
   * Writes the client's configuration in the directory:  the mail settings (sender "CISN
   * Display" &lt;cisn@localhost&gt;, the SMTP server on the port), more settings lines and the
   * recipients ("NAME ADDRESS [setting ...]" each).
   */
  public static void writeConfig(Path dir, int port, String settings, String... recipients)
                                                                          throws Exception
  {
    final StringBuilder b = new StringBuilder("<QWClientConfig>\n<Settings>\n" +
        "emailFromAddress=cisn@localhost\nemailFromName=CISN Display\n" +
        "smtpServerAddress=127.0.0.1:" + port + "\n" + settings + "</Settings>\n");
    for(String r : recipients)
    {
      final String[] a = r.split(" ");
      b.append("<Recipient>\nrecipientName=").append(a[0]).append("\nemailAddressList=").append(a[1]);
      for(int i=2; i<a.length; ++i)
        b.append("\n").append(a[i]);
      b.append("\n</Recipient>\n");
    }
    java.nio.file.Files.createDirectories(dir.resolve("conf"));
    java.nio.file.Files.writeString(dir.resolve("conf/QWClientConfig.xml"),
                                    b + "<LayerProperties>\n</LayerProperties>\n</QWClientConfig>\n");
  }

  /** Returns the text of a received message (lines ending with '\\n'). */
  public static String body(jakarta.mail.internet.MimeMessage m) throws Exception
  {
    return m.getContent().toString().replace("\r\n", "\n");
  }

  /**
   * Starts a program (a main class with its arguments) in a new JVM on the test class path, in
   * the directory, with its output going to "DIR/out.txt".
   */
  public static Process start(Path dir, String... mainAndArgs) throws Exception
  {
    final List<String> cmd = new ArrayList<>(List.of(
        Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path"), "-DQWBASEURL=http://127.0.0.1:9/"));
    cmd.addAll(List.of(mainAndArgs));
    return new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true)
                          .redirectOutput(new File(dir.toFile(), "out.txt")).start();
  }

  /** Waits up to 90 s for the program to end with status 0. */
  public static void waitEnd(Process proc, Path dir) throws Exception
  {
    if(!proc.waitFor(90, TimeUnit.SECONDS) || proc.exitValue() != 0)
    {
      proc.destroy();
      throw new AssertionError("exit:\n" + java.nio.file.Files.readString(dir.resolve("out.txt")));
    }
  }

  private static void menu(String name)
  {
    SwingUtilities.invokeLater(() -> ((AbstractButton)findNamed(
                                   QWClient.programFrameObj.getJMenuBar(), name)).doClick());
  }

  private static void click(Container c, String text) throws Exception
  {
    final AbstractButton b = edt(() -> find(c, AbstractButton.class, text));
    SwingUtilities.invokeLater(b::doClick);       //the button may show a modal dialog
  }

  private static void select(Dialog d, String text) throws Exception
  {
    edt(() -> { final JList l = find(d, JList.class, null);
                for(int i=0; i<l.getModel().getSize(); ++i)
                  if(l.getModel().getElementAt(i).toString().contains(text))
                    l.setSelectedIndex(i); });
  }

  /** Returns the recipients shown in the list (call on the event thread). */
  private static String listText(Dialog d)
  {
    final JList l = find(d, JList.class, null);
    final List<String> s = new ArrayList<>();
    for(int i=0; i<l.getModel().getSize(); ++i)
      s.add(l.getModel().getElementAt(i).toString());
    return s.toString();
  }

  private static JOptionPane optionPane(Dialog d)
  {
    return find(d, JOptionPane.class, null);
  }

  /** Returns the text field that follows the label. */
  private static JTextComponent field(Container c, String label)
  {
    return (JTextComponent)next(c, label);
  }

  /** Returns the component that follows the label in its panel. */
  private static Component next(Container c, String label)
  {
    final JLabel l = find(c, JLabel.class, label);
    final Container p = l.getParent();
    for(int i=0; i<p.getComponentCount()-1; ++i)
      if(p.getComponent(i) == l)
        return p.getComponent(i+1);
    return null;
  }

  /** Finds a component of the class (with the text, if not null) in the container. */
  private static <T> T find(Container c, Class<T> cls, String text)
  {
    for(Component comp : c.getComponents())
    {
      if(cls.isInstance(comp) && (text == null || text.equals((comp instanceof JLabel) ?
                    ((JLabel)comp).getText() : ((AbstractButton)comp).getText())))
        return cls.cast(comp);
      final T t;
      if(comp instanceof Container && (t=find((Container)comp, cls, text)) != null)
        return t;
    }
    return null;
  }

  private static Component findNamed(MenuElement elem, String name)
  {
    for(MenuElement sub : elem.getSubElements())
    {
      if(name.equals(sub.getComponent().getName()))
        return sub.getComponent();
      final Component c = findNamed(sub, name);
      if(c != null)
        return c;
    }
    return null;
  }

  private static Dialog waitDialog(String... titles) throws Exception
  {
    final AtomicReference<Dialog> ref = new AtomicReference<>();
    waitFor(() -> { for(Window w : Window.getWindows())
                      for(String t : titles)
                        if(w instanceof Dialog && w.isShowing() && ((Dialog)w).getTitle().startsWith(t))
                          ref.set((Dialog)w);
                    return ref.get() != null; });
    return ref.get();
  }

  private static void waitFor(Callable<Boolean> cond) throws Exception
  {
    for(int i=0; i<400; ++i)
    {
      if(edt(cond))
        return;
      Thread.sleep(50);
    }
    throw new IllegalStateException("timed out");
  }

  private static void edt(Runnable r) throws Exception
  {
    SwingUtilities.invokeAndWait(r);
  }

  private static <T> T edt(Callable<T> c) throws Exception
  {
    final AtomicReference<T> ref = new AtomicReference<>();
    final Exception[] ex = new Exception[1];
    SwingUtilities.invokeAndWait(() -> { try { ref.set(c.call()); } catch(Exception e) { ex[0] = e; } });
    if(ex[0] != null)
      throw ex[0];
    return ref.get();
  }
}
