package qdds;

//----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
//==================
public class SendAllMerge extends SendAll {
//==================
//----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
//
//   Sends every stored message to one host in a single merged message (type 13), over TCP:
//   for each, char 28, the id, char 31 and the data; then a closing char 28.
//
//----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public SendAllMerge(HostInfo host) {
        super(host);
    }// constructor()

    public void run() {
        long ids[] = storedIds();
        StringBuffer merged = new StringBuffer();
        long last = 0;
        for (int i = 0; i < ids.length; i++) {
            Cubic c = readStored(ids[i]);
            if (c != null) {
                merged.append((char)28).append(ids[i]).append((char)31).append(c.getData());
                last = ids[i];
            }
        }
        merged.append((char)28);
        Config.getComms().sendToReliably(13, last, merged.toString(), host);
    }// run()

}// SendAllMerge class
