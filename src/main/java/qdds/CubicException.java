/*
 * An application exception whose constructors also write a level-1 entry to the log from
 * Config.getLogIt, so that log must be available before any is created.
 */
package qdds;

public class CubicException extends Exception {

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  CubicException()
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public CubicException() {
         LogIt log_it = Config.getLogIt();
         log_it.write(1,true,"Cubic Exception");
    }// CubicException()

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  CubicException()
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public CubicException(String reason) {
        // The reason becomes the exception message and is also copied into the log entry.
        super(reason);
        LogIt log_it = Config.getLogIt();
        log_it.write(1,true,"Cubic Exception: " + reason);
    }// CubicException()

}// CubicException class
