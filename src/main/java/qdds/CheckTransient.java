package qdds;

/**
* This class starts the thread that periodically tells the cubic comm to check the transient alarms,
* once the cubic comm is ready.
*
*/
public class CheckTransient extends Thread {

    /**
    * reference to the active cubic comm
    */
    private CubicComm comm = Config.getComms();

    LogIt log_it = Config.getLogIt();
    
    /**
    * constructor
    */
    public CheckTransient () {
        // Constructing the object starts the thread at once.
        start();
    }

    /**
    * Runs the thread
    */
    public void run() {
        while (! comm.ready() && ! Config.exit()) {
            Config.mySleep (5000L);
        }
        while (! Config.exit()) {
            // The first check runs a full check_trans minutes after the comm is ready.
            Config.mySleep (Config.check_trans * 60000L);
            comm.checkTransient();
        }
        log_it.write(1, true, "**** Check Transient Loop has died ***");
    }

}
