/*
 * Holds one node's settings and shared services as static state. init reads a properties file,
 * creates the directories, resumes the file and message counters from the highest ids already on
 * disk, then builds the log, the missed-message tracker and the host lists. Other classes read
 * settings through the getters, draw ids from the synchronized counters, and pass messages to
 * add_distribute_queue, whose one background thread sends them in the order queued. Threads poll
 * exit() to learn that shutdown() ran. getComms and getTracker return null until init has run.
 */
package qdds;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

//----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
//============
public class Config {
//============
//----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
//
//   Settings and shared objects of this node, read by init() from a settings file (Java
//   properties) named by the first command-line argument, else by the system property
//   "qdds.config" (default "qdds.cfg").  Keys, with their defaults:
//     role=leaf (hub, leaf or transient)     allow_transient=false
//     comm_list=comm.lst                     comm_list_transient=comm_transient.lst
//     udp_port=34579                         tcp_port=udp_port+1
//     log_dir=log  storage_dir=storage  temp_dir=temp  output_dirs=output (comma separated)
//     alive_wait=10  check_hub=10  check_trans=10 (minutes)
//     retain_output=0  retain_storage=0  retain_log=0 (days, 0 = keep)
//     log_level=2  console_log_level=1       execute= (command run after each new file)
//
//----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public static final String eol = System.getProperty("line.separator");

    public static Vector outputdirs = new Vector();
    public static int alive_wait = 10;
    public static int check_hub = 10;
    public static int check_trans = 10;
    public static int retain_outputdir = 0;
    public static int retain_storagedir = 0;
    public static int retain_logdir = 0;
    public static boolean allow_transient = false;
    public static int global_log = 2;
    public static int global_console_log = 1;
    public static int thread_counter = 0;

    private static String role = "leaf";
    private static String comm_lst = "comm.lst";
    private static String comm_lst_transient = "comm_transient.lst";
    /**
     * Until init runs these fields hold the defaults shown; log_dir starts as the JVM temp
     * directory, while init's default for it is log.
     */
    private static int udp_port = HostInfo.DEFAULT_PORT;
    private static int tcp_port = HostInfo.DEFAULT_PORT + 1;
    private static String log_dir = System.getProperty("java.io.tmpdir");
    private static String storage_dir = "storage";
    private static String temp_dir = "temp";
    private static String execute = null;
    private static long last_modified = 0;
    /**
     * file_id and msg_id change only under the class lock, in init and the next...ID methods, so
     * each caller of nextFileID or nextMsgID gets a distinct value.
     */
    private static long file_id = 0;
    private static long msg_id = 0;
    /**
     * volatile so threads polling exit() see shutdown's write without taking the class lock.
     */
    private static volatile boolean exit_flag = false;
    private static LogIt log_it;
    private static CubicComm comms;
    private static MissedTracking tracker;
    /**
     * FIFO of DistributeMsg objects; it and distributor are guarded by the queue's own monitor,
     * not the class lock, so queuing never waits on init or the id counters.
     */
    private static final LinkedList distribute_queue = new LinkedList();
    private static Thread distributor;

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  init()
    // funct:   Read the settings, make the directories, continue the file and message ids from
    //          the files already there, open the log and load the host lists.
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public static synchronized void init(String args[]) throws IOException, CubicException {
        // The first command-line argument wins over the qdds.config system property; with neither,
        // qdds.cfg in the working directory is read.
        String name = args.length > 0 ? args[0] : System.getProperty("qdds.config", "qdds.cfg");
        Properties p = new Properties();
        // A missing file throws here before any setting changes; the finally closes the stream
        // even when load fails.
        FileInputStream in = new FileInputStream(name);
        try {
            p.load(in);
        }
        finally {
            in.close();
        }
        role = p.getProperty("role", "leaf").trim();
        allow_transient = Boolean.valueOf(p.getProperty("allow_transient", "false").trim()).booleanValue();
        comm_lst = p.getProperty("comm_list", "comm.lst").trim();
        comm_lst_transient = p.getProperty("comm_list_transient", "comm_transient.lst").trim();
        udp_port = intValue(p, "udp_port", HostInfo.DEFAULT_PORT);
        // Must come after the udp_port line, because its default is the just-read UDP port plus
        // one: udp_port=5000 with no tcp_port gives 5001.
        tcp_port = intValue(p, "tcp_port", udp_port + 1);
        log_dir = directory(p.getProperty("log_dir", "log"));
        storage_dir = directory(p.getProperty("storage_dir", "storage"));
        temp_dir = directory(p.getProperty("temp_dir", "temp"));
        outputdirs = new Vector();
        StringTokenizer st = new StringTokenizer(p.getProperty("output_dirs", "output"), ",");
        while (st.hasMoreTokens()) {
            outputdirs.addElement(directory(st.nextToken()));
        }
        alive_wait = intValue(p, "alive_wait", 10);
        check_hub = intValue(p, "check_hub", 10);
        check_trans = intValue(p, "check_trans", 10);
        retain_outputdir = intValue(p, "retain_output", 0);
        retain_storagedir = intValue(p, "retain_storage", 0);
        retain_logdir = intValue(p, "retain_log", 0);
        global_log = intValue(p, "log_level", 2);
        global_console_log = intValue(p, "console_log_level", 1);
        // A blank execute value is stored as null, so getExecute returns either a non-empty
        // command or null.
        execute = p.getProperty("execute", "").trim();
        if (execute.length() == 0) {
            execute = null;
        }
        exit_flag = false;
        // Resumes numbering after messages already stored: if storage holds event-prefixed files
        // with suffixes 7 and 12, msg_id becomes 12 and the next nextMsgID returns 13.
        msg_id = highestId(storage_dir, Handler.EVENT_PREFIX);
        file_id = 0;
        // Takes the largest id found in any output directory, so a new file id never repeats one
        // already in any of them.
        for (int i = 0; i < outputdirs.size(); i++) {
            file_id = Math.max(file_id, highestId((String)outputdirs.elementAt(i), Handler.OUTPUT_PREFIX));
        }
        // The log is created and enabled here; getLogIt, if called before init, only creates one
        // and does not enable it.
        log_it = new LogIt();
        log_it.enable();
        tracker = new MissedTracking();
        comms = new CubicComm();
        // The value returned by the first load is kept as the last-modified time; the second
        // load's result is dropped.
        last_modified = comms.load(false);
        comms.load(true);
    }// init()

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  shutdown()
    // funct:   Tell the node's threads to end, and close the log.
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public static synchronized void shutdown() {
        // Only sets the flag; threads stop when they next check exit(), and the distributor never
        // checks it but, being a daemon, ends with the JVM.
        exit_flag = true;
        if (log_it != null) {
            log_it.disable();
            log_it.close();
        }
    }// shutdown()

    /**
     * A missing key gives the default; a present but non-numeric value throws
     * NumberFormatException out of init.
     */
    private static int intValue(Properties p, String key, int def) {
        String s = p.getProperty(key);
        return(s == null ? def : Integer.parseInt(s.trim()));
    }

    private static String directory(String name) {
        File dir = new File(name.trim());
        dir.mkdirs();
        return(dir.getPath());
    }

    /**
     * Returns the largest number among names of the form prefix+number, or 0 when the directory is
     * missing or empty; non-numeric suffixes are skipped and negative numbers never beat the
     * starting 0.
     */
    private static long highestId(String dir, String prefix) {
        long max = 0;
        String names[] = new File(dir).list();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].startsWith(prefix)) {
                try {
                    max = Math.max(max, Long.parseLong(names[i].substring(prefix.length())));
                }
                catch (NumberFormatException e) {
                }
            }
        }
        return(max);
    }

    // -- Roles --
    public static boolean isHub() {
        return(role.equals("hub"));
    }

    /**
     * A transient node also counts as a leaf; any role other than hub, leaf or transient makes
     * isHub and isLeaf both false.
     */
    public static boolean isLeaf() {
        return(role.equals("leaf") || role.equals("transient"));
    }

    public static boolean isTransient() {
        return(role.equals("transient"));
    }

    // -- Files, ports and directories --
    public static String getCommLstFileName() {
        return(comm_lst);
    }

    public static String getCommLstTransientFileName() {
        return(comm_lst_transient);
    }

    public static long getLastModified() {
        return(last_modified);
    }

    public static void setLastModified(long time) {
        last_modified = time;
    }

    public static int UDPlistenPort() {
        return(udp_port);
    }

    public static int TCPlistenPort() {
        return(tcp_port);
    }

    public static String logDirectory() {
        return(log_dir);
    }

    public static String storageDirectory() {
        return(storage_dir);
    }

    public static String tempDirectory() {
        return(temp_dir);
    }

    public static String getExecute() {
        return(execute);
    }

    // -- Ids of output files and of messages this hub sends --
    public static synchronized long nextFileID() {
        return(++file_id);
    }

    public static synchronized long currFileID() {
        return(file_id);
    }

    public static synchronized long nextMsgID() {
        return(++msg_id);
    }

    public static synchronized long currMsgID() {
        return(msg_id);
    }

    // -- Shared objects --
    public static synchronized LogIt getLogIt() {
        if (log_it == null) {
            log_it = new LogIt();
        }
        return(log_it);
    }

    public static CubicComm getComms() {
        return(comms);
    }

    public static MissedTracking getTracker() {
        return(tracker);
    }

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  add_distribute_queue()
    // funct:   Queue a message to be sent to all hosts; a thread sends them in order.
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public static void add_distribute_queue(int type, long id, String msg) {
        // Adding and notifying under the queue lock wakes the waiting distributor; the first call
        // also creates that thread, and doing so under the same lock means only one is ever
        // started.
        synchronized (distribute_queue) {
            distribute_queue.addLast(new DistributeMsg(type, id, msg));
            distribute_queue.notifyAll();
            if (distributor == null) {
                distributor = new Thread("qdds-distribute") {
                    public void run() {
                        while (true) {
                            DistributeMsg m;
                            synchronized (distribute_queue) {
                                // The loop rechecks emptiness after each wake-up, and an interrupt
                                // just waits again.
                                while (distribute_queue.isEmpty()) {
                                    try {
                                        distribute_queue.wait();
                                    }
                                    catch (InterruptedException e) {
                                    }
                                }
                                m = (DistributeMsg)distribute_queue.removeFirst();
                            }
                            // Sent outside the lock so callers can keep queuing during a slow
                            // send; the next message waits until this send returns.
                            getComms().distribute(m.messageType, m.id, m.msg);
                        }
                    }
                };
                distributor.setDaemon(true);
                distributor.start();
            }
        }
    }// add_distribute_queue()

    // -- Misc --
    public static void error(String message) {
        getLogIt().write(1, true, "Error: " + message);
    }

    public static boolean exit() {
        return(exit_flag);
    }

    /**
     * An interrupt ends the sleep early and is swallowed, so callers cannot tell it happened.
     */
    public static void mySleep(long ms) {
        try {
            Thread.sleep(ms);
        }
        catch (InterruptedException e) {
        }
    }

    public static String now() {
        return(new Date().toString());
    }

}// Config class
