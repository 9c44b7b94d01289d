package qdds;

import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/***************************************************************
 * class HostInfo
 * <p/>
 * This class is used by qdds.CubicComm to contain the information
 * necessary to send messages to participating hosts.
 ***************************************************************/

public class HostInfo
{

  private String hostName;   /*  Hostname */
  private int portNumUDP;    /*  UDP port number */
  private int portNumTCP;    /*  TCP port number */
  private String passwd;     /*  password */
  private InetAddress inetAddr; /*  Internet address of host */
  private String emailAddr;  /*  Email address of host owner etc */

  public boolean received_anything;

  /**  Set once the Internet address has been looked up.
   */
  private boolean alreadyGotInetAddr = false;
  /**
   * Only initialize this from a config file if this is known
   * to be a confiured host
   */
  private boolean known;
  /**
   * If I am a transient client, and I am talking to this host,
   * then this host is a provider of information to me.
   */
  private boolean provider;
  /**
   * Set to true if this is a transient host.
   */
  private boolean trans;
  /**
   * Start true.  Set to false if we get no response
   * to alive messages.
   */
  private boolean alive;
  private DataOutputStream out;

  public static final String DEFAULT_ADDR = "0.0.0.0";
  public static final int DEFAULT_PORT = 34579;
  public static final String DEFAULT_PASS = "password";
  public static final String DEFAULT_EMAIL = "email@host.com";
  public static final String DELIMITER = ":";
  public static final String COMM1 = "#";
  public static final String COMM2 = "//";


  /*************************************************************
   * Constructor
   *************************************************************/

  public HostInfo()
  {
    this.setInfo(DEFAULT_ADDR, DEFAULT_PORT, DEFAULT_PORT, DEFAULT_PASS, DEFAULT_EMAIL);
  }

  /*************************************************************
   * Constructor
   * <p/>
   * This constructor will assume the basePort and Port are the same
   *************************************************************/

  public HostInfo(String host, int port, String passwd, String email)
  {
    this.setInfo(host, port, port, passwd, email);
  }

  public HostInfo(String host, int portUDP, int portTCP, String passwd, String email)
  {
    this.setInfo(host, portUDP, portTCP, passwd, email);
  }


  /*************************************************************
   * Constructor
   *************************************************************/

  public HostInfo(String entry) throws CubicException, NullException
  {
    this.setInfo(entry);
  }


  /*************************************************************
   * Set Info
   *************************************************************/

  public void setInfo(String host, int portNumUDP, int portNumTCP, String pass, String email)
  {
    this.hostName = new String(host);
    this.portNumUDP = portNumUDP;
    this.portNumTCP = portNumTCP;
    this.passwd = new String(pass);
    this.emailAddr = new String(email);
    if(email.length() == 0) this.emailAddr = new String("E");
    this.alreadyGotInetAddr = false;
    this.missing = new Vector(5, 5);
    this.received_anything = false;
    this.max_received = 0;
    this.alive = true; /* Optimism */
    this.trans = false;
    this.known = true;
    this.provider = true;
    this.out = null;
  }


  /*************************************************************
   * Set Info from a configuration line
   *************************************************************/

  public void setInfo(String entry) throws CubicException, NullException
  {

    String split;
    StringTokenizer tokens;
    tokens = new StringTokenizer(entry, DELIMITER);
    this.alive = true;    /*  Starts as true, until something is mis-delivered */
    this.trans = false;   /*  Starts as false, until something transient happens */
    this.known = true;   /*  Starts as true, unless this is due to a transient request */
    this.provider = true;
    this.missing = new Vector(5, 5);
    this.received_anything = false;
    this.max_received = 0;
    if(tokens.countTokens() == 0)
    {
      throw new NullException("No tokens");
    }
    /* This exception (NoSuchElementException) does not contain
    * much helpful information.  I can't seem to find a way
    * to get this information in a more useful way
    */
    try
    {
      split = tokens.nextToken();
      if(split.regionMatches(false, 0, COMM1, 0, COMM1.length()) ||
        split.regionMatches(false, 0, COMM2, 0, COMM2.length()))           /* Skip the line */
      {
        throw new NullException("You passed me a comment line!");
      }
      this.hostName = new String(split);
      this.passwd = new String(tokens.nextToken());
      this.portNumUDP = Integer.parseInt(tokens.nextToken());
      this.portNumTCP = Integer.parseInt(tokens.nextToken());
      this.emailAddr = new String(tokens.nextToken());
      split = tokens.nextToken(); /* Comments */
    }
    catch(NoSuchElementException e)
    {
      Config.error("Too few fields: \"" + entry + "\"");
      throw new CubicException("Invalid line format for HostInfo: Too few fields"); /* Too few fields */
    }
    catch(NumberFormatException e)
    {
      Config.error("Invalid integer in line: \"" + entry + "\"");
      throw new CubicException("Invalid line format for HostInfo: Invalid integer");
    }
    this.alreadyGotInetAddr = false;
    return;
  }

  public long max_received;
  public Vector missing;


  /*************************************************
   * Access Hostname
   *************************************************/

  public String getHost()
  {
    return new String(hostName);
  }


  /*************************************************
   * Flag as known host
   *************************************************/

  public void setKnown()
  {
    known = true;
  }


  public boolean isKnown()
  {
    return known;
  }


  public void clearKnown()
  {
    known = false;
  }


  public void setTransient()
  {
    trans = true;
  }


  public boolean isTransient()
  {
    return trans;
  }


  public void clearTransient()
  {
    trans = false;
  }

  public void setProvider()
  {
    provider = true;
  }


  /*************************************************
   * Return whether this is a Provider of data
   *************************************************/

  public boolean isProvider()
  {
    return provider;
  }


  /*************************************************
   * Clear as a provider
   *************************************************/

  public void clearProvider()
  {
    provider = false;
  }


  /*************************************************
   * Flag as alive
   *************************************************/

  public void setAlive()
  {
    alive = true;
  }


  /*************************************************
   * Get alive flag
   *************************************************/
  public boolean isAlive()
  {
    return alive;
  }


  /*************************************************
   * Flag as not alive
   *************************************************/

  public void clearAlive()
  {
    alive = false;
  }


  /*************************************************
   * Access UDP port
   *************************************************/

  public int getPortUDP()
  {
    return portNumUDP;
  }

  /*************************************************
   * Access TCP port
   *************************************************/

  public int getPortTCP()
  {
    return portNumTCP;
  }


  /*************************************************
   * Access Email address
   *************************************************/

  public String getEmail()
  {
    return emailAddr;
  }


  /*************************************************
   * Access password
   *************************************************/

  public String getPass()
  {
    return new String(passwd);
  }


  /**************************************************************
   * Method getAddress
   **************************************************************/

  public InetAddress getAddress() throws CubicException
  {
    if(alreadyGotInetAddr)
    {
      return inetAddr;
    }
    try
    {
      inetAddr = InetAddress.getByName(hostName);
    }
    catch(UnknownHostException e)
    {
      inetAddr = null;
      throw new CubicException("Error looking up host " + hostName);
    }
    catch(SecurityException s)
    {
      inetAddr = null;
      throw new CubicException("Not allowed to connect to host " + hostName);
    }
    alreadyGotInetAddr = true;
    return inetAddr;
  }


  /**************************************************************
   * Method copy
   **************************************************************/

  public HostInfo copy()
  {
    HostInfo retval;
    retval = new HostInfo();
    retval.hostName = this.hostName;
    retval.portNumUDP = this.portNumUDP;
    retval.portNumTCP = this.portNumTCP;
    retval.passwd = this.passwd;
    retval.inetAddr = this.inetAddr;
    retval.alreadyGotInetAddr = this.alreadyGotInetAddr;
    retval.emailAddr = this.emailAddr;
    retval.known = this.known;
    return retval;
  }


  /**************************************************
   * Print a HostInfo object
   **************************************************/
  public String toString()
  {
    return new String(hostName + DELIMITER + passwd + DELIMITER + portNumUDP + DELIMITER + portNumTCP + DELIMITER + emailAddr + DELIMITER);
  }


  /**************************************************
   * Equal
   **************************************************/

  public boolean equal(HostInfo h2)
  {
    InetAddress my_addr = null;
    InetAddress new_addr = null;
    try
    {
      my_addr = this.getAddress();
      new_addr = h2.getAddress();
    }
    catch(CubicException e) {}
    if((my_addr == null) || (new_addr == null))
    {
      return false;
    }
    return new_addr.equals(my_addr) && h2.passwd.equals(this.passwd);
  }


  /**************************************************
   * Match incoming to this
   **************************************************/

  public boolean matches(InetAddress iAddress, String iPass)
  {
    InetAddress my_addr = null;
    try
    {
      my_addr = this.getAddress();
    }
    catch(CubicException e) { }
    if((my_addr == null) || (iAddress == null))
    {
      return false;
    }
    return iAddress.equals(my_addr) && iPass.equals(this.passwd);
  }

}
