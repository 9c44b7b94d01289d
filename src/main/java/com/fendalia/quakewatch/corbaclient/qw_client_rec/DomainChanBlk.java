package com.fendalia.quakewatch.corbaclient.qw_client_rec;

/**
 * This is a structure holding a domain and channel pair.
 */
public final class DomainChanBlk implements org.omg.CORBA.portable.IDLEntity
{
  /**
   * The domain string.
   */
  public  String domainStr = null;
  /**
   * The channel string.
   */
  public  String channelStr = null;

  /**
   * Leaves both strings null so that the helper's read can fill them in one field at a time.
   */
  public DomainChanBlk ()
  {
  } // DomainChanBlk

  public DomainChanBlk (
    String          domainStr,
    String          channelStr)
  {
    this.domainStr      = domainStr;
    this.channelStr     = channelStr;
  } // DomainChanBlk

}
