package com.cyridor.dongle.service;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import org.robolectric.RuntimeEnvironment;
import app.handler.HandlerHolder;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** A lost RFCOMM link is retried a few times and then given up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AclStateReceiverTest {

    @Test
    public void failingReconnectsEndInGivingUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        HandlerHolder handler = new HandlerHolder("AclStateReceiverTest");
        RfcommConnection connection = new RfcommConnection(app, UUID.randomUUID(), device, handler);
        // The socket Robolectric hands out knows no device; a real one knows its peer.
        ReflectionHelpers.setField(connection.socket, "mDevice", device);
        CountDownLatch gaveUp = new CountDownLatch(1);
        connection.gaveUpListeners.addListener(c -> gaveUp.countDown());
        try {
            // The device is gone: the socket stays closed and every reconnect fails.
            connection.closeSocket();
            connection.aclReceiver.onReceive(app, new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device));

            assertTrue(gaveUp.await(10, TimeUnit.SECONDS));
            assertTrue(connection.isDead());
        } finally {
            connection.closing = true;
            handler.shutdown();
        }
    }
}
