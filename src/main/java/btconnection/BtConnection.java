/*
 * Adapts a blocking RFCOMM socket to the Transport that ChannelConnection drives. Enabling
 * connects synchronously and starts one reader thread per socket, which passes each incoming byte
 * to the current handler. Disabling, or the stream ending, closes the socket and reports the
 * change to every registered callback. The socket and handler fields are shared between caller
 * threads and the reader thread, so they are volatile and read once into locals.
 */
package btconnection;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.device.protocol.ByteListener;
import app.device.protocol.ProtocolListener;
import app.device.protocol.ResultCallback;
import app.device.protocol.ResultCode;
import app.device.protocol.Transport;
import bluetooth2.BluetoothConnection;
import channelconnection.ChannelConnection;
import spec.ConnectionSpec;

/**
 * A printer connection over a classic Bluetooth serial socket, opened from the spec's
 * BluetoothConnection channel when the connection is enabled.
 */
public class BtConnection extends ChannelConnection {

    public BtConnection(ProtocolListener listener, ConnectionSpec spec) {
        // The spec's channel must be a BluetoothConnection; any other channel type fails this
        // cast.
        super(listener, new SocketTransport(((BluetoothConnection) spec.getChannel()).getDevice()));
    }

    /**
     * The serial socket as a transport: setEnabled(true) connects and starts reading,
     * setEnabled(false) closes the socket.
     */
    @SuppressLint("MissingPermission")
    static final class SocketTransport implements Transport {
        private final BluetoothDevice device;
        /**
         * Copy-on-write so notifyState can iterate while callbacks are added from another thread.
         */
        private final List<ResultCallback> callbacks = new CopyOnWriteArrayList<>();
        private volatile ByteListener handler;
        private volatile BluetoothSocket socket;

        SocketTransport(BluetoothDevice device) {
            this.device = device;
        }

        @Override
        public boolean isConnected() {
            BluetoothSocket s = socket;
            return s != null && s.isConnected();
        }

        @Override
        public boolean isReady() {
            return isConnected();
        }

        /**
         * Synchronized so concurrent enables cannot open two sockets, and so the reader thread's
         * cleanup cannot interleave with a connect or disconnect.
         */
        @Override
        public synchronized boolean setEnabled(boolean flag) {
            if (!flag) {
                disconnect();
                return true;
            }
            if (isConnected()) {
                return true;
            }
            BluetoothSocket s = null;
            try {
                s = device.createRfcommSocketToServiceRecord(BluetoothConnection.SERIAL_PORT);
                s.connect();
                socket = s;
            } catch (IOException e) {
                // After a failed connect, the half-made socket is closed and false is returned
                // without notifying callbacks.
                if (s != null) {
                    try {
                        s.close();
                    } catch (IOException ignored) {
                        // already closed
                    }
                }
                socket = null;
                return false;
            }
            // The reader keeps its own socket reference so its later cleanup can tell whether it
            // still owns the current socket.
            final BluetoothSocket reading = socket;
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    read(reading);
                }
            }, "BtConnection");
            reader.start();
            notifyState(true);
            return true;
        }

        private void read(BluetoothSocket s) {
            try {
                InputStream in = s.getInputStream();
                int b;
                // Reads one byte at a time until end of stream; bytes that arrive while no handler
                // is set are dropped.
                while ((b = in.read()) >= 0) {
                    ByteListener h = handler;
                    if (h != null) {
                        h.onByte((byte) b);
                    }
                }
            } catch (IOException ignored) {
                // the socket was closed or lost
            }
            // After a disable and re-enable, an old reader ending must not close the newer socket,
            // so it disconnects only while its socket is still current. After setEnabled(false)
            // the field is already null, so no second notification follows.
            synchronized (this) {
                if (socket == s) {
                    disconnect();
                }
            }
        }

        private void disconnect() {
            BluetoothSocket s = socket;
            // Clearing the field before closing makes a repeated call find null and return without
            // notifying again.
            socket = null;
            if (s == null) {
                return;
            }
            try {
                s.close();
            } catch (IOException ignored) {
                // already closed
            }
            notifyState(false);
        }

        private void notifyState(boolean connected) {
            for (ResultCallback callback : callbacks) {
                callback.onResult(this, connected);
            }
        }

        @Override
        public ResultCode transmit(byte[] data) {
            BluetoothSocket s = socket;
            // Without an open socket nothing is written; an I/O failure while writing gives
            // DEVICE_ERROR.
            if (s == null) {
                return ResultCode.PROTOCOL_NOT_RUNNING;
            }
            try {
                s.getOutputStream().write(data);
                s.getOutputStream().flush();
                return ResultCode.OK;
            } catch (IOException e) {
                return ResultCode.DEVICE_ERROR;
            }
        }

        @Override
        public void setHandler(ByteListener listener) {
            handler = listener;
        }

        @Override
        public void addCallback(ResultCallback callback) {
            callbacks.add(callback);
        }
    }
}
