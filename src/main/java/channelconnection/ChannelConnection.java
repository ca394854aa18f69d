/*
 * Joins a byte transport to a protocol listener for the printer's packet format. send turns a file
 * into packets through Message2 and HexCommandEncoder and transmits them in order, stopping at the
 * first failure. The transport pushes incoming bytes one at a time into onByte, which gathers an
 * STX-to-ETX frame; received then checks length, hex and checksum before building a BaseFile. Link
 * changes arrive through onResult and go out to the open or close callbacks, and each step is
 * reported to the listener as a Response.
 */
package channelconnection;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.device.protocol.ByteListener;
import app.device.protocol.ProtocolListener;
import app.device.protocol.Response;
import app.device.protocol.ResultCallback;
import app.device.protocol.ResultCode;
import app.device.protocol.Transport;
import app.file.BaseFile;
import app.printer.events.ActionConfirm;
import app.printer.events.TransmitStatus;
import app.protocol.Message2;
import app.protocol.Packet;
import ct2.PacketView;
import ct2.StatusEvent;
import gardaria.printer.ChecksumKt;
import gardaria.printer.HexCommandEncoder;
import layout.FileGroup;
import spec.ConnectionSpec;

/**
 * A printer connection over a byte transport. Files go out as the printer's packets (STX, hex
 * fields, checksum, ETX); bytes coming in are gathered into packets, checked and handed on as
 * files. The protocol listener gets a Response for every event; when it is also an ActionConfirm
 * it gets each delivery outcome and each received file.
 */
public class ChannelConnection implements ByteListener, ResultCallback {

    /**
     * STX opens a packet and ETX closes it; everything between them is hex text.
     */
    private static final byte STX = 2;
    private static final byte ETX = 3;
    /** Hex characters of source, destination, command, sub-command and packet number. */
    private static final int HEADER_CHARS = 4 + 4 + 2 + 2 + 2;
    private static final String SOURCE = "ChannelConnection";

    private final ProtocolListener listener;
    private final Transport transport;
    private final HexCommandEncoder encoder = new HexCommandEncoder();
    /**
     * Copy-on-write lists let a callback be added while onResult is iterating, without a
     * ConcurrentModificationException.
     */
    private final List<ResultCallback> openCallbacks = new CopyOnWriteArrayList<>();
    private final List<ResultCallback> closeCallbacks = new CopyOnWriteArrayList<>();
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
    /**
     * True only between an STX and its ETX; bytes arriving outside a frame are dropped.
     */
    private boolean inFrame;

    public ChannelConnection(ProtocolListener listener, ConnectionSpec spec) {
        this(listener, spec.getChannel().getTransport());
    }

    protected ChannelConnection(ProtocolListener listener, Transport transport) {
        this.listener = listener;
        this.transport = transport;
        transport.setHandler(this);
        transport.addCallback(this);
    }

    /** callback is told when the link opens. */
    public void onOpen(ResultCallback callback) {
        openCallbacks.add(callback);
    }

    /** callback is told when the link closes. */
    public void onClose(ResultCallback callback) {
        closeCallbacks.add(callback);
    }

    /**
     * Sends file as one or more packets. A link that is not connected is enabled first, and the
     * link gets up to timeoutMs to be ready. The ActionConfirm listener is told the outcome of each
     * packet.
     */
    public TransmitStatus send(BaseFile file, int timeoutMs) {
        if (!transport.isConnected()) {
            transport.setEnabled(true);
        }
        long deadline = System.currentTimeMillis() + timeoutMs;
        // Polls every 20 ms until the link is ready or the deadline passes; with timeoutMs 100
        // that is about five checks. Running out of time is not an error here: the first packet
        // then gets PROTOCOL_NOT_RUNNING and the send fails.
        while (!transport.isReady() && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see it.
                Thread.currentThread().interrupt();
                return TransmitStatus.FAILED;
            }
        }
        // The two codes become a two-character label, so command 0x41 and sub-command 0x42 give
        // "AB"; it names the packet in reports and events.
        String command = "" + (char) file.getCommand() + (char) file.getSubCommand();
        Message2 message = new Message2(command, file.getBody());
        TransmitStatus status = TransmitStatus.SUCCESS;
        for (Packet packet : message.getPackets()) {
            byte[] bytes = Packet.Companion.serialize(packet, encoder);
            // Readiness is checked again for each packet, so a link lost mid-file fails that
            // packet without calling transmit.
            ResultCode code = transport.isReady() ? transport.transmit(bytes) : ResultCode.PROTOCOL_NOT_RUNNING;
            boolean ok = code == ResultCode.OK;
            report(ok ? 0 : 1, "Send " + command + " -> " + code, null);
            if (listener instanceof ActionConfirm) {
                ((ActionConfirm) listener).onMessageDelivered(this, new StatusEvent(ok, new SentPacket(command, packet, bytes)));
            }
            // Later packets are not sent and get no delivery event.
            if (!ok) {
                status = TransmitStatus.FAILED;
                break;
            }
        }
        return status;
    }

    /** Disables the transport; the link is not used again. */
    public void close() {
        transport.setEnabled(false);
    }

    @Override
    public void onResult(Object sender, boolean connected) {
        report(0, connected ? "Link open" : "Link closed", null);
        for (ResultCallback callback : connected ? openCallbacks : closeCallbacks) {
            callback.onResult(this, connected);
        }
    }

    @Override
    public synchronized void onByte(byte value) {
        // A new STX restarts the frame even mid-packet, discarding the partial one; the buffer
        // keeps STX because the checksum covers it.
        if (value == STX) {
            frame.reset();
            frame.write(value);
            inFrame = true;
        } else if (inFrame && value == ETX) {
            inFrame = false;
            byte[] bytes = frame.toByteArray();
            frame.reset();
            received(bytes);
        } else if (inFrame) {
            frame.write(value);
        }
    }

    /** bytes: STX and the hex fields up to the checksum, without ETX. */
    private void received(byte[] bytes) {
        try {
            int hexLength = bytes.length - 1;
            // hexLength drops the STX and must be even and at least 16, which is 14 header
            // characters plus 2 of checksum. A 17-byte frame passes and decodes to 8 fields with
            // an empty body.
            if (hexLength < HEADER_CHARS + 2 || hexLength % 2 != 0) {
                throw new IllegalArgumentException("packet of " + bytes.length + " bytes");
            }
            byte[] fields = decodeHex(bytes, 1, hexLength);
            byte checksum = fields[fields.length - 1];
            // The checksum covers the raw text (STX, header and body hex), not the decoded bytes,
            // so only the last two characters are cut off.
            byte[] covered = new byte[bytes.length - 2];
            System.arraycopy(bytes, 0, covered, 0, covered.length);
            if (ChecksumKt.computeChecksum(covered) != checksum) {
                throw new IllegalArgumentException("checksum mismatch");
            }
            // Fields 0-3 are source and destination, 4 command, 5 sub-command, 6 packet number;
            // the body runs from 7 to the byte before the checksum, so its length is the field
            // count minus 8.
            byte command = fields[4];
            byte subCommand = fields[5];
            byte[] body = new byte[fields.length - 8];
            System.arraycopy(fields, 7, body, 0, body.length);
            BaseFile file = new BaseFile(command, subCommand, body, FileGroup.TAX, FileGroup.PC);
            report(0, "Received " + file, null);
            if (listener instanceof ActionConfirm) {
                ((ActionConfirm) listener).onNewMessage(file);
            }
        } catch (RuntimeException e) {
            report(1, "Dropped packet", e);
        }
    }

    /**
     * Decodes length characters from offset as hex pairs, high digit first: "4F" gives 0x4F. A
     * byte that is not an ASCII hex digit makes Character.digit return -1 and the call throw.
     */
    private static byte[] decodeHex(byte[] text, int offset, int length) {
        byte[] out = new byte[length / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(text[offset + 2 * i], 16);
            int lo = Character.digit(text[offset + 2 * i + 1], 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not a hex digit at " + (offset + 2 * i));
            }
            out[i] = (byte) (hi << 4 | lo);
        }
        return out;
    }

    private void report(int status, String message, Exception error) {
        if (listener != null) {
            // Status 0 is success and 1 failure; nothing is reported when there is no listener.
            listener.onResponse(new Response(status, SOURCE, message, null, error));
        }
    }

    /** A sent packet as the delivery event shows it. */
    private static final class SentPacket implements PacketView {
        private final String label;
        private final Packet packet;
        private final byte[] data;

        SentPacket(String label, Packet packet, byte[] data) {
            this.label = label;
            this.packet = packet;
            this.data = data;
        }

        @Override
        public String getLabel() {
            return label;
        }

        @Override
        public byte[] getData() {
            return data;
        }

        @Override
        public byte getType() {
            return packet.getCommandCode();
        }

        @Override
        public byte getIndex() {
            return packet.getPacketNumber();
        }

        @Override
        public short getCode() {
            // Packs command into the high byte and sub-command into the low one, masking each so a
            // code above 0x7F is not sign-extended: 0x41 and 0x42 give 0x4142.
            return (short) ((packet.getCommandCode() & 0xFF) << 8 | (packet.getSubCommandCode() & 0xFF));
        }

        @Override
        public byte[] getPayload() {
            byte[] payload = new byte[packet.getBody().size()];
            for (int i = 0; i < payload.length; i++) {
                payload[i] = packet.getBody().get(i);
            }
            return payload;
        }

        @Override
        public short getLength() {
            return (short) packet.getBody().size();
        }
    }
}
