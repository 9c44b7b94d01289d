/*
 * Decodes one inbound peer message and acts on it according to its type. processMessage first
 * splits the raw text into type, id, password and body, then asks CubicComm which host matches the
 * sender address and password. Unknown senders may only register as transient hosts on a hub.
 * Known senders drive liveness updates, delivery of event text into every output directory, hub
 * redistribution, recovery replies and bulk resends. File writes share one pattern: a running file
 * id from Config names the file, the text is built in the temp directory and then renamed into
 * place.
 */
package qdds;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**************************************************************
 * Handler Class
 *
 * This represents the handler thread.
 ***********************************************************/

public class Handler extends Thread
{

  /**
   * Stored events in the storage directory are named with this prefix plus the message id, which
   * is how recovery requests locate them.
   */
  public static final String EVENT_PREFIX = "event.";
  /**
   * Files delivered to output directories are named with this prefix plus a running id from
   * Config.nextFileID.
   */
  public static final String OUTPUT_PREFIX = "out.";

  /*********************************************************
   * This can be set by the class that implements the external
   * callback in order to reroute the incoming TCP messages to
   * the handlers of choice.
   ***********************************************************/
  protected static ExtWriteFileCallback extWriteFileCallbackObj = null;

  /*********************************************************
   * This can be set by the class that implements the external
   * callback in order to reroute the incoming alive messages
   * to the handlers of choice.
   ***********************************************************/
  protected static ExtAliveMsgCallback extAliveMsgCallbackObj = null;

  /**
   * Raw text as received; decodeMessage parses it, so it must be set before processMessage runs.
   */
  protected String undecodedMsg = "";

  protected Message fullMessage;  /* Incoming message, pre-digested */
  protected int messageType = 0;  /* Contents of inbound message */
  /**
   * For regular and recovery messages this is the event id; for alive messages it is only logged,
   * reported and passed on.
   */
  protected long messageID = 0;
  /**
   * Together with the sender address, this password picks the matching host in CubicComm.
   */
  protected String password = "";
  /**
   * Message body; for regular and new messages it is the event text written to files.
   */
  protected String message = "";

  /**********************************
   * Internal tracking records.
   **********************************/

  private MissedTracking tracker;
  private CubicComm comm;
  private LogIt log_it;

  /**
   * Address the message came from; used for the host lookup and passed to the tracker.
   */
  protected InetAddress from;

  /***********************************************************
   * Parameterless constructor
   ***********************************************************/
  public Handler()
  {
    // Tracker, communication layer and log are shared objects from Config. This form leaves from
    // null and the raw text empty, so processMessage needs the other constructor.
    this.tracker = Config.getTracker();
    this.comm = Config.getComms();
    this.log_it = Config.getLogIt();
  }

  /***********************************************************
   * Constructor for incoming message
   ***********************************************************/
  public Handler(String s, InetAddress from)
  {
    undecodedMsg = s;
    this.from = from;
    this.tracker = Config.getTracker();
    this.comm = Config.getComms();
    this.log_it = Config.getLogIt();
  }


  /***********************************************************
   * Process a message
   ***********************************************************/

  public HostInfo processMessage()
  {
    // Decoding comes first because the host lookup needs the password taken from the message.
    decodeMessage();
    // -1 means no host matches this address and password pair.
    int host = comm.getHostNum(from, password);
    // Type 0 is rejected along with any type Message.validType refuses, before any sender-specific
    // handling.
    if(!Message.validType(messageType) || messageType == 0)
    {
      log_it.write(5, false, "Received an invalid message from " + from.getHostName());
      return null;
    }
    if(host == -1)
    {
      // From an unknown sender only type 6, registration, is acted on, and only by a hub that
      // allows transient hosts; every path through this block logs and returns null.
      if(messageType == 6)
      {
        if(Config.isHub())
        {
          if(Config.allow_transient)
          {
            log_it.write(2, true, "Got a REGISTER request from " + from);
            // Process register message
            String host_address = from.getHostName();
            int split = 0;
            int basePort = 0;
            String email = "";

            // Parse register message
            StringTokenizer st = new StringTokenizer(message, HostInfo.DELIMITER);
            try
            {
              basePort = Integer.parseInt(st.nextToken());
              split = Integer.parseInt(st.nextToken());
            }
            catch(NumberFormatException e)
            {
              log_it.write(2, true, "Invalid REGISTER request from " + from);
              return null;
            }
            catch(NoSuchElementException e)
            {
              log_it.write(2, true, "Invalid REGISTER request from " + from);
              return null;
            }
            try { email = st.nextToken(); }
            catch(NoSuchElementException e) { email = "E"; }
            // Create new HostInfo object
            HostInfo newhost = new HostInfo(host_address, basePort, split, password, email);
            // Notify CubicComms that a new Transient has connected
            comm.addTransientHost(newhost);
          }
          else
          {
            log_it.write(2, true, "Got REGISTER request: " + from + ":" + password + "but I don't allow transient leaves.");
          }
        }
        else
        {
          log_it.write(2, true, "Got REGISTER request: " + from + ":" + password + "but I am not a hub");
        }
      }
      else
      {
        log_it.write(2, true, "Got a message from an unknown host: " + from + ":" + password);
      }
      return null;
    }
    // From here the sender is a known host, so its HostInfo is updated and used for replies.
    HostInfo sender = comm.getHost(host);
    if(messageType == 3) /* Alive message */
    {
      log_it.write(2, true, "Alive message # "+messageID+" from "+sender.getHost() + " " + message);
      // Any alive message marks the sender alive again.
      sender.setAlive();
      if(extAliveMsgCallbackObj != null) {
        log_it.write(2, true, "extAliveMsgCallback: "+messageID+", "+sender.getHost() + ", " + message);
        extAliveMsgCallbackObj.reportAliveMsg(messageID,sender.getHost(),message);
      }
      if(Config.isLeaf())
      {
        // Leaves report the alive number to the tracker with the flag set to true; event receipts
        // elsewhere pass false.
        tracker.received(messageID, true, from, password);
      }
      if(Config.isLeaf() && !Config.isTransient())
      {
        String version = "1.3.3 Level 2004.11.08";
        log_it.write(2, true, "1.3.3 Level 2004.11.08: Send Alive-Reply message to "+sender.getHost());
        // Non-transient leaves answer with an alive reply whose id field carries
        // sender.max_received, the highest id recorded from the last merged message from that
        // host.
        comm.sendTo(11, sender.max_received, version, sender);
      }
    }
    else if(messageType == 11) /* Alive-Reply message */
    {
      log_it.write(2, true, "Alive reply # "+messageID+" from "+sender.getHost() + " " + message);
    }
    else if(messageType == 2)   /* Regular message */
    {
      log_it.write(2, true, "msg # "+messageID+" from "+sender.getHost()+" ->out."+(1+Config.currFileID()));
      sender.setAlive();
      // The event id is recorded with the tracker, then the body is delivered to the output
      // directories and the configured command runs.
      tracker.received(messageID, false, from, password);
      writeFile(sender);
      Execute();
    }
    else if(messageType == 13)  /* Merged message from a hub */
    {
      long maxid;
      log_it.write(2, true, "Merged msg from "+sender.getHost());
      sender.setAlive();
      // writeFileMerge returns the highest record id in the merged body, or 0 when the body is
      // empty or malformed; that value overwrites max_received, so it can also drop back to 0.
      maxid = writeFileMerge(sender);
      log_it.write(2, true, "Highest id received: "+maxid);
      sender.max_received = maxid;
    }
    else if(messageType == 1)   /* New message */
    {
      long id;
      log_it.write(2, true, "New msg from "+sender.getHost());
      // New events from transient hosts are neither delivered nor redistributed.
      if(sender.isTransient())
      {
        log_it.write(2, true, "Transient host!  Don't distribute.");
        return null;
      }
      writeFile(sender);
      Execute();
      if(Config.isHub())
      {
        // A hub gives the event a fresh message id, keeps a copy in storage as event.<id> for
        // later recovery requests, and queues it for distribution as a regular (type 2) message.
        id = Config.nextMsgID();
        storeFile(id);
        log_it.write(2, true, "This hub will now distribute event "+id);
        Config.add_distribute_queue(2, id, message);
      }
    }
    else if(messageType == 4)   /* Recovery message */
    {
      log_it.write(2, true, "Request for "+EVENT_PREFIX+messageID + " from "+sender.getHost());
      Cubic c;
      try
      {
        // The requested id names the stored file directly; any failure to read it is answered with
        // a type 5 message carrying the same id.
        c = readFile(Config.storageDirectory(), EVENT_PREFIX + messageID);
      }
      catch(Exception e)
      {
        log_it.write(2, true, "Unable to open remotely-requested file: "+EVENT_PREFIX+messageID);
        comm.sendTo(5, messageID, "", sender);
        return null;
      }
      // On success the stored contents go back to the requester as a regular message with the same
      // id.
      comm.sendTo(2, messageID, c, sender);
    }
    else if(messageType == 10)  /* Request for all files */
    {
      log_it.write(2, true, "Request for ALL files from "+sender.getHost());
      // Constructing the SendAll object is the only step taken here; the handler neither waits on
      // it nor keeps it.
      new SendAll(sender);
    }
    else if(messageType == 12)  /* All files, merged */
    {
      log_it.write(2, true, "Request for ALL files merged from "+sender.getHost());
      new SendAllMerge(sender);
    }
    else if(messageType == 5)   /* Server reports no such data */
    {
      log_it.write(2, true, "Got a NODATA response");
      // A no-data answer is recorded with the tracker just as a regular event would be.
      tracker.received(messageID, false, from, password);
    }
    else if(messageType == 6) /* Register message but already registered */
    {
      log_it.write(2, true, "Request to Register from "+from+" but already registered");
    }
    else      /* Invalid message */
    {
      Config.error("Received an invalid message!");
    }
    // Every path, successful or not, returns null.
    return null;
  }



  /**************************************
   * Decode an incoming message
   **************************************/

  protected void decodeMessage()
  {
    /* The fullMessage object gives access to various fields in the message */
    fullMessage = new Message(undecodedMsg);
    // Message parses the raw text once; its fields are copied out so processMessage and the write
    // helpers read them directly.
    messageType = fullMessage.type();
    messageID = fullMessage.id();
    password = fullMessage.passwd();
    message = fullMessage.text();
  }



  /**********************************************************
   * Write a new file
   **********************************************************/

  public void writeFile(HostInfo sender)
  {
    // The file id is drawn even when the callback takes over, so output ids advance in both cases;
    // the callback replaces writing out.<id> files entirely.
    long id = Config.nextFileID();
    if(extWriteFileCallbackObj != null) {
      log_it.write(2, true, "extWriteFileCallback: "+message);
      extWriteFileCallbackObj.writeFile(id,sender.getHost(),message,messageID);
      return;
    }
    try
    {
      // Writes out.<id> into every configured output directory; failures are reported to
      // Config.error and not rethrown.
      writeFile(new String(OUTPUT_PREFIX + id));
    }
    catch(Exception e) { Config.error("Problem writing file "+OUTPUT_PREFIX+id+": "+e); }
  }


  public void storeFile(long id)
  {
    try
    {
      // Keeps the current body as event.<id> in the storage directory, the file recovery requests
      // read; failures are only reported.
      writeFile(Config.storageDirectory(), new String(EVENT_PREFIX + id));
    }
    catch(Exception e) { Config.error("Problem storing file "+EVENT_PREFIX+id+": "+e); }
  }


  /*********************************************************
   * Write a new file from a MERGED message
   *********************************************************/

  public long writeFileMerge(HostInfo sender)
  {
    long id;
    long newid;
    long fileid;
    int f1, f2;
    String sfield;
    String data;
    f1 = 0;
    id = 0;
    newid = 0;
    // The body must start with separator char 28; each record is then an id, char 31, the data and
    // a closing char 28. With R for 28 and U for 31, R7UabcR9UdefR writes abc and def to two new
    // out files, reports ids 7 and 9, and returns 9. Empty or wrongly started bodies return 0.
    if(message.length() == 0)
    {
      return 0;
    }
    if(message.charAt(0) != (char)28)
    {
      return 0;
    }
    while(true)
    {
      sfield = "";
      // The pre-increment steps past the separator at f1, so the id starts at the next character.
      f2 = message.indexOf((char)31, ++f1);
      if(f2 == -1)
      {
        return newid;
      }
      sfield = message.substring(f1, f2);
      try
      {
        id = Long.parseLong(sfield);
      }
      catch(NumberFormatException e) {}  /* keep the previous id */
      if(id > newid)
      {
        newid = id;
      }
      // A file id is consumed for each record whose id field is found, even if the record then has
      // no closing separator and is dropped.
      fileid = Config.nextFileID();
      sfield = OUTPUT_PREFIX + fileid;
      f1 = f2+1;
      f2 = message.indexOf((char)28, f1);
      if(f2 == -1)
      {
        return newid;
      }
      data = message.substring(f1, f2);
      // f1 stays on the closing separator, which also opens the next record.
      f1 = f2;
      // Each record's id is reported to the tracker as an event receipt before its data is
      // written.
      tracker.received(id, false, from, password);
      try
      {
        String dir;
        for(Enumeration dirs = Config.outputdirs.elements(); dirs.hasMoreElements();)
        {
          dir = (String)(dirs.nextElement());
          // Each output directory gets the same out.<id> name; a failure in one directory skips
          // the rest for this record, but the loop continues with the next record.
          writeFile(dir, sfield, new String(data));
        }
      }
      catch(Exception e) { Config.error("Problem writing merged file "+sfield+": "+e); }
    }
  }


  /**************************************************
   * Write a new file to the storage directory
   **************************************************/

  public static void storeFile(long id, String message)
  {
    // Static variant for callers without a Handler; it stores the given text rather than a decoded
    // body.
    try
    {
      writeFile(Config.storageDirectory(), new String(EVENT_PREFIX + id), new String(message));
    }
    catch(Exception e) { Config.error("Problem storing file "+EVENT_PREFIX+id+": "+e); }
  }


  /**********************************
   * Write a new file
   **********************************/

  public void writeFile(String path) throws IOException, CubicFileException
  {

    String dir;
    // Writes the current body under the same name into each output directory in turn; the first
    // failure propagates and skips the remaining directories.
    for(Enumeration dirs = Config.outputdirs.elements(); dirs.hasMoreElements();)
    {
      dir = (String)(dirs.nextElement());
      writeFile(dir, path);
    }
  }


  /****************************
   * Write a new file
   ***************************/

  public void writeFile(String dir_path, String name) throws IOException, CubicFileException
  {
    writeFile(dir_path, name, new String(message));
  }


  /****************************
   * Write a new file
   ***************************/

  public static void writeFile(String dir_path, String name, String new_message) throws IOException, CubicFileException
  {
    File temp;
    File real;
    CubicFile cub = null;

    // The file is built in the temp directory under its final name and then moved, so the target
    // directory receives it only by rename, after CubicFile has finished writing it.
    temp = new File(Config.tempDirectory(), name);
    try
    {
      cub = new CubicFile(temp.getCanonicalPath());
      cub.setData(new_message);
    } finally
    {
      if(cub != null)
      {
        // finalize is called explicitly to finish the file; if the constructor failed, cub stays
        // null, the error is reported and the exception still propagates.
        cub.finalize();
      }
      else
      {
        Config.error("Problem writing file: "+"path/"+name);
      }
    }
    /* Once it's all safe and sound, rename it to where it belongs */
    real = new File(dir_path, name);
    try
    {
      // renameTo signals failure by returning false, which becomes a CubicFileException; a
      // SecurityException is converted the same way.
      if(!temp.renameTo(real))
      {
        Config.error("Problem renaming file: "+dir_path+name);
        throw new CubicFileException("Can't rename " + dir_path + name);
      }
    } catch(SecurityException e)
    {
      Config.error("Security problem renaming file: " + dir_path+name);
      throw new CubicFileException("Security problem. Can't rename " + dir_path+name);
    }
  }

  public static void saveOutputFile(String new_message) {
    long id;

    // One file id serves the given text, written as out.<id> into every output directory; errors
    // are reported, not thrown.
    id = Config.nextFileID();
    try {
      String dir;
      for(Enumeration dirs = Config.outputdirs.elements(); dirs.hasMoreElements();)
      {
        dir = (String)(dirs.nextElement());
        writeFile(dir, new String(OUTPUT_PREFIX + id), new String(new_message));
      }
    }
    catch(Exception e) { Config.error("Problem saving output file "+OUTPUT_PREFIX+id+": "+e); }
  }



  /**********************************
   * Read a file
   **********************************/

  public Cubic readFile(String dir, String name) throws CubicFileException, IOException
  {
    File file;
    CubicFile cub = null;

    file = new File(dir, name);
    try
    {
      // Opens the file with the false flag and finalizes it before returning it as a Cubic;
      // exceptions reach the caller, where a recovery request turns them into a type 5 reply.
      cub = new CubicFile(file.getCanonicalPath(), false);
    } finally
    {
      if(cub != null)
      {
        cub.finalize();
      }
    }
    return cub;
  }



  /**************************************************
   * Execute an external program
   **************************************************/

  private void Execute()
  {
    // Runs the configured command, if any, after each delivered event and blocks this handler
    // until it exits.
    String command = Config.getExecute();
    if(command != null)
    {
      Runtime r = Runtime.getRuntime();
      Process p = null;
      try
      {
        log_it.write(2, true, "Execute external process " + command);
        p = r.exec(command);
        // The child gets no input; its output and error streams are drained on separate threads so
        // it cannot stall on a full pipe while waitFor waits.
        p.getOutputStream().close();
        drain(p.getInputStream());
        drain(p.getErrorStream());
        p.waitFor();
        log_it.write(2, true, "External process completed!");
      }
      catch(Exception e)
      {
        // Failures are only logged; the message still counts as handled.
        log_it.write(2, true, "Execute error for " + command);
      }
    }

  }


  private static void drain(final InputStream in)
  {
    // Reads and discards in 1024-byte chunks until end of stream, then closes it; a read error
    // just ends the loop.
    new Thread()
    {
      public void run()
      {
        byte[] buf = new byte[1024];
        try { while(in.read(buf) != -1) {} }
        catch(IOException e) {}
        finally { try { in.close(); } catch(IOException e) {} }
      }
    }.start();
  }

  /**
   * The callbacks are static, so one setting applies to every handler; null restores normal file
   * writing and turns off alive notification.
   */
  public static void setExtWriteFileCallbackObj(ExtWriteFileCallback obj) {
    extWriteFileCallbackObj = obj;
  }
  public static ExtWriteFileCallback getExtWriteFileCallbackObj() {
    return extWriteFileCallbackObj;
  }

  public static void setExtAliveMsgCallbackObj(ExtAliveMsgCallback obj) {
    extAliveMsgCallbackObj = obj;
  }
  public static ExtAliveMsgCallback getExtAliveMsgCallbackObj() {
    return extAliveMsgCallbackObj;
  }
}
