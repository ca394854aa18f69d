/*
 * Checks the session states that TXConnectService reports to the listeners set with setListeners.
 * A name with no bonded device leads to SEARCHING and, once the discovery-finished broadcast
 * arrives, to DISCONNECTED. A bonded device with that name leads straight to CONNECTING and then
 * CONNECTED. Each test records every state in order and compares the whole sequence.
 */
package com.cyridor.txconnect.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import oi.BroadcastHub;
import ti.TaxiboxSession;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class TXConnectServiceTest {

    /** No paired box: the service searches by name, and a scan that ends without it disconnects. */
    @Test
    public void searchByNameEndsDisconnectedWhenScanFindsNothing() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        TXConnectService service = Robolectric.buildService(TXConnectService.class).create().get();
        final List<TaxiboxSession.SessionState> seen = new ArrayList<>();
        ArrayList<BroadcastHub.StatusListener> listeners = new ArrayList<>();
        // seen::add serves as the StatusListener, so the list holds each reported state in the
        // order it arrived.
        listeners.add(seen::add);
        service.setListeners(listeners);

        Intent start = new Intent(RuntimeEnvironment.getApplication(), TXConnectService.class);
        // The name travels in the "taxibox_name" extra; no device is bonded, so the service cannot
        // find it paired and starts a search.
        start.putExtra("taxibox_name", "TAXIBOX-1");
        service.onStartCommand(start, 0, 1);
        assertEquals(TaxiboxSession.SessionState.SEARCHING, service.getTaxibox().getState());

        // Cancelling discovery and then sending ACTION_DISCOVERY_FINISHED stands for a scan that
        // ended without a match; idling the main looper delivers the broadcast.
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();

        // The list is compared whole, so any extra or missing state fails.
        assertEquals(Arrays.asList(TaxiboxSession.SessionState.SEARCHING,
                TaxiboxSession.SessionState.DISCONNECTED), seen);
    }

    /** The paired box of that name is connected over its serial port, and every state reaches the listeners. */
    @Test
    public void pairedBoxIsConnectedByName() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice box = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:77");
        shadowOf(box).setName("TAXIBOX-1");
        // The box is bonded under the searched name, so no SEARCHING is expected in the sequence
        // below.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(box)));
        TXConnectService service = Robolectric.buildService(TXConnectService.class).create().get();
        final List<TaxiboxSession.SessionState> seen = new ArrayList<>();
        ArrayList<BroadcastHub.StatusListener> listeners = new ArrayList<>();
        listeners.add(seen::add);
        service.setListeners(listeners);

        TXConnectService.start(RuntimeEnvironment.getApplication(), "TAXIBOX-1");
        // The Intent built by start is taken from the application's recorded started services and
        // handed to this instance, so the extras written by start are what the service reads.
        service.onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 1);
        // Up to 500 rounds of a 20 ms sleep and a looper idle, about 10 s, for the connection work
        // to report CONNECTED.
        for (int i = 0; i < 500 && !seen.contains(TaxiboxSession.SessionState.CONNECTED); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Arrays.asList(TaxiboxSession.SessionState.CONNECTING,
                TaxiboxSession.SessionState.CONNECTED), seen);
    }
}
