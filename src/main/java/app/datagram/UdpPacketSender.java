/*
 * Sends packets as UDP datagrams to port 8787 at a server address that resolveHost looks up on a
 * background thread. DatagramService supplies the socket through setSocket and reads the same
 * address field to accept incoming datagrams only from that server.
 */
package app.datagram;

import dispatch.ServerRegistry;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import net.melvilin.Packet;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class UdpPacketSender implements PacketSender {
    InetAddress address;
    DatagramSocket socket = null;

    @Override
    public void send(Packet p) {
        // Packets are dropped silently until an address has been resolved and a socket has been
        // set.
        if (address == null || socket == null)
            return;

        try {
            byte [] bytes = p.toBytes();
            DatagramPacket udpPacket = new DatagramPacket(bytes, bytes.length, address, 8787);
            socket.send(udpPacket);
        } catch (IOException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }

    public void setSocket(DatagramSocket socket) {
        this.socket = socket;
    }

    @Override
    public void resolveHost(final String hostname) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String systemHost = hostname;
                    InetAddress addr = null;
                    // Falls back to ServerRegistry.currentAddress() when the name is empty or does
                    // not resolve. address can end up null, and it keeps its old value until this
                    // thread finishes.
                    if (systemHost != null && !systemHost.isEmpty()) {
                        try {
                            addr = InetAddress.getByName(systemHost);
                        } catch (UnknownHostException ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (addr == null) {
                        try {
                            addr = ServerRegistry.currentAddress();
                        } catch (UnknownHostException ex) {
                            ex.printStackTrace();
                        }
                    }
                    address = addr;
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        }))
                .start();
    }
}
