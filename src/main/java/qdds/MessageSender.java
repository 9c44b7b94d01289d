/*
 * Sends one Message to a host as text, either as a single UDP datagram or over a fresh TCP
 * connection that carries just that message and is then closed. Both methods close their socket in
 * a finally block and turn any IOException into a CubicException naming the host.
 */
package qdds;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Socket;

//----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
//===================
public class MessageSender {
//===================
//----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
//
//   Sends one message to a host: as a UDP datagram to its UDP port, or reliably over a TCP
//   connection to its TCP port (one message per connection).
//
//----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  send()
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public void send(Message msg, HostInfo host) throws CubicException {
        // getBytes uses the platform default charset; a message too large for one datagram makes
        // send throw, which becomes a CubicException.
        byte[] data = msg.toString().getBytes();
        try {
            DatagramSocket socket = new DatagramSocket();
            try {
                // UDP gives no delivery confirmation, so returning normally does not mean the host
                // received it.
                socket.send(new DatagramPacket(data, data.length, host.getAddress(), host.getPortUDP()));
            }
            finally {
                socket.close();
            }
        }
        catch (IOException e) {
            throw new CubicException("Error sending to " + host.getHost() + ": " + e);
        }
    }// send()

    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    // method:  sendReliably()
    //----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    public void sendReliably(Message msg, HostInfo host) throws CubicException {
        try {
            Socket socket = new Socket(host.getAddress(), host.getPortTCP());
            try {
                OutputStream out = socket.getOutputStream();
                out.write(msg.toString().getBytes());
                out.flush();
            }
            finally {
                // Closing the socket ends the stream, which is the only end-of-message mark sent.
                socket.close();
            }
        }
        catch (IOException e) {
            throw new CubicException("Error sending reliably to " + host.getHost() + ": " + e);
        }
    }// sendReliably()

}// MessageSender class
