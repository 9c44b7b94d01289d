/*
 * An exception for file failures that also writes a level-1 log entry when it is created, taking
 * the log from Config.getLogIt.
 */
package qdds;

//----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
//===================
public class CubicFileException extends CubicException {
//===================
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method: CubicFileException()
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public CubicFileException() {
        LogIt log_it = Config.getLogIt();
        log_it.write(1, true,"CubicFileException:");
    }

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method: CubicFileException(string)
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public CubicFileException(String reason) {
        // Passing the reason up makes the CubicException constructor log it once, and the write
        // below logs it again, so each exception built this way produces two log entries.
        super(reason);
        LogIt log_it = Config.getLogIt();
        log_it.write(1, true,"CubicFileException: " + reason);
    }
}// CubicFileException class
