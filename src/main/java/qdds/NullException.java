package qdds;

//----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
//===================
public class NullException extends Exception {
//===================
//   Thrown for an empty or comment line where a host entry was expected.
//----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public NullException(String reason) {
        super(reason);
    }

}// NullException class
