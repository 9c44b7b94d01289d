package com.fendalia.quakewatch.corbaclient.qw_client_rec;

import org.omg.PortableServer.POA;

/**
 * QWRecMsgCallBack defines a remote object interface for a call-back function that 
 * allows for pushing of QuakeWatch messages to a client.
 */
public class QWRecMsgCallBackPOATie
	extends QWRecMsgCallBackPOA
{
	// instance variables

  private QWRecMsgCallBackOperations _tie;
  /**
   * Optional. When it is null, _default_POA falls back to the servant's inherited default.
   */
  private POA _poa;

  // Constructors

  /**
   * class QWRecMsgCallBackPOATie constructor
   */
  public QWRecMsgCallBackPOATie(QWRecMsgCallBackOperations tieObject) {
  	_tie = tieObject;
  }

  /**
   * class QWRecMsgCallBackPOATie constructor
   */
  public QWRecMsgCallBackPOATie(QWRecMsgCallBackOperations tieObject, POA poa) {
  	_tie = tieObject;
  	_poa = poa;
  }

  // Methods

  public QWRecMsgCallBackOperations _delegate() {
  	return _tie;
  }

  /**
   * Replaces the object that every later call goes to. A null delegate makes the next
   * receiveMessage throw NullPointerException.
   */
  public void _delegate(QWRecMsgCallBackOperations delegate_) {
  	_tie = delegate_;
  }

  public POA _default_POA() {
    if (_poa != null) {
    	return _poa;
    } else {
  		return super._default_POA();
    }
  }

	// Methods overridden from QWRecMsgCallBackOperations

	/**
	 * Pushes a QuakeWatch message to a client application.
	 * @param xmlMsgStr QuakeWatch XML message
	 * @return true if no errors occurred
	 */
	public boolean receiveMessage(String xmlMsgStr) {
		// Forwards the message unchanged, and returns the tied object's result as the reply value.
		return _tie.receiveMessage(xmlMsgStr);
	}

} // End class QWRecMsgCallBackPOATie
