/*
 * Reconnects one RfcommConnection when the system reports that its ACL link has dropped. All work
 * runs on the connection's handler thread. A link-up for the connection's address resets the retry
 * count and fires the reconnect listeners, or closes the socket if the connection is closing. A
 * link-down retries the socket connect, using the same secure or insecure mode the connection
 * first used. If the attempts run out or closing is set, the connection is marked disconnected,
 * stops getting broadcasts and fires its gave-up listeners.
 */
package com.cyridor.dongle.service;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;

class AclStateReceiver extends BroadcastReceiver {

    /**
     * Reconnect attempts after a lost link before the connection is given up.
     */
    static final int MAX_RETRIES = 3;

    /**
     * The connection whose socket, flags and retryCount this receiver reads and replaces.
     */
    final RfcommConnection connection;

    AclStateReceiver(RfcommConnection connection) {
        this.connection = connection;
    }

    /**
     * The address check ignores broadcasts for other devices, and the switch has no default, so
     * any other action does nothing.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        //Listens for ACL state changes
        connection.handler.getHandler().post(
            () -> {
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                if (device.getAddress().equals(connection.getAddress())) {
                    switch (intent.getAction()) {
                        case BluetoothDevice.ACTION_ACL_CONNECTED:
                            // Resetting to zero gives the next lost link a fresh set of
                            // MAX_RETRIES attempts.
                            synchronized (connection.retryCount) {
                                connection.retryCount.set(0);
                            }

                            connection.disconnected = false;

                            // A link that comes back after disconnect has set closing is closed
                            // again rather than reported as a reconnect.
                            if (connection.closing) {
                                connection.closeSocket();
                            } else {
                                connection.reconnectListeners.onEvent(connection);
                            }

                            break;
                        case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                            synchronized(connection.retryCount) {
                                // Retries at once with no delay, at most MAX_RETRIES times. The
                                // loop ends on a successful connect, once closing is set, or when
                                // the attempts run out.
                                while(!connection.isClosing() && connection.retryCount.incrementAndGet() <= MAX_RETRIES) {
                                    // With retryCount at 0, attempts run at counts 1, 2 and 3, and
                                    // the fourth increment gives 4, which ends the loop. Nothing
                                    // here resets the count, so the next link-down that comes
                                    // before an ACL_CONNECTED gives up at once.
                                    try {
                                        connection.reconnecting = (connection.retryCount.get() != -1);

                                        if (connection.isSecure()) {
                                            connection.socket = device.createRfcommSocketToServiceRecord(connection.serviceUuid);
                                        } else {
                                            connection.socket = device.createInsecureRfcommSocketToServiceRecord(connection.serviceUuid);
                                        }
                                        // connect blocks this handler thread until the socket
                                        // connects or throws.
                                        connection.socket.connect();

                                        connection.reconnecting = false;
                                        // On success this returns before disconnected is set or
                                        // the gave-up listeners run.
                                        return;
                                    } catch(IOException ex) {
                                        connection.closeSocket();
                                    }
                                }
                            }

                            connection.disconnected = true;

                            try {
                                connection.localBroadcast.unregisterReceiver(connection.aclReceiver);
                            } catch(IllegalArgumentException ex) {

                            }
                            connection.gaveUpListeners.onEvent(connection);
                            break;
                    }
                }
            }
        );
    }
}
