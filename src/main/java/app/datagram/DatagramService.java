/*
 * Runs the app's UDP channel. start() creates the job sync manager and opens a socket on the first
 * free port from 8787, and a DatagramReceiver thread delivers each datagram to onPacket. onPacket
 * keeps only datagrams from the sender's resolved server address, decodes them, acknowledges and
 * de-duplicates wrapped messages, and queues the result. drainTask then empties the queue on the
 * Handler's thread, passing job acknowledgements to JobSyncManager and commands to app managers
 * before asking for a sync. The socket is shared with UdpPacketSender for replies, and it is
 * reopened whenever the current receiver stops or checkHealth finds a problem.
 */
package app.datagram;

import android.content.Intent;
import android.os.Handler;

import app.logupload.LogUploader;
import app.serialize.CrashReporter;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cyridor.dispatch.activity.PresencePopupActivity;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.envelope.manager.TextMessageManager;

import messages.ByteAndLongMessage;
import messages.IntLongMessage;
import messages.IntPairMessage;
import messages.Message2;
import messages.WrappedMessage;

import net.melvilin.Packet;
import net.melvilin.PacketCodec;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.LinkedList;

public class DatagramService implements DatagramReceiver.Listener {
    private DriverApp app;
    private DatagramSocket socket = null;

    /**
     * Created in the constructor, so drainTask runs on the looper thread of whoever constructed
     * this service.
     */
    Handler handler;
    /**
     * When true, isHealthy also treats five minutes without an incoming packet as a failure.
     */
    boolean checkTimeout = false;
    private DatagramReceiver receiver;
    private JobSyncManager jobManager;
    private UdpPacketSender udpSender;

    public DatagramService(DriverApp app) {
        this.app = app;
        this.handler = new Handler();
        this.udpSender = new UdpPacketSender();
    }

    // Tries up to 10 consecutive ports, starting at 8787.
    private static DatagramSocket openSocket() {
        final int WEBT_UDP_PORT = 8787;
        DatagramSocket socket = null;
        int port = WEBT_UDP_PORT;
        int i = 0;
        // i counts attempts: a bind that succeeds on the first try still ends the loop with i at
        // 1. After ten failures, socket stays null and port has moved on to 8797, and both values
        // are logged.
        for(; socket == null && i < 10; ++i) {
            try {
                socket = new DatagramSocket(port);
            } catch (SocketException e) {
                ++port;
            }
        }
        FirebaseCrashlytics.getInstance().log(String.format("Initialized datagram handler on port %d after %d tries", port, i));
        // Returns null when all ten binds fail; reopenSocket passes that value on unchanged.
        return socket;
    }

    /**
     * byteA selects the target, longA and longB carry the arguments, and any code not listed here
     * is ignored.
     */
    private void handleCommand(ByteAndLongMessage m) {
        switch (m.byteA) {
            case 10:
                app.getJobOfferManager().requestOffer((int) m.longA);
                break;
            case 7:
                if (m.longA != 0) {
                    app.getCardPayManager().refreshIfStale(m.longA, m.longB);
                }
                break;
            case 6:
                if (m.longA != 0) {
                    app.getBusManager().onLocationChange((int) m.longA, m.longB);
                }
                break;
            case 1:
                app.getTripProvider().update(m.longB);
                if (m.longA != 0) {
                    app.getJobController().update(m.longB);
                }
                break;
            case 17:
                app.getExternalPaymentTracker().pollNow();
                break;
            case 3: {
                // longA packs three fields: bits 24 and up, bits 12-23 and bits 0-11
                long high = m.longA >> 24;
                long rest = m.longA - (high << 24);
                long middle = rest >> 12;
                // Example: longA 33574921, which is (2 << 24) + (5 << 12) + 9, gives high 2, rest
                // 20489 and middle 5; the low field 9 is passed on as 10, one more than the packed
                // value.
                app.getZoneTracker().onCommitAck((int) high, (int) (rest - (middle << 12) + 1L), (int) middle, m.longB);
                break;
            }
            case 4: {
                // longA packs txId in its upper 32 bits and status in the lower 32: (3L << 32) + 7
                // gives txId 3 and status 7.
                long txId = m.longA >> 32;
                int status = (int) (m.longA - (txId << 32));
                int txType = 2;
                app.getJobOfferManager().onTransaction(txType, txId, status);
                break;
            }
            case 5:
                app.getSessionManager().onSessionCommand(m.longB);
                break;
            case 61:
                TextMessageManager.getInstance().requestMessages(m.longA);
                break;

            case 21:
                LogUploader.getInstance().sendUsageReport();
                break;

            case 51:
                // Starting an activity outside an activity context needs FLAG_ACTIVITY_NEW_TASK;
                // longA and longB travel as the challenge id and deadline extras.
                Intent intent = new Intent(app.getApplicationContext(), PresencePopupActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                        Intent.FLAG_FROM_BACKGROUND);
                intent.putExtra("challenge_id", m.longA);
                intent.putExtra("challenge_deadline", m.longB);
                app.startActivity(intent);
                break;

            case 15:
                app.getZoneTracker().onTripCanceled();
                break;
        }
    }

    /**
     * Type 6 goes to jobManager.onJobAck and type 7 to handleCommand; other types are dropped.
     * Each cast assumes the type code matches the message class.
     */
    private void dispatch(Message2 m) throws IOException {
        switch (m.getType()) {
            case 6:
                jobManager.onJobAck((IntLongMessage) m);
                break;
            case 7:
                handleCommand((ByteAndLongMessage) m);
                break;
        }
    }

    /**
     * Returns false, which makes checkHealth reopen the socket, when the socket is missing or
     * unbound, no receiver is set, or, only when checkTimeout is set, more than 300000 ms have
     * passed since the last delivered packet. Any exception also counts as unhealthy.
     */
    private boolean isHealthy() {
        try {
            if (socket == null) {
                FirebaseCrashlytics.getInstance().log("Datagram socket is null");
                return false;
            }
            if (!socket.isBound()) {
                FirebaseCrashlytics.getInstance().log("Datagram socket not bound");
                return false;
            }
            if (receiver == null)
                return false;

            if (checkTimeout) {
                long ms = System.currentTimeMillis() - receiver.getLastReceived();
                // 5 * 60 * 1000 is five minutes; the log shows the gap in whole seconds, so for
                // example 301500 ms prints as 301 s.
                if (ms > 5 * 60 * 1000) {
                    FirebaseCrashlytics.getInstance().log(String.format("No packet in for %d s", ms / 1000));
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Restarting socket, all was not OK"));
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Filled by onPacket on the receiver thread and emptied by drainTask on the Handler thread;
     * every access locks on the list itself.
     */
    final LinkedList<Message2> pendingQueue = new LinkedList<>();

    Runnable drainTask = new Runnable() {
        @Override
        public void run() {
            // Takes one message at a time under the lock and dispatches it outside the lock, so
            // onPacket can keep queueing while a handler runs; the loop ends when it finds the
            // queue empty.
            for (;;) {
                Message2 m = null;
                synchronized (pendingQueue) {
                    if (!pendingQueue.isEmpty()) {
                        m = pendingQueue.removeFirst();
                    }
                }
                if (m != null) {
                    try {
                        dispatch(m);
                    } catch (IOException ex) {
                        // A failing message is recorded and skipped, and the rest of the queue is
                        // still dispatched.
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                } else {
                    break;
                }
            }
            // Runs after every drain, even when an earlier post already emptied the queue, so each
            // queued message is followed by a sync request.
            jobManager.requestSync();
        }
    };

    // Remembers the last five packet ids seen in the current sequence.
    public static class RecentPacketFilter {
        /**
         * A ring of five slots. add advances index before writing, so the sixth id added
         * overwrites the oldest one, and an id last seen six or more adds ago passes again.
         */
        private int [] recentIds = new int[5];
        int index = 0;
        /**
         * The sequence whose ids are tracked; while it is 0, processAck drops every wrapped packet
         * without acknowledging it.
         */
        int seq = 0;

        public void add(int id) {
            index = (index + 1) % recentIds.length;
            recentIds[index] = id;
        }

        public void reset(int sequence) {
            seq = sequence;
            // Integer.MIN_VALUE marks an empty slot, so after a reset no ordinary id counts as
            // seen until it is added.
            for(int i = 0; i < recentIds.length; ++i)
                recentIds[i] = Integer.MIN_VALUE;
        }

        public boolean contains(int id) {
            for(int i = 0; i < recentIds.length; ++i) {
                if (recentIds[i] == id)
                    return true;

            }
            return false;
        }
    }

    RecentPacketFilter recentFilter = new RecentPacketFilter();

    /**
     * Echoes the ids back as IntPairMessage(intB, intA) and returns the inner message only the
     * first time it is seen within the current sequence. Example with seq 4: a packet with intB 4
     * and an unseen intA 12 returns its inner message. The same packet a second time is
     * acknowledged but returns null, as does any packet whose intB is not 4.
     */
    private Message2 processAck(WrappedMessage m) {

        if (recentFilter.seq != 0) {
            // Always acknowledge, then pass on only packets not yet seen in this sequence.
            Packet ack = PacketCodec.wrap(new IntPairMessage(m.intB, m.intA));
            udpSender.send(ack);

            if (m.intB == recentFilter.seq) {
                if (!recentFilter.contains(m.intA)) {
                    recentFilter.add(m.intA);
                    return m.wrapped;
                }
            }
        }

        return null;
    }

    @Override
    public void onError(String err, Exception ex) {
        CrashReporter.logError(err, ex);
    }

    /**
     * Called from the receiver thread's finally block. Only the receiver this service still holds
     * triggers a reopen; stop() clears the field before stopping it, so a deliberate stop or a
     * replaced receiver ends without reopening.
     */
    @Override
    public void onStopped(DatagramReceiver source) {
        boolean hasSession = false;
        // The session lookup is guarded so that a failure there cannot prevent the log entry or
        // the reopen.
        try {
            hasSession = app.getSessionManager().hasSession();
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        boolean isCurrent = false;
        if (receiver == source) {
            isCurrent = true;
        }
        try {
            FirebaseCrashlytics.getInstance().log(String.format("Shutting down datagram handler, %d packets processed, last packet ts %d , session open %s, is active: %s", source.packetCount, source.getLastReceived(), Boolean.toString(hasSession), Boolean.toString(isCurrent)));
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        if (isCurrent) {
            reopenSocket();
        }
    }

    /**
     * Runs on the receiver thread. Packets from any address other than the one UdpPacketSender
     * resolved are dropped, and so is every packet that arrives before resolveHost has set an
     * address. Type 8 messages go through processAck and may be dropped there; anything left is
     * queued, and drainTask is posted so handling continues on the Handler thread.
     */
    @Override
    public void onPacket(DatagramReceiver.ReceivedPacket p) {
        InetAddress serverAddress = udpSender.address;
        if (serverAddress == null || p.address == null || !serverAddress.equals(p.address)) {
            return;
        }
        Packet packet = Packet.read(new DataInputStream(new ByteArrayInputStream(p.data)));
        packet.address = p.address;
        Message2 m = PacketCodec.unwrap(packet);

        if (m.getType() == 8) {
            m = processAck((WrappedMessage) m);
        }

        if (m != null) {
            synchronized (pendingQueue) {
                pendingQueue.addLast(m);
            }
            handler.post(drainTask);
        }
    }

    public PacketSender getUdpSender() {
        return udpSender;
    }

    /**
     * Must come before packets are handled: it creates jobManager, which dispatch and drainTask
     * use, and only then opens the first socket.
     */
    public void start() {
        jobManager = new JobSyncManager(app);
        reopenSocket();
    }

    /**
     * Stops the current receiver and socket first so the port can be bound again. It then starts a
     * fresh receiver thread through setListener and points the sender at the same socket, so
     * replies leave from the listening port.
     */
    void reopenSocket() {
        stop();
        socket = openSocket();
        receiver = new DatagramReceiver("8787Listner", socket);
        receiver.setListener(this);
        udpSender.setSocket(socket);
    }

    /** Closes the socket; the receiver stops without opening another. */
    public void stop() {
        // receiver is cleared before p.stop(), so when this receiver reports onStopped it no
        // longer matches and no reopen follows.
        if (receiver != null) {
            DatagramReceiver p = receiver;
            receiver = null;
            p.stop();
        }

        // Sending also stops here, since send() drops packets while no socket is set.
        udpSender.setSocket(null);
        if (socket != null) {
            try {
                // Closing the socket makes the receiver's blocked receive throw; the loop then
                // reports an error, sees stopped and exits.
                socket.close();
                socket = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Starts tracking a new sequence and forgets all remembered ids; a value of 0 turns acceptance
     * off in processAck.
     */
    public void resetFilter(int sequence) {
        recentFilter.reset(sequence);
    }

    public void checkHealth() {
        if (!isHealthy()) {
            FirebaseCrashlytics.getInstance().log("Restarting socket");
            reopenSocket();
        }
    }
}
