package qdds;

/**
* Class managing the sending of the alive signal
*
*/
public class AliveSignal extends Thread {

    /**
    * number of milliseconds left to the next alive signal
    */
    private static long counter;

    private LogIt log_it = Config.getLogIt();

    /**
    * Constructor
    */
    public AliveSignal () {
        start();
    }

    /**
    * Runs the thread
    */
    public void run () {
        // Without this the static counter starts at zero, so an alive message would go out on the
        // first pass.
        reset();
        while (! Config.exit()) {
            Config.mySleep (5000L);
            // Counts down in 5 second steps, so an alive_wait of 2 gives 120000 ms, or 24 passes.
            counter -= 5000L;

            if (send_alive ()) {
                reset();
                log_it.write (2, true, "1.3.3 Level 2004.11.08: Dispatch an alive message.  Threads: " + Config.thread_counter);
                Config.getComms().dispatchAlive();
            }

        }
        log_it.write(1, true, "**** Alive Signal Loop has died ***");
    }


    /**
    * Resets the number of milliseconds to the next alive signal
    */
    public static void reset() {
        counter = Config.alive_wait * 60000L;
    }

    /**
    * Returns true when an alive signal should be sent
    *
    * @return true if an alive signal should be sent
    */
    private static boolean send_alive () {
        return counter <= 0;
    }
}
