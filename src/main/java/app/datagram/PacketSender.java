/*
 * Contract for sending packets and setting the destination by host name.
 */
package app.datagram;

import net.melvilin.Packet;

public interface PacketSender {
    public void send(Packet p);
    public void resolveHost(String hostName);
}
