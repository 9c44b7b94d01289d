package qdds;

//---------
public interface ExtWriteFileCallback {
//---------
//----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
// The client must implement this interface in order
//  to read an incoming message.
//  This callback gets invoked when a data message gets received.
// Each time a message is received its modification time,
//  file name and data is provided to the user.
//----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public void writeFile(long mtime, String fname, String fdata, long msgID);

}// ExtWriteFileCallback class
