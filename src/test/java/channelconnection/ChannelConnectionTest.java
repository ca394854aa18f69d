/*
 * Sends files through a connection over an in-memory link, then plays the written bytes back into
 * the link's byte handler and checks what the session gets. Link keeps everything transmitted and
 * feeds bytes one at a time to the handler the connection installs. Session collects delivery
 * events, received files and the last response. One case sends a file and receives it back; the
 * other changes a checksum digit and expects the packet to be dropped with an error response.
 */
package channelconnection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import app.device.protocol.ByteListener;
import app.device.protocol.ProtocolListener;
import app.device.protocol.Response;
import app.device.protocol.ResultCallback;
import app.device.protocol.ResultCode;
import app.device.protocol.Transport;
import app.file.BaseFile;
import app.printer.events.ActionConfirm;
import app.printer.events.TransmitStatus;
import ct2.StatusEvent;
import layout.FileGroup;
import spec.ChannelSpec;
import spec.ConnectionSpec;

/** Files sent through a connection come back as the same file when their bytes are received. */
public class ChannelConnectionTest {

    /** A link that keeps what is written and lets the test play bytes in. */
    static class Link implements Transport {
        final ByteArrayOutputStream written = new ByteArrayOutputStream();
        /**
         * Installed by the connection through setHandler; receive needs it set before it is
         * called.
         */
        ByteListener handler;

        public boolean isConnected() { return true; }
        public boolean isReady() { return true; }
        public boolean setEnabled(boolean flag) { return true; }
        public void addCallback(ResultCallback callback) { }
        public void setHandler(ByteListener listener) { handler = listener; }
        public ResultCode transmit(byte[] data) {
            written.write(data, 0, data.length);
            return ResultCode.OK;
        }
        /**
         * Bytes go in one at a time, so the connection has to rebuild packets byte by byte.
         */
        void receive(byte[] data) {
            for (byte b : data) handler.onByte(b);
        }
    }

    static class Session implements ProtocolListener, ActionConfirm {
        final List<BaseFile> received = new ArrayList<>();
        final List<StatusEvent> delivered = new ArrayList<>();
        Response last;

        public void onResponse(Response response) { last = response; }
        public void onMessageDelivered(Object sender, StatusEvent msg) { delivered.add(msg); }
        public void onNewMessage(BaseFile message) { received.add(message); }
    }

    private static ChannelConnection connect(final Link link, Session session) {
        return new ChannelConnection(session, new ConnectionSpec() {
            public ChannelSpec getChannel() { return new ChannelSpec(link); }
        });
    }

    @Test
    public void sentFileIsReceivedBack() {
        Link link = new Link();
        Session session = new Session();
        ChannelConnection connection = connect(link, session);

        byte[] body = {0x01, 0x7F, (byte) 0xA0};
        // The label "SD" is expected back as command 'S' and subcommand 'D' on the receiving side.
        TransmitStatus status = connection.send(new BaseFile("SD", body, FileGroup.PC, FileGroup.TAX), 3000);

        assertEquals(TransmitStatus.SUCCESS, status);
        assertEquals(1, session.delivered.size());
        assertTrue(session.delivered.get(0).success);
        assertEquals("SD", session.delivered.get(0).packet.getLabel());

        // The exact bytes the send wrote are fed back in, so the connection parses its own
        // framing.
        link.receive(link.written.toByteArray());

        assertEquals(1, session.received.size());
        BaseFile file = session.received.get(0);
        assertEquals('S', file.getCommand());
        assertEquals('D', file.getSubCommand());
        assertArrayEquals(body, file.getBody());
    }

    @Test
    public void packetWithWrongChecksumIsDropped() {
        Link link = new Link();
        Session session = new Session();
        ChannelConnection connection = connect(link, session);
        connection.send(new BaseFile("SD", new byte[] {0x05}, FileGroup.PC, FileGroup.TAX), 3000);

        byte[] bytes = link.written.toByteArray();
        // the checksum's last hex digit stands just before ETX
        bytes[bytes.length - 2] = (byte) (bytes[bytes.length - 2] == '0' ? '1' : '0');
        link.receive(bytes);

        assertTrue(session.received.isEmpty());
        // A dropped packet is reported as a response with status 1, an IllegalArgumentException
        // and no payload, and no file is received.
        assertEquals(1, session.last.status);
        assertTrue(session.last.error instanceof IllegalArgumentException);
        assertNull(session.last.payload);
    }
}
