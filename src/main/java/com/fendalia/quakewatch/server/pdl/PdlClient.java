package com.fendalia.quakewatch.server.pdl;

import com.fendalia.util.IstiNotifyThread;
import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;

import gov.usgs.earthquake.distribution.ProductTransport;
import gov.usgs.earthquake.product.ByteContent;
import gov.usgs.earthquake.product.Content;
import gov.usgs.earthquake.product.FileContent;
import gov.usgs.earthquake.product.Product;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Class PdlClient receives products from a PDL hub (the 'pdlServerHost' /
 * 'pdlServerPort' server, then the 'pdlAlternateServers'), converts each
 * one with a PdlProductConverter and passes the record to its callback.
 * Products listed in the tracking file, or updated longer ago than
 * 'pdlMaxServerEventAgeDays', are skipped.  Product files are kept in
 * 'pdlReceiverStorage' for 'pdlStorageAge' ms.
 */
public class PdlClient
{
  protected final QWPdlFeederConfig config;
  protected final PdlClientCallback callbackObj;
  /** IDs of products already received (from the tracking file). */
  protected final HashSet<String> trackedIdsSet = new HashSet<String>();
  protected LogFile logObj = LogFile.getNullLogObj();
  protected PdlProductConverter converterObj = null;
  protected IstiNotifyThread receiverThreadObj = null;
  protected Socket socketObj = null;
  protected long lastCleanupTimeVal = 0;

  /**
   * Creates a PDL client.
   * @param config the feeder configuration (settings may be loaded into it
   * until 'startup()' is called).
   * @param callbackObj the callback that receives the converted records.
   */
  public PdlClient(QWPdlFeederConfig config,PdlClientCallback callbackObj)
  {
    this.config = config;
    this.callbackObj = callbackObj;
  }

  /**
   * Starts receiving products in a new thread.
   * @param logObj the log file to use.
   * @throws IOException if the tracking file cannot be read or written.
   */
  public void startup(LogFile logObj) throws IOException
  {
    this.logObj = logObj;
    converterObj = new PdlProductConverter(logObj,config.pdlMaxByteContentLengthProp.intValue());
    // An empty DYFI format keeps the converter's own format.
    if(config.dyfiUrlFormatStrProp.stringValue().length() > 0)
      converterObj.setDyfiUrlFormatStr(config.dyfiUrlFormatStrProp.stringValue());
    converterObj.setShakemapUrlPrefixStr(config.shakemapUrlPrefixStrProp.stringValue());
    converterObj.setShakemapUrlSuffixStr(config.shakemapUrlSuffixStrProp.stringValue());
    loadTrackingFile();
    receiverThreadObj = new IstiNotifyThread("PdlClientReceiver")
    {
      public void run()
      {
        receiverRun();
      }
    };
    receiverThreadObj.start();
  }

  /**
   * Stops receiving products.
   */
  public void shutdown()
  {
    if(receiverThreadObj != null)
      receiverThreadObj.terminate();
    closeSocket();
  }

  /**
   * Connects to the servers in turn and receives products until shut down;
   * gives up after 'pdlMaxTries' rounds without a connection, waiting
   * 'pdlRetryDelay' ms between rounds.
   */
  protected void receiverRun()
  {
    final List<String> serversList = new ArrayList<String>();
    serversList.add(config.pdlServerHostProp.stringValue() + ":" +
                                          config.pdlServerPortProp.intValue());
    for(String str : config.pdlAlternateServersProp.stringValue().split("[,\\s]+"))
    {
      if(str.length() > 0)
        serversList.add(str);
    }
    int triesCount = 0;
    while(!receiverThreadObj.isTerminated())
    {
      for(String serverStr : serversList)
      {
        final int pos = serverStr.lastIndexOf(':');
        synchronized(this)
        {
          if(receiverThreadObj.isTerminated())
            return;
          socketObj = new Socket();
        }
        try
        {
          socketObj.connect(new InetSocketAddress(serverStr.substring(0,pos),
                                    Integer.parseInt(serverStr.substring(pos+1))),30000);
          logObj.info("PdlClient:  Connected to PDL hub " + serverStr);
          triesCount = 0;
          final DataInputStream inStm = new DataInputStream(
                                 new BufferedInputStream(socketObj.getInputStream()));
          while(true)
            receiveProduct(ProductTransport.readProduct(inStm));
        }
        catch(Exception ex)
        {
          if(receiverThreadObj.isTerminated())
            return;
          logObj.warning("PdlClient:  Connection to PDL hub " + serverStr +
                                                             " failed or lost:  " + ex);
        }
        finally
        {
          closeSocket();
        }
      }
      if(++triesCount >= config.pdlMaxTriesProp.intValue())
      {
        logObj.warning("PdlClient:  No PDL hub reached after " + triesCount +
                                                        " tries; receiver stopped");
        return;
      }
      receiverThreadObj.waitForNotify(config.pdlRetryDelayProp.longValue());
    }
  }

  /**
   * Stores, converts and passes on a product received from the hub, unless
   * it was received before or is too old.
   * @param productObj the product.
   * @throws IOException if the product files or the tracking file cannot
   * be written.
   */
  protected void receiveProduct(Product productObj) throws IOException
  {
    final String idStr = productObj.getId().toString();
    if(trackedIdsSet.contains(idStr))
    {
      logObj.debug2("PdlClient:  Skipped product received before:  " + idStr);
      return;
    }
    if(isTooOld(productObj.getId().getUpdateTime().getTime()))
    {
      logObj.debug2("PdlClient:  Skipped product older than max age:  " + idStr);
      return;
    }
    logObj.debug("PdlClient:  Received product:  " + idStr);
    storeFileContents(productObj);
    callbackObj.processRecord(converterObj.pdlProductToRecObj(productObj,null,false));
    trackedIdsSet.add(idStr);
    Files.writeString(getTrackingPath(),idStr + "\n",StandardCharsets.UTF_8,
                              StandardOpenOption.CREATE,StandardOpenOption.APPEND);
    cleanupStorage();
  }

  /**
   * Writes the contents that have a path to files in the receiver storage
   * and replaces them by file contents; inline ("") contents stay in memory.
   * @param productObj the product.
   * @throws IOException if a file cannot be written.
   */
  protected void storeFileContents(Product productObj) throws IOException
  {
    final Path dirPath = Path.of(config.pdlReceiverStorageProp.stringValue(),
             productObj.getId().toString().replaceAll("[^\\w.-]","_")).toAbsolutePath().normalize();
    for(Map.Entry<String,Content> entryObj : productObj.getContents().entrySet())
    {
      final Path filePath = dirPath.resolve(entryObj.getKey()).normalize();
      if(entryObj.getKey().length() == 0 || !filePath.startsWith(dirPath))
        continue;            //inline content, or path outside the product directory
      Files.createDirectories(filePath.getParent());
      Files.write(filePath,((ByteContent)entryObj.getValue()).getByteArray());
      entryObj.setValue(new FileContent(filePath.toFile()));
    }
  }

  /**
   * Deletes product directories older than 'pdlStorageAge' from the receiver
   * storage, at most once per 'pdlCleanupInterval'.
   */
  protected void cleanupStorage()
  {
    final long curTimeVal = System.currentTimeMillis();
    if(curTimeVal - lastCleanupTimeVal < config.pdlCleanupIntervalProp.longValue())
      return;
    lastCleanupTimeVal = curTimeVal;
    final File[] dirsArr = new File(config.pdlReceiverStorageProp.stringValue()).listFiles();
    for(int i=0; dirsArr != null && i<dirsArr.length; ++i)
    {
      if(curTimeVal - dirsArr[i].lastModified() <= config.pdlStorageAgeProp.longValue())
        continue;
      try(Stream<Path> pathsStm = Files.walk(dirsArr[i].toPath()))
      {
        pathsStm.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
      }
      catch(IOException ex)
      {
        logObj.warning("PdlClient:  Error deleting stored product " + dirsArr[i] + ":  " + ex);
      }
    }
  }

  /**
   * Reads the tracking file, drops the entries older than the maximum age
   * and writes the rest back.
   * @throws IOException if the file cannot be read or written.
   */
  protected void loadTrackingFile() throws IOException
  {
    final Path trackPath = getTrackingPath();
    if(Files.exists(trackPath))
    {
      for(String lineStr : Files.readAllLines(trackPath,StandardCharsets.UTF_8))
      {  //ID ends with ":" and the update time in ms
        try
        {
          if(!isTooOld(Long.parseLong(lineStr.substring(lineStr.lastIndexOf(':')+1))))
            trackedIdsSet.add(lineStr);
        }
        catch(NumberFormatException ex)
        {
          logObj.warning("PdlClient:  Bad entry in tracking file:  " + lineStr);
        }
      }
    }
    else if(trackPath.getParent() != null)
      Files.createDirectories(trackPath.getParent());
    Files.write(trackPath,trackedIdsSet,StandardCharsets.UTF_8);
    logObj.debug("PdlClient:  " + trackedIdsSet.size() +
                                    " products in tracking file " + trackPath);
  }

  protected Path getTrackingPath()
  {
    return Path.of(config.pdlTrackingFileProp.stringValue());
  }

  protected boolean isTooOld(long updateTimeVal)
  {
    return System.currentTimeMillis() - updateTimeVal >
                config.pdlMaxServerEventAgeDaysProp.doubleValue() * 24 * 3600 * 1000;
  }

  protected synchronized void closeSocket()
  {
    UtilFns.closeQuietly(socketObj);
  }
}
