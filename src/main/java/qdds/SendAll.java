/*
 * Runs on its own thread, started by the constructor, to send one host every stored message:
 * storedIds lists the numeric ids of event-prefixed files in the storage directory in ascending
 * order, readStored loads each, and each is sent as a type 2 message through the shared comms. The
 * two static helpers are reused by the merging subclass.
 */
package qdds;

import java.io.File;
import java.util.Arrays;

//----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
//=============
public class SendAll extends Thread {
//=============
//----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
//
//   Sends every stored message (storage directory, event.<id>) to one host, lowest id first,
//   each as a regular message (type 2).  The thread starts from the constructor.
//
//----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    protected final HostInfo host;

    /**
     * start() is called here, so run, including an overriding subclass's run, begins as soon as
     * the object is built.
     */
    public SendAll(HostInfo host) {
        this.host = host;
        start();
    }// constructor()

    public void run() {
        long ids[] = storedIds();
        for (int i = 0; i < ids.length; i++) {
            Cubic c = readStored(ids[i]);
            // A file that cannot be read is skipped rather than stopping the rest.
            if (c != null) {
                Config.getComms().sendTo(2, ids[i], c, host);
            }
        }
    }// run()

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  storedIds()
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    protected static long[] storedIds() {
        // list returns null for a missing directory, which gives an empty array.
        String names[] = new File(Config.storageDirectory()).list();
        long ids[] = new long[names == null ? 0 : names.length];
        int n = 0;
        for (int i = 0; i < ids.length; i++) {
            if (names[i].startsWith(Handler.EVENT_PREFIX)) {
                try {
                    ids[n] = Long.parseLong(names[i].substring(Handler.EVENT_PREFIX.length()));
                    n++;
                }
                catch (NumberFormatException e) {
                }
            }
        }
        ids = Arrays.copyOf(ids, n);
        // Sorting numerically puts id 9 before id 10, unlike name order.
        Arrays.sort(ids);
        return(ids);
    }// storedIds()

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  readStored()
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    protected static Cubic readStored(long id) {
        try {
            CubicFile cub = new CubicFile(new File(Config.storageDirectory(),
                    Handler.EVENT_PREFIX + id).getPath(), false);
            cub.finalize();
            return(cub);
        }
        catch (CubicFileException e) {
            return(null);
        }
    }// readStored()

}// SendAll class
