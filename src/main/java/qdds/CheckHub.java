package qdds;

/**
* This class starts the thread that periodically tells the cubic comm to check the hub,
* once the cubic comm is ready.
*
*/
public class CheckHub extends Thread {

    /**
    * reference to the active cubic comm
    */
    private CubicComm comm = Config.getComms();

	/**
	* log writer
	*/
	LogIt log_it = Config.getLogIt();

    /**
    * constructor
    */
    public CheckHub () {
        start();
    }

    /**
    * Runs the thread
    */
    public void run() {
        // Polls every 5 seconds until the comm is ready, or exit is set.
        while (! comm.ready() && ! Config.exit()) {
            Config.mySleep (5000L);
        }
        while (! Config.exit()) {
			log_it.write(5, false, "In Check Hub loop");
            // The first check runs a full check_hub minutes after ready.
            Config.mySleep (Config.check_hub * 60000L);
            comm.checkHub();
        }
    }
}
