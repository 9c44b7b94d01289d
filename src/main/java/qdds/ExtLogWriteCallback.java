package qdds;

//---------
public interface ExtLogWriteCallback {
//---------
//----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
// The client must implement this interface in order to write a message.  This is not
//  associated with a publish/subscribe user application.  Rather,
// it is called by internal components of qDDS.
//  This callback gets invoked when the qDDS internals are attempting to write a message.
//----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public void writeStr( String log_string );

}// ExtLogWriteCallback class
