package com.fendalia.quakewatch.server.test;

import com.fendalia.openorbutil.OrbManager;
import com.fendalia.quakewatch.server.QWServerMsgRecord;
import com.fendalia.quakewatch.server.qw_feeder.QWFeeder;
import com.fendalia.quakewatch.server.qw_feeder.QWFeederHelper;
import com.fendalia.util.Archivable;
import com.fendalia.util.FileUtils;
import com.fendalia.util.UtilFns;

import java.util.Random;

/**
 * Class CorbaSenderTest A sample application that sends messages entered
 * on the console or read from a file to the QWFeeder CORBA interface.
 * Example command lines:
 *  CorbaSenderTest localhost 38800
 *  CorbaSenderTest -f (filename) localhost 38800
 */
public class CorbaSenderTest
{
  /**
   * Message-start tag used to split a file into messages when the file contains it and
   * deliver-on-dates mode is off; otherwise the file is split one message per line.
   */
  private static final String FILE_SEP_STR = "<QWmessage";

  private boolean domainTypeNamesFlag = false;
  private boolean deliverOnDatesFlag = false;
  private boolean dOnDatesDebugFlag = false;
  private String fileNameStr = null;
  private String serverHostStr = "localhost";
  private int serverPortNum = 38800;
  private String[] fileStringsArr;
  private int fileMsgStrIdx = 0;
  private String corbaSenderIDStr;
  private long corbaSenderMsgNum = 0;
  private Archivable.Marker archivableMarkerObj = new Archivable.Marker();
  private boolean firstFetchedMsgFlag = true;

  /**
   * CorbaSenderTest constructor
   * @param programArgs    Command line arguments.
   */
  public CorbaSenderTest(String[] programArgs)
  {
    //generate default sender ID value
    final long idTmVal = System.currentTimeMillis() - 946684800280L;
    // Default sender ID is the time value plus a number from 0 to 99999 from a Random seeded with
    // that same value, so two runs started in the same millisecond get the same ID. A "-i"
    // argument replaces it.
    corbaSenderIDStr = "SenderTest" + idTmVal +
                       Integer.toString(new Random(idTmVal).nextInt(100000));
    if(programArgs != null)		//have command-line arguments
    {		//parse command-line arguments
      int slotNum = 0;
      for(int i = 0;i < programArgs.length;++i)
      {	//for each command-line argument
        final String str;					//get current parameter:
        // Any argument starting with a hyphen is a flag and never fills a host or port slot;
        // unrecognized flags are skipped.
        if((str=programArgs[i]).startsWith("-"))
        {	//command-line flag
          // The -n, -d, -g and -h flags match in any case, while -f and -i must be lowercase.
          if("-n".equalsIgnoreCase(str))
          {	//flag for domain/type names
            domainTypeNamesFlag = true;
          }
          else if("-f".equals(str))
          {	//flag for file name
            // The flag's value is the next argument; if none follows, the flag has no effect and
            // the default stays.
            ++i;
            if(i < programArgs.length)
            {	//argument available; get file name
              fileNameStr = programArgs[i];
            }
          }
          else if("-i".equals(str))
          {	//flag for Corba-sender ID string
            ++i;
            if(i < programArgs.length)
            {	//argument available; get ID string
              corbaSenderIDStr = programArgs[i];
            }
          }
          else if("-d".equalsIgnoreCase(str))
          {	//flag for deliver-in-time mode
            deliverOnDatesFlag = true;
          }
          else if("-g".equalsIgnoreCase(str))
          {	//flag for deliver-on-dates debug mode
            dOnDatesDebugFlag = true;
          }
          else if("-h".equalsIgnoreCase(str))
          {	//help
            System.out.println(
                  "Usage:  CorbaSenderTest [-n] [-f filename] [-d] [-g] " +
                  "[-i senderID] [hostname] [portnum]");
            System.out.println(
             "-n = use domain/chan, -d = deliver on msg dates, -g = show " +
             "-d debug");
            System.exit(0);
          }
          continue;
        }
                //no hyphen-char at start, so store server parameters:
        if(slotNum == 0)     //1st param is server host name
          serverHostStr = programArgs[i];
        else if(slotNum == 1)     //2nd param is port number
        {	//parse port number parameter
          try
          {
            final int val;
            // The port must parse as an int above zero; zero, negative or non-numeric values exit
            // with status 1.
            if((val=Integer.parseInt(programArgs[i])) <= 0)
            {		//not valid port number
              System.err.println(
                            "Invalid port number parameter:  "+programArgs[i]);
              System.exit(1);
            }
            serverPortNum = val;
          }
          catch(NumberFormatException ex)
          {		//error parsing port number parameter
            System.err.println(
                          "Invalid port number parameter:  "+programArgs[i]);
            System.exit(1);
          }
        }
                //increment number of server parameters stored
        ++slotNum;
      }
    }
      //show server host name and port number parameters
    System.out.println("Server host name = \"" + serverHostStr +
                       "\", port number = " + serverPortNum +
              (fileNameStr==null?"":(", file name = \"" + fileNameStr + "\"")));
    System.out.println("Feeder-data-source host name = \"" +
                                                      corbaSenderIDStr + "\"");
    // The whole argument array, flags included, is also handed to the ORB manager.
    final OrbManager orbManagerObj = new OrbManager(programArgs);
    orbManagerObj.initImplementation();
    System.out.println("Calling resolveCorbalocObject()");
    final org.omg.CORBA.Object cObj =		//get the Corbaloc Facility
                  orbManagerObj.resolveCorbalocObject(serverHostStr,
                                              serverPortNum,"QWFeeder");
    // Returning here ends the constructor without starting the console thread or running the ORB.
    if(cObj == null)
    {			//an error occurred resolving the corbaloc object
      System.err.println("Error resolving Corbaloc object:  " +
                                                orbManagerObj.getErrorMessage());
      return;
    }
    System.out.println("Narrowing QWFeeder object");
    final QWFeeder qwFeederObj = QWFeederHelper.narrow(cObj);
    // Type names cycle by event count, so events 1, 2, 3 and 4 get "first", "second", "third" and
    // "first".
    final String[] typeStringsArr = domainTypeNamesFlag ?
                         new String[] {"first", "second", "third"} : null;
    if(domainTypeNamesFlag)
      System.out.println("Using event domain/type names");
    if(fileNameStr != null)
    {
      try
      {
        final String fileDataStr =			//read whole file
                                FileUtils.readFileToString(fileNameStr);
        fileStringsArr =
            UtilFns.parseSeparatedSubstrings(fileDataStr,
                       (deliverOnDatesFlag || fileDataStr.indexOf(FILE_SEP_STR) < 0) ?
                                                "\n" : FILE_SEP_STR);
        if(fileStringsArr == null || fileStringsArr.length <= 0) //if empty then
        {		//show message and quit
          System.out.println("File is empty: " + fileNameStr);
          return;
        }
      }
      catch(Exception ex)
      {
        System.out.println("Error reading file: " + ex);
        return;
      }
    }
    else
    {
      fileStringsArr = null;
      // With no file there is nothing to time, so the loop below reads console input instead.
      deliverOnDatesFlag = false;
    }

    //create console-input thread
    new Thread()
    {
      // This loop runs on its own thread while runImplementation is called on the constructing
      // thread; it ends the ORB with closeImplementation when it exits.
      public void run()
      {
        if(fileStringsArr != null)
        {
          if(!deliverOnDatesFlag)
          {
            System.out.println("Enter messages to be sent or press " +
                               "enter for next message (or 'Q' to quit):");
            System.out.println("Enter delay in ms for auto send");
          }
          else
            System.out.println(
                  "CorbaSender:  Delivering messages from file on message dates");
        }
        else
          System.out.println("Enter messages to be sent (or 'Q' to quit):");
        int eventCount = 0;
        int fileDelayVal = -1;
        String fileMsgStr = null;
        // Without a file the loop runs until 'Q'; with a file it ends when getNextDataMessageStr
        // returns null. A fetched file message stays pending across iterations until it is sent.
        while(fileStringsArr == null ||				//no file or
              fileMsgStr != null ||				//message available or
              (fileMsgStr=getNextDataMessageStr()) != null)	//got next message
        {
          String str;
          // Once a delay value is set, or in deliver-on-dates mode, the console is no longer read
          // and each file message is sent automatically.
          if(deliverOnDatesFlag || fileDelayVal >= 0)
            str = "";				//message from file; clear msg str
          else
            str = UtilFns.getUserConsoleString();			//get str
          if(str == null)			//no console input available
          {
            try						//sleep to keep app alive
            {
              Thread.sleep(3000);
            }
            catch(InterruptedException ex)
            {			//ignore interrupted-sleep exception
            }
            continue;
          }
          str = str.trim();		//make copy of trimmed user input string
            //check if user requested a shutdown
          if(str.equalsIgnoreCase("Q"))
          {	//user requested shutdown
            break;
          }
          boolean sendMsgFlag;
          if(fileMsgStr != null && fileMsgStr.length() > 0)
          {			//message from file; send message
            if(str.length() <= 0)     //if nothing from user then
            {                 //use message from file for send
              str = fileMsgStr;
              sendMsgFlag = true;
              if(!deliverOnDatesFlag || dOnDatesDebugFlag)
                System.out.println(str);
              fileMsgStr = null;
            }
            else           //have string from user; try to get delay
            {		//parse delay value
              // A number typed while a file message is pending sets the auto-send delay and sends
              // nothing now; other text is sent in place of the file message, which stays pending.
              try
              {
                fileDelayVal = Integer.parseInt(str);
                sendMsgFlag = false;
              }
              catch(NumberFormatException ex)
              {	//error parsing int; send message
                sendMsgFlag = true;
              }
            }
          }
          else			//not message from file; check message str
          {
            sendMsgFlag = (str.length() > 0);	//send msg if user entered data
            fileMsgStr = null;
          }
          if(sendMsgFlag)
          {	//message without delay value; send message
            try						//send message
            {
              final boolean retFlag;
              if(domainTypeNamesFlag)
              {	//use domain/type
                // A blank or whitespace-only sender ID falls back to the unsourced calls, which
                // carry no message number.
                if(corbaSenderIDStr != null &&
                               corbaSenderIDStr.trim().length() > 0)
                {	//sender ID string specified
                  // Message numbers start at 1 and rise only on sourced sends.
                  retFlag = qwFeederObj.sendSourcedDomainTypeNameMsg(
                     "CorbaSenderTest",
                     typeStringsArr[eventCount % typeStringsArr.length],
                     "event" + (eventCount+1),str,corbaSenderIDStr,
                     ++corbaSenderMsgNum);
                }
                else	//no sender ID string
                  retFlag = qwFeederObj.sendDomainTypeNameMessage(
                                    "CorbaSenderTest",
                     typeStringsArr[eventCount % typeStringsArr.length],
                     "event" + (eventCount+1),str);
                // Incremented only after the call returns, so a send that throws does not advance
                // the event number.
                ++eventCount;
              }
              else	//use plain message
              {
                if(corbaSenderIDStr != null &&
                               corbaSenderIDStr.trim().length() > 0)
                {	//sender ID string specified
                  retFlag = qwFeederObj.sendSourcedMsg(str,corbaSenderIDStr,
                                                 ++corbaSenderMsgNum);
                }
                else	//no sender ID string
                  retFlag = qwFeederObj.sendMessage(str);
              }
              // In deliver-on-dates mode without debug, only negative responses are printed.
              if(deliverOnDatesFlag && !dOnDatesDebugFlag)
              {	//deliver-on-dates mode
                if(!retFlag)		//if negative response then
                  System.out.println("Negative response sending message " +
                                          "to feeder");
              }
              else
                System.out.println("Feeder response:  " + retFlag);
            }
            catch(Exception ex)
            {		//some error occurred; display error message
              System.err.println("Error sending message to feeder:  " + ex);
            }
          }
          // The delay applies after every iteration, including ones where nothing was sent.
          if(fileDelayVal >= 0)			//if delay after file send then
            UtilFns.sleep(fileDelayVal);        //wait for delay value
        }
        System.out.println("Closing implementation");
        orbManagerObj.closeImplementation(false);
      }
    }.start();

    orbManagerObj.runImplementation();
    System.out.println("Implementation has shutdown");
  }

  /**
   * Fetches the next message from the file, extracts any
   * &lt;DataMessage&gt; element and returns it (as a string).
   * @return The message string, or null if all done.
   */
  protected String getNextDataMessageStr()
  {
    try
    {
      String str;
      // Blank entries are skipped, and the index moves past each entry read, so every entry is
      // returned at most once.
      do
      {
        if(fileMsgStrIdx >= fileStringsArr.length)
          return null;
      }
      while((str=fileStringsArr[fileMsgStrIdx++].trim()).length() <= 0);

      if(deliverOnDatesFlag)
      {   //deliver on message dates
        final long msgTimeVal;
        try
        {
          final QWServerMsgRecord qwRecObj =
                               new QWServerMsgRecord(str,archivableMarkerObj);
          if((msgTimeVal=qwRecObj.getTimeGenerated()) <= 0)
          {     //message time-generated value not found; show error message
            System.err.println("Time-generated value not found in "+
                               "message");
            // The flag is cleared once a message's time value is read, so a missing or
            // unreadable time value on the first message returns null and ends file
            // delivery, while on a later message that message is skipped.
            if(firstFetchedMsgFlag)
              return null;
            firstFetchedMsgFlag = false;
            return "";
          }
        }
        catch(Exception ex)
        {
          System.err.println("Error processing message-date value:  " + ex);
          if(firstFetchedMsgFlag)
            return null;
          firstFetchedMsgFlag = false;
          return "";
        }
        firstFetchedMsgFlag = false;
        // A time already past sends at once; a time 5000 ms ahead sleeps 5 s on the console thread
        // before returning.
        final long timeOffsMs = msgTimeVal - System.currentTimeMillis();
        if(timeOffsMs > 0)
        {   //delay until message time value
          try
          {
            Thread.sleep(timeOffsMs);
          }
          catch(InterruptedException ex)
          {   //if sleep was interrupted then do nothing
          }
        }
      }

      String beginString = "<DataMessage";
      String endString   = "</DataMessage>";
      int beginIndex;
      int endIndex;

      // Extraction happens only when both tags are present, running from the first start tag to
      // the end of the first end tag; otherwise the whole entry is sent.
      if((beginIndex = str.indexOf(beginString)) >= 0 &&
         (endIndex = str.indexOf(endString)) >= 0)
        str = str.substring(beginIndex, endIndex + endString.length());

      // Newlines become spaces and one newline is appended, so each sent message is a single line
      // ending in a newline.
      str = str.replace('\n', ' ') + '\n';

      return str;
    }
    catch(Exception ex)
    {
      // Any other failure also returns null, which ends file delivery.
      System.err.println("Error fetching message from file:  " + ex);
    }
    return null;
  }

  /**
   * Creates a QWFeeder CORBA client to send messages to it.
   * @param args An array of string arguments from the command-line.
   *        These are also passed to the ORB manager, in case there
   *        are any CORBA related parameters.
   */
  public static void main(String[] args)
  {
    new CorbaSenderTest(args);
  }
}
