package qdds;

//----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
//=============
public class Message {
//=============
//----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
//
//   One message between hosts: type, id, password of the receiving host and text.  On the
//   network it is "type:id:password:text".  A message that cannot be decoded gets type 0.
//   Types: 1 new, 2 regular, 3 alive, 4 recovery request, 5 no such data, 6 register,
//   10 request for all files, 11 alive reply, 12 request for all files merged, 13 merged files.
//
//----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    private int type = 0;
    private long id = 0;
    private String passwd = "";
    private String text = "";

    public Message(int type, long id, String passwd, String text) {
        this.type = type;
        this.id = id;
        this.passwd = passwd;
        this.text = text;
    }// constructor(int, long, String, String)

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  constructor.
    // funct:   Decode a message as received from the network.
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public Message(String raw) {
        String[] fields = raw.split(HostInfo.DELIMITER, 4);
        try {
            long i = Long.parseLong(fields[1]);
            text = fields[3];
            passwd = fields[2];
            id = i;
            type = Integer.parseInt(fields[0]);
        }
        catch (RuntimeException e) {
            type = 0;
        }
    }// constructor(String)

    public int type() {
        return(type);
    }

    public long id() {
        return(id);
    }

    public String passwd() {
        return(passwd);
    }

    public String text() {
        return(text);
    }

    public static boolean validType(int type) {
        return((type >= 1 && type <= 6) || (type >= 10 && type <= 13));
    }// validType()

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  toString()
    // funct:   The message as sent on the network.
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public String toString() {
        return(type + HostInfo.DELIMITER + id + HostInfo.DELIMITER + passwd + HostInfo.DELIMITER + text);
    }// toString()

}// Message class
