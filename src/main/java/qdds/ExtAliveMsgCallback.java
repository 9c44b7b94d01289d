package qdds;

//---------
public interface ExtAliveMsgCallback {
//---------
//----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
// The client must implement this interface in order to receive information
// about a received alive message.
//  This callback gets invoked when an alive message arrives.
//----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public void reportAliveMsg( long current_time, String ip_addr_name, String version_level);

}// ExtAliveMsgCallback class
