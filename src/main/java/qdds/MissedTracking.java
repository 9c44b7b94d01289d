package qdds;

import java.net.InetAddress;
import java.util.Vector;

//----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
//====================
public class MissedTracking {
//====================
//----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
//
//   Tracks, per sending host, the highest message id received (max_received) and the ids that
//   never arrived (missing).  Each newly missed id is asked for again at once with a recovery
//   request (type 4); ids still missing are asked for again on every alive message.
//
//----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  received()
    // funct:   Note message id from a host.  For an alive message the id is the last one the
    //          host sent; otherwise it is the id of the message (or of the NODATA answer).
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public synchronized void received(long id, boolean alive, InetAddress from, String password) {
        CubicComm comm = Config.getComms();
        int host_num = comm.getHostNum(from, password);
        if (host_num == -1) {
            return;
        }
        HostInfo host = comm.getHost(host_num);
        if (!alive) {
            host.missing.removeElement(Long.valueOf(id));
        }
        // -- The first id heard only sets the start; older files are asked for with type 10/12 --
        if (!host.received_anything) {
            host.received_anything = true;
            host.max_received = id;
            return;
        }
        Vector ask = alive ? new Vector(host.missing) : new Vector();
        for (long m = host.max_received + 1; m < id || (alive && m == id); m++) {
            host.missing.addElement(Long.valueOf(m));
            ask.addElement(Long.valueOf(m));
        }
        if (id > host.max_received) {
            host.max_received = id;
        }
        for (int i = 0; i < ask.size(); i++) {
            long m = ((Long)ask.elementAt(i)).longValue();
            Config.getLogIt().write(2, true, "Missed msg # " + m + " from " + host.getHost() + ", ask again");
            comm.sendTo(4, m, "", host);
        }
    }// received()

}// MissedTracking class
