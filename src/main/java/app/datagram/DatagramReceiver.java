/*
 * Reads UDP datagrams from a given socket on its own thread and hands each one, copied into a new
 * array, to a Listener. The thread starts on the first setListener call. It loops until stop() is
 * called or two exceptions have occurred, and it always ends by calling onStopped on its Listener,
 * so the owner can decide whether to restart.
 */
package app.datagram;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DatagramReceiver implements Runnable {
    private final Thread thread;
    private DatagramSocket socket;
    Listener listener;
    final ArrayList<ReceivedPacket> packets = new ArrayList<>();
    /**
     * Set from another thread by stop(). The loop only checks it between receives, so a receive
     * that is already waiting keeps blocking until the socket is closed.
     */
    boolean stopped = false;
    long lastReceived = System.currentTimeMillis();
    int packetCount = 0;
    /**
     * Counts every failed receive or listener call over the thread's life and is never reset, so
     * the second failure ends the loop.
     */
    int errorCount = 0;

    public static class ReceivedPacket {
        public byte[] data;
        public InetAddress address;

        public ReceivedPacket(InetAddress address, byte[] data) {
            this.address = address;
            this.data = data;
        }
    }

    public interface Listener {
        public void onPacket(ReceivedPacket receivedPacket);

        void onError(String err, Exception ex);

        void onStopped(DatagramReceiver source);
    }

    public DatagramReceiver(String name, DatagramSocket socket) {
        this.socket = socket;
        this.thread = new Thread(this, name);
    }

    public void stop() {
        stopped = true;
    }

    public long getLastReceived() {
        return lastReceived;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        // Only the first call starts the thread; later calls just swap the listener that the
        // running loop reads.
        if (thread.getState() == Thread.State.NEW) {
            thread.start();
        }
    }

    @Override
    public void run() {
        DatagramPacket packet = new DatagramPacket( new byte[512], 512 );

        try {
            while (!stopped && errorCount < 2) {
                try {
                    // receive shrinks the packet length to the size of the datagram it got, so the
                    // full 512 is restored before each call; longer datagrams are cut to 512
                    // bytes.
                    packet.setLength(512);
                    socket.receive(packet);
                    // The copy keeps each delivered array separate from the shared buffer, which
                    // the next receive overwrites.
                    byte [] replyData = new byte[packet.getLength()];
                    System.arraycopy(packet.getData(), 0, replyData, 0, packet.getLength());
                    if (listener != null) {
                        listener.onPacket(new ReceivedPacket(packet.getAddress(), replyData));
                        // Updated only after the listener returns normally; with no listener, the
                        // datagram is read and discarded.
                        lastReceived = System.currentTimeMillis();
                        ++packetCount;
                    }

                    continue;
                } catch (Exception ex) {
                    if (listener != null) {
                        listener.onError("Failed to handle datagram", ex);
                    }
                    Logger.getLogger(DatagramReceiver.class.getName()).log(Level.SEVERE, null, ex);
                    ++errorCount;
                }
            }
        } catch (Exception ex) {
            // Reached when the error handling itself throws, for example from a listener's
            // onError.
            if (listener != null) {
                listener.onError("Datagram handler error, shutting down", ex);
            }
        } finally {
            if (listener != null) {
                listener.onStopped(this);
            }
        }
    }
}
