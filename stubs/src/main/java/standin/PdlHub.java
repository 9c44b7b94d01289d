/*
 * Stand-in for a USGS PDL hub (not reachable here): sends the products it is
 * given to every PdlClient connected to it (on 127.0.0.1), in load order, and
 * watches the given folders for new products.
 * Usage:  PdlHub [-p port] folder|productDir ...   (default port 39977)
 *
 * A product is a directory holding "product.properties" ("name=value" lines):
 *   source=us, type=origin, code=us7000abcd       (product ID)
 *   updateTime=2024-05-01T12:00:00Z | epoch ms | now | now-20m (also s, h)
 *     ("now" is the time the hub first sends the product)
 *   status=UPDATE | DELETE                        (default UPDATE)
 *   property.NAME=value                           (product properties)
 *   link.RELATION=URI [URI...]                    (product links)
 *   text=inline content                           (content with path "")
 * and any other files, which become contents under their relative paths
 * (e.g. "eqxml.xml", "quakeml.xml", "download/metadata.xml").  A folder's
 * product directories are loaded in name order; a new one is picked up once
 * its files have been unchanged for a second.
 */
package standin;

import gov.usgs.earthquake.distribution.ProductTransport;
import gov.usgs.earthquake.product.ByteContent;
import gov.usgs.earthquake.product.FileContent;
import gov.usgs.earthquake.product.Product;
import gov.usgs.earthquake.product.ProductId;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class PdlHub
{
  public static final String PRODUCT_FILE = "product.properties";
  private static final Pattern NOW_PATTERN = Pattern.compile("now(?:-(\\d+)([smh]))?");

  private final ServerSocket serverSocket;
  private final List<File> pathsList = new ArrayList<File>();
  /** Product directories in load order; products made when first sent. */
  private final List<File> productDirsList = new ArrayList<File>();
  private final List<Product> productsList = new ArrayList<Product>();
  private final List<Socket> clientsList = new ArrayList<Socket>();
  private volatile boolean stopFlag = false;

  /**
   * Creates a hub on 127.0.0.1.
   * @param portNum the port (0 for any free port).
   * @param paths product directories and folders of product directories.
   * @throws IOException if the port cannot be opened.
   */
  public PdlHub(int portNum,File... paths) throws IOException
  {
    serverSocket = new ServerSocket(portNum,50,InetAddress.getLoopbackAddress());
    pathsList.addAll(Arrays.asList(paths));
  }

  public int getPort()
  {
    return serverSocket.getLocalPort();
  }

  /**
   * Loads the products and starts accepting clients and watching folders.
   */
  public void start()
  {
    scanPaths();
    startThread("PdlHubAccept",this::acceptRun);
    startThread("PdlHubScan",() -> {
      while(!stopFlag)
      {
        try
        {
          Thread.sleep(1000);
        }
        catch(InterruptedException ex)
        {
          return;
        }
        scanPaths();
      }
    });
  }

  /**
   * Closes the port and the client connections.
   */
  public void stop()
  {
    stopFlag = true;
    try
    {
      serverSocket.close();
    }
    catch(IOException ex)
    {
    }
    synchronized(productDirsList)
    {
      for(Socket s : clientsList)
      {
        try
        {
          s.close();
        }
        catch(IOException ex)
        {
        }
      }
      productDirsList.notifyAll();
    }
  }

  private void acceptRun()
  {
    while(!stopFlag)
    {
      try
      {
        final Socket s = serverSocket.accept();
        synchronized(productDirsList)
        {
          clientsList.add(s);
        }
        System.out.println("PDL hub:  client connected from " + s.getRemoteSocketAddress());
        startThread("PdlHubClient",() -> sendRun(s));
      }
      catch(IOException ex)
      {
        if(!stopFlag)
          System.err.println("PDL hub:  accept failed:  " + ex);
      }
    }
  }

  //sends every product, then each new one, to the client:
  private void sendRun(Socket s)
  {
    try(DataOutputStream out = new DataOutputStream(
                                     new BufferedOutputStream(s.getOutputStream())))
    {
      for(int idx=0; !stopFlag; ++idx)
      {
        final Product product;
        synchronized(productDirsList)
        {
          while(idx >= productDirsList.size() && !stopFlag)
            productDirsList.wait();
          if(stopFlag)
            break;
          if(idx >= productsList.size())
            productsList.add(loadProduct(productDirsList.get(idx)));
          product = productsList.get(idx);
        }
        if(product == null)
          continue;        //product directory could not be read
        ProductTransport.writeProduct(out,product);
        System.out.println("PDL hub:  sent " + product.getId() + " to " +
                                                          s.getRemoteSocketAddress());
      }
    }
    catch(Exception ex)
    {
      if(!stopFlag)
        System.out.println("PDL hub:  client " + s.getRemoteSocketAddress() + " closed:  " + ex);
    }
    finally
    {
      synchronized(productDirsList)
      {
        clientsList.remove(s);
      }
    }
  }

  //adds product directories not seen before:
  private void scanPaths()
  {
    final long quietTime = System.currentTimeMillis() - 1000;
    synchronized(productDirsList)
    {
      final HashSet<File> knownSet = new HashSet<File>(productDirsList);
      for(File path : pathsList)
      {
        final File[] dirsArr;
        if(new File(path,PRODUCT_FILE).isFile())
          dirsArr = new File[] {path};
        else if((dirsArr=path.listFiles(File::isDirectory)) == null)
          continue;
        Arrays.sort(dirsArr);
        for(File dir : dirsArr)
        {
          if(!knownSet.contains(dir) && new File(dir,PRODUCT_FILE).isFile() &&
                                                   lastModified(dir) < quietTime)
          {
            productDirsList.add(dir);
            productDirsList.notifyAll();
          }
        }
      }
    }
  }

  private static long lastModified(File dir)
  {
    try(Stream<Path> pathsStm = Files.walk(dir.toPath()))
    {
      return pathsStm.mapToLong(p -> p.toFile().lastModified()).max().orElse(0);
    }
    catch(IOException ex)
    {
      return Long.MAX_VALUE;
    }
  }

  /**
   * Reads a product directory.
   * @param dir the directory.
   * @return the product, or null if it cannot be read.
   */
  public static Product loadProduct(File dir)
  {
    try
    {
      final Properties props = new Properties();
      try(InputStreamReader rdr = new InputStreamReader(
                new FileInputStream(new File(dir,PRODUCT_FILE)),StandardCharsets.UTF_8))
      {
        props.load(rdr);
      }
      final Product product = new Product(new ProductId(props.getProperty("source"),
                      props.getProperty("type"),props.getProperty("code"),
                                      parseTime(props.getProperty("updateTime","now"))));
      product.setStatus(props.getProperty("status","UPDATE"));
      for(String key : props.stringPropertyNames())
      {
        if(key.startsWith("property."))
          product.getProperties().put(key.substring(9),props.getProperty(key));
        else if(key.startsWith("link."))
        {
          final List<URI> urisList = new ArrayList<URI>();
          for(String str : props.getProperty(key).trim().split("\\s+"))
            urisList.add(URI.create(str));
          product.getLinks().put(key.substring(5),urisList);
        }
      }
      if(props.getProperty("text") != null)
      {
        product.getContents().put("",new ByteContent(
                             props.getProperty("text").getBytes(StandardCharsets.UTF_8)));
      }
      try(Stream<Path> pathsStm = Files.walk(dir.toPath()))
      {
        pathsStm.filter(Files::isRegularFile).forEach(p -> {
          final String pathStr = dir.toPath().relativize(p).toString().replace(File.separatorChar,'/');
          if(!pathStr.equals(PRODUCT_FILE))
            product.getContents().put(pathStr,new FileContent(p.toFile()));
        });
      }
      return product;
    }
    catch(Exception ex)
    {
      System.err.println("PDL hub:  cannot read product " + dir + ":  " + ex);
      return null;
    }
  }

  private static Date parseTime(String str)
  {
    final Matcher m = NOW_PATTERN.matcher(str.trim());
    if(m.matches())
    {
      final long ms = (m.group(1) == null) ? 0 : Long.parseLong(m.group(1)) *
                     ("s".equals(m.group(2)) ? 1000 : "m".equals(m.group(2)) ? 60000 : 3600000);
      return new Date(System.currentTimeMillis() - ms);
    }
    if(str.trim().matches("\\d+"))
      return new Date(Long.parseLong(str.trim()));
    return Date.from(Instant.parse(str.trim()));
  }

  private static void startThread(String nameStr,Runnable runObj)
  {
    final Thread t = new Thread(runObj,nameStr);
    t.setDaemon(true);
    t.start();
  }

  public static void main(String[] args) throws Exception
  {
    int portNum = 39977, i = 0;
    if(args.length > 1 && args[0].equals("-p"))
    {
      portNum = Integer.parseInt(args[1]);
      i = 2;
    }
    final List<File> pathsList = new ArrayList<File>();
    for(; i<args.length; ++i)
      pathsList.add(new File(args[i]));
    if(pathsList.isEmpty())
    {
      System.err.println("Usage:  PdlHub [-p port] folder|productDir ...");
      System.exit(1);
    }
    final PdlHub hub = new PdlHub(portNum,pathsList.toArray(new File[0]));
    hub.start();
    System.out.println("PDL hub stand-in listening on 127.0.0.1:" + hub.getPort() +
                                                     ", products from " + pathsList);
    Thread.currentThread().join();        //run until killed
  }
}
