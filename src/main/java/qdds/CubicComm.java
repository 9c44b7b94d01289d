/*
 * Keeps the list of peer hosts this node talks to and sends messages to them. load merges host
 * lines from the permanent or transient list file into the shared hosts vector, marks the listed
 * entries known and drops entries of that kind that are no longer listed; fileChanged reloads the
 * permanent file when its timestamp differs from the one in Config. The distribute, upload,
 * register and request methods walk that same vector and hand each host a freshly built Message
 * through sendTo or sendToReliably. addTransientHost, checkTransient and checkHub add, age out or
 * re-register hosts using their known, transient and alive flags, and rewrite the transient file
 * as the list changes.
 */
package qdds;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Vector;

//----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
//=============
public class CubicComm {
    //=============
    private boolean finishedInit = false;
    /**
     * Shared list of HostInfo entries; the indexes used by getHost and returned by getHostNum
     * shift down whenever an earlier entry is removed.
     */
    private Vector hosts;
    /**
     * Reassigned to a new MessageSender on every send, so it only ever refers to the most recent
     * one.
     */
    private MessageSender sender;
    /**
     * Assigned only in load, after the list file has opened, so register, addTransientHost,
     * checkTransient, checkHub and the request methods need a load that found its file to have run
     * first.
     */
    private LogIt log_it;
    /**
     * Used both as the starting capacity and as the growth step of the vector.
     */
    private static final int INIT_NUM_HOSTS = 10;

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    //
    // funct: Initialize an empty host list.
    //
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public CubicComm()
            throws CubicException, FileNotFoundException {
        hosts = new Vector(INIT_NUM_HOSTS, INIT_NUM_HOSTS);
    }// constructor()

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method: load()
    // funct:  Load the host information.  Transients or permanents.
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public long load(boolean transient_file)
            throws CubicException, FileNotFoundException {
        BufferedReader file_in;
        String line;
        // -- Merge new list with existing list --
        String filename;
        // The flag picks which list is merged and also which kind of host gets its known flag
        // cleared and, if unlisted, removed.
        if (transient_file) {
            filename = Config.getCommLstTransientFileName();
        }
        else {
            filename = Config.getCommLstFileName();
        }
        long last_modified = 0;

        try {
            file_in = new BufferedReader(new FileReader(filename));
        }
        catch (FileNotFoundException e) {
            // A missing file leaves the list, the flags and the ready state untouched, and the 0
            // tells fileChanged there is no timestamp to store.
            return(0);
        }
        HostInfo host_info;

        // -- Write to log --
        log_it = Config.getLogIt();
        log_it.write(2, false,"Read " + filename);

        // -- Start comparing --
        clearKnown(transient_file);
        // Clearing only the flags of the kind being loaded means the removal pass below drops
        // unlisted hosts of that kind, while hosts of the other kind keep the flag they already
        // had.
        try {
            while ((line = file_in.readLine()) != null) {
                // -- Write to log --
                log_it.write(5, true,line);
                try {
                    // Each line becomes a HostInfo; if a known entry is equal to it, that entry is
                    // kept and only re-marked, so a line listed twice adds the host once.
                    host_info = new HostInfo(line);
                    HostInfo known_host = isValidHost(host_info);
                    if (known_host != null) {
                        // Found a match; mark it as known
                        known_host.setKnown();
                    }
                    else {
                        //    Host not defined.  Add it.
                        host_info.setKnown();
                        // A new host takes its kind from the file it came from: transient hosts
                        // are never providers and permanent hosts always are.
                        if (transient_file) {
                            host_info.setTransient();
                            host_info.clearProvider();
                        }
                        else {
                            host_info.clearTransient();
                            host_info.setProvider();
                        }
                        hosts.addElement(host_info);
                    }
                }
                catch (CubicException e) {
                    // A line that HostInfo rejects is skipped and reading carries on with the next
                    // line.
                    ;
                }
                catch (NullException e) {
                    ;
                }
            }// while lines to read

            // -- Remove hosts not in list. --
            for (int i = 0; i < hosts.size(); i++) {
                host_info = getHost(i);
                if (!host_info.isKnown()) {
                    // Write to log
                    log_it.write(2, true,"Remove " + host_info.toString());
                    hosts.removeElement(host_info);
                    // Stepping back keeps the next element from being skipped: with A, B and C and
                    // B unknown at index 1, C shifts into index 1 and the loop checks it next.
                    i--;
                }
            }// for each host
        }// try
        catch (IOException ioe) {
            // A read failure is reported and rethrown, but the hosts already merged stay in the
            // list, and the timestamp and ready state are not updated.
            Config.error(
                    "Error reading the distribution list file: " + filename);
            throw new CubicException(
                    "Error reading the distribution list file, " + filename);
        }//catch reading file.
        finally {
            try {
                // The finally block closes the reader on both the normal and the failing path.
                file_in.close();
            }
            catch (IOException e) {
            }
        }

        // -- Get mod time --
        File file = new File(filename);
        // The timestamp is read after the merge; if the file has vanished by then, 0 is returned.
        if (file.exists()) {
            last_modified = file.lastModified();
        }

        // Set only after a load that found its file and read it without error.
        finishedInit = true;
        return(last_modified);
    }// load()

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  writeTransientFile().
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public boolean writeTransientFile() {
        // Returns false on any IOException; the file is rewritten from scratch, so it ends up
        // holding only the transient hosts, never the permanent ones.
        boolean success = true;
        File file = new File(Config.getCommLstTransientFileName());
        try {
            FileWriter file_out = new FileWriter(file);
            try {
                String line;
                HostInfo host_info;
                for (int i=0; i<hosts.size(); i++) {
                    host_info = getHost(i);
                    if (host_info.isTransient()) {
                        // Each line is the host's string form followed by the current time from
                        // Config and the end-of-line marker.
                        line = host_info + Config.now() + Config.eol;
                        file_out.write(line);
                    }
                }
            }
            finally {
                file_out.close();
            }
        }
        catch (IOException e) {
            success = false;
        }
        return(success);
    }// writeTransientFile()

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  fileChanged()
    // funct:   Re-load the host list when the file mod time is newer.
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public boolean fileChanged() {
        boolean changed = false;
        File file = new File(Config.getCommLstFileName());
        try {
            if (file.exists()){
                // Any difference in the timestamp triggers a reload, not only a newer one.
                if (Config.getLastModified() != file.lastModified()) {
                    long last_modified=0;
                    try {
                        last_modified = load(false);
                        changed = true;
                    }
                    catch (CubicException e) {
                        // On failure last_modified stays 0 and is stored, so the next call sees a
                        // mismatch again and retries, unless the file's own time is 0.
                        changed = false;
                    }
                    Config.setLastModified(last_modified);
                }
            }
        }
        catch (FileNotFoundException e) {
        }
        return(changed);
    }// fileChanged()

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  ready()
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public boolean ready() {
        // Becomes true only once a load has finished; DeleteFiles waits on it before cleaning
        // directories.
        return(finishedInit);
    }// ready()

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  numHosts()
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public int numHosts() {
        return(hosts.size());
    }// numHosts()

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  getHost()
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public HostInfo getHost(int host_num) {
        // An index outside the list makes Vector.elementAt throw ArrayIndexOutOfBoundsException.
        return( (HostInfo) hosts.elementAt(host_num) );
    }// getHost()

    //---0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  isValidHost()
    // funct:   See if the host info is in the cubic's distribution list.
    //---0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public HostInfo isValidHost(HostInfo host_info) {
        HostInfo temp_info;
        for (int i = 0; i < hosts.size(); i++) {
            temp_info = getHost(i);
            // Returns the stored entry rather than the argument, so load and addTransientHost
            // update flags on the object that is already in the list.
            if (host_info.equal(temp_info)) {
                return( temp_info );
            }
        }
        return( null );
    }// isValidHost()

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method: getHostNum()
    // funct:  See if the IP addr comes from a known host.  If so return the host number.
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public int getHostNum(InetAddress addr, String auth_code) {
        HostInfo host_info;
        for (int i = 0; i < hosts.size(); i++) {
            host_info = getHost(i);
            // Returns the index of the first host that matches both the address and the code.
            if (host_info.matches( addr, auth_code)) {
                return( i );
            }
        }
        // -1 means no host in the list matched.
        return( -1 );
    }

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  clearKnown()
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public void clearKnown(boolean transient_file) {
        HostInfo host_info;
        for (int i=0; i<hosts.size(); i++) {
            host_info = getHost(i);
            // Mirrors load: a transient reload resets only transient hosts, and a permanent reload
            // resets only the others.
            if (transient_file) {
                if ((host_info.isTransient())) {
                    host_info.clearKnown();
                }
            }
            else {
                if (!host_info.isTransient()) {
                    host_info.clearKnown();
                }
            }
        }

    }// clearKnown()

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  distribute()
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public void distribute(Cubic data_cubic) {
        // Uses message type 1 and id 0 by default.
        distribute(1, 0L, data_cubic);
    }// distribute()

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  distribute()
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public void distribute(int msg_type, long id, Cubic data_cubic) {
        distribute(msg_type, id, data_cubic.getData());
    }// distribute()

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  distribute()
    // funct:   Distribute to all known hosts.
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public void distribute(int msg_type, long id, String data_string) {
        for(int j=0; j<hosts.size(); j++) {
            // Each host gets its own Message, built with that host's own pass.
            sendTo(msg_type, id, data_string, getHost(j));
        }
    }// distribute()

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  distributeLeaf()
    // funct:   Distribute to all known hosts, tagging each message with the highest ID
    //          received from that host.
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public void distributeLeaf(int msg_type, String data_string) {
        HostInfo host_log;
        for(int j=0; j<hosts.size(); j++) {
            host_log = getHost(j);
            // Instead of one shared id, each message carries the max_received value stored on the
            // host it goes to.
            sendTo(msg_type, host_log.max_received, data_string, host_log);
        }
    }// distributeLeaf()

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  distributeReliably()
    // funct:   Send to all known hosts with TCP.
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public void distributeReliably(int msg_type, long id, String data_string) {
        for(int j=0; j<hosts.size(); j++) {
            sendToReliably(msg_type, id, data_string, getHost(j));
        }
    }// distributeReliably()

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  upload()
    // funct:   Send the cubic's data to all known hosts reliably.
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public void upload(Cubic data_cubic) {
        // Same message type and id as the one-argument distribute, but sent reliably through
        // sendReliably.
        distributeReliably(1, 0L, data_cubic.getData());
    }// upload()

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  dispatchAlive()
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public void dispatchAlive() {
        // Leaf nodes tag each alive message with that host's max_received value; other nodes use
        // the current message id from Config.
        if( Config.isLeaf() ) {
            distributeLeaf( 3, "1.3.3 Level 2004.11.08" );
        }
        else {
            distribute(3, Config.currMsgID(), "1.3.3 Level 2004.11.08");
        }
    }// dispatchAlive()

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  sendTo()
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public void sendTo(int msg_type, long id, Cubic cube, HostInfo host) {
        // Builds the message from the cube's data and the host's pass, then goes through the
        // common send path.
        sendTo(new Message(msg_type, id, host.getPass(), cube.getData()), host);
    }// sendTo()

    public void sendTo(int msg_type, long id, String msg, HostInfo host) {
        sendTo(new Message(msg_type, id, host.getPass(), msg), host);
    }// sendTo()

    public void sendTo(Message msg, HostInfo host) {
        try {
            sender = new MessageSender();
            // A MessageSender is created for every single message.
            sender.send(msg, host);
        }
        catch (CubicException e) {
            // A failed send is dropped, so the loops in distribute and register carry on with the
            // next host.
            return;
        }
    }// sendTo()

    //---0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  sendToReliably()
    //---0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public void sendToReliably(int msg_type, long id, String msg, HostInfo host) {
        sendToReliably(new Message(msg_type, id, host.getPass(), msg), host);
    }// sendToReliably()

    public void sendToReliably(Message msg, HostInfo host) {
        try {
            sender = new MessageSender();
            // Same pattern as sendTo, with send replaced by sendReliably.
            sender.sendReliably(msg, host);
        }
        catch (CubicException e) {
            return;
        }
    }// sendToReliably()

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  register()
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public void register() {
        for (int i=0; i<hosts.size(); i++) {
            // Registration messages go to every host in the list, permanent and transient alike.
            registerThisHost(getHost(i));
        }
    }// register()

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  registerThisHost()
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    private void registerThisHost(HostInfo host) {
        // The payload has the form UDP-port:TCP-port:email: with a trailing colon, for example
        // 5000:5001:name@host: for those two ports.
        String data = "";
        data += Config.UDPlistenPort();
        data += ":";
        data += Config.TCPlistenPort();
        data += ":";
        data += host.getEmail();
        data += ":";
        // Registration uses message type 6, id 0 and the target host's pass.
        Message out_msg = new Message(6, 0L, host.getPass(), data);

        //-- Write to log
        log_it.write(2, true, "Register with " + host);
        sendTo(out_msg, host);
    }// registerThisHost()

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  addTransientHost()
    // funct:   Add a transient host if it is not already known.
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public void addTransientHost(HostInfo new_host) {
        // A host that is already in the list is ignored, so a duplicate does not add an entry or
        // rewrite the file.
        if (isValidHost(new_host) == null) {
            new_host.setKnown();
            new_host.setTransient();
            new_host.clearProvider();
            //-- Write to log
            log_it.write(2, true, "Add host " + new_host);
            hosts.addElement(new_host);
            // The file is rewritten right away so it matches the list after every addition.
            writeTransientFile();
        }
    }// addTransientHost()

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  checkTransient()
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public void checkTransient() {
        log_it.write(5, false,"Check transients");
        for (int i=0; i<hosts.size(); i++) {
            HostInfo host = getHost(i);
            if ((host.isTransient())) {
                // Two-strike ageing: the first check clears the alive flag, and if nothing sets it
                // again before the next check, the host is removed.
                if (host.isAlive()) {
                    host.clearAlive();
                }
                else {
                    log_it.write(2, false, "Remove host " + i + " " + host);
                    hosts.removeElementAt(i);
                    // Stepping back keeps the host that shifts into index i from being skipped;
                    // the file is rewritten after each removal.
                    i--;
                    writeTransientFile();
                }
            }
        }
    }// checkTransient()

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  checkHub()
    // funct:   Check all permanent hosts and transients for unanswered Alive pings.
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public void checkHub() {
        log_it.write(5, true,"Check Hub");
        for (int i=0; i<hosts.size(); i++) {
            HostInfo host = getHost(i);
            if (host.isAlive()) {
                log_it.write(2, true,"Host " + host + " is alive");
                host.clearAlive();
            }
            else { // Apparently dead
                // A host that did not answer is never removed here; when this node is transient it
                // only tries to register with that host again, and the alive flag it clears is the
                // same one checkTransient uses.
                if (Config.isTransient()) {
                    log_it.write(1, true,
                            "Host not alive.  Attempt to register with host " + i + " " + host);
                    registerThisHost(host);
                }
            }// if host not alive
        }// for each host
    }// checkHub()

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  requestAllFiles()
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public void requestAllFiles() {
        Message out_msg;
        log_it.write(2, true, "This leaf is requesting all old files" );
        HostInfo host;
        for (int i=0; i<hosts.size(); i++) {
            host = getHost(i);
            log_it.write(2, true, "Request all files from " + host );
            // Each host gets a message of type 10 with id 0 and an empty body.
            out_msg = new Message( 10, 0L, host.getPass(), "");
            sendTo(out_msg, host);
        }// for each host
    }// requestAllFiles()

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  requestAllFilesMerge()
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public void requestAllFilesMerge() {
        Message out_msg;
        log_it.write(2, true, "This leaf is requesting all old files merged" );
        HostInfo host;
        for (int i=0; i<hosts.size(); i++) {
            host = getHost(i);
            log_it.write(2, true, "Request all files merged from " + host );
            // Same as requestAllFiles, but with message type 12.
            out_msg = new Message( 12, 0L, host.getPass(), "");
            sendTo(out_msg, host);
        }// for each host
    }// requestAllFilesMerge()

}// CubicComm
