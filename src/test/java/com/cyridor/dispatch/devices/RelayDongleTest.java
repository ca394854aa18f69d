package com.cyridor.dispatch.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.cyridor.dispatch.R;
import com.cyridor.dispatch.StartApp;
import com.cyridor.dispatch.activity.MainPreferenceActivity;
import com.cyridor.dispatch.standin.DevicesStandIn;
import com.cyridor.dispatch.standin.DispatchServer;
import com.cyridor.dispatch.standin.JobsStandIn;
import com.cyridor.dongle.service.DongleService;
import com.cyridor.driver.app.DriverApp;

import java.util.Arrays;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import app.jobs.JobController;
import dongle.scan.DongleScanDialog;
import standin.relay.RelayBoxStandIn;

/**
 * The relay action the server binds to "vehicle not free" reaches the paired relay dongle when a job becomes active;
 * while the relay runs, the dongle is picked in the settings' dongle dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class RelayDongleTest {
    static final String DONGLE = "00:11:22:33:44:66";
    DispatchServer server;
    JobsStandIn jobs;
    DriverApp app;
    RelayBoxStandIn relay;
    BluetoothSocket socket;

    @Before
    public void pairDongleAndSignIn() throws Exception {
        server = new DispatchServer().addDriver(StartApp.COMPANY, StartApp.USER, StartApp.PASSWORD, "Demo Driver").start();
        jobs = new JobsStandIn(server);
        new DevicesStandIn(server).relayOn(server, "vehicle:not_free", "A00101A2");
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((Application) context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // the dongle chosen in the settings: a classic (RFCOMM) one
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("dongle_addr", DONGLE).putBoolean("dongle_type", false).commit();
        // Robolectric gives every RFCOMM link the same socket; the relay box plays its other end.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(DONGLE);
        socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
        // as on a phone, the socket knows the device at its other end
        ReflectionHelpers.setField(socket, "mDevice", device);
        relay = new RelayBoxStandIn(shadowOf(socket).getOutputStreamSink());
        StartApp.pointAtStandIn(context, server);
        android.provider.Settings.Secure.putString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5f3c9a2e71d04b68");
        StartApp.bindableService(context, "com.cyridor.dispatch.service.SessionService");
        // the dongle service bindable as Android makes it, beside the session service
        Intent dongle = new Intent(context, DongleService.class);
        shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(dongle,
                new ComponentName(context, DongleService.class),
                Robolectric.buildService(DongleService.class).create().get().onBind(dongle));
        app = (DriverApp) context;
        app.getSessionManager().loginWithCompany(StartApp.COMPANY, StartApp.USER, StartApp.PASSWORD);
        ReceiptPrintTest.waitFor(() -> app.getSessionManager().isLoggedIn());
        // the relay action has come with the company extras: the dongle is linked ahead of use
        ReceiptPrintTest.waitFor(() -> socket.isConnected());
    }

    @After
    public void stop() {
        relay.stop();
        server.stop();
        // the dialog's mode carries over to its later instances: the next test's dialog opens on the paired devices
        ReflectionHelpers.setStaticField(DongleScanDialog.class, "bleMode", false);
    }

    @Test
    public void activeJobSwitchesTheRelay() throws Exception {
        jobs.addJob("Main Street 1", 59.33, 18.06, "Station", 59.34, 18.07, "Anna", "+46700000001");
        JobController controller = app.getJobController();
        controller.startTripWithInspection(1, 0, null);
        ReceiptPrintTest.waitFor(() -> controller.getActiveJob() != null);

        // the command the server set, once for each time the vehicle is reported not free
        byte[] command = {(byte) 0xA0, 0x01, 0x01, (byte) 0xA2};
        for (int i = 0; i < 800 && indexOf(relay.received(), command) < 0; i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue(Arrays.toString(relay.received()), indexOf(relay.received(), command) >= 0);
    }

    /** Cancel while the dongle dialog searches drops the search's late answer; a later search still finds and picks a dongle. */
    @Test
    public void cancelledDongleSearchLeavesTheNextOneWorking() throws Exception {
        MainPreferenceActivity settings = Robolectric.buildActivity(MainPreferenceActivity.class).setup().get();
        Preference dongle = settings.findPreference(settings.getString(R.string.pref_main_key_dongle));
        dongle.getOnPreferenceClickListener().onPreferenceClick(dongle);
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_dongle_paired_ble).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_dongle_ble_cancel).performClick();
        // the relay keeps the dongle service running: the search answers after its 4 s
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        assertEquals(DONGLE, PreferenceManager.getDefaultSharedPreferences(app).getString("dongle_addr", null));

        // a BLE dongle in reach answers the next search (Robolectric's scanner replays no results for an empty filter list)
        dongle.getOnPreferenceClickListener().onPreferenceClick(dongle);
        ShadowLooper.idleMainLooper();
        BluetoothDevice ble = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:77");
        shadowOf(ble).setName("Relay BLE");
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(ble, null, -50, System.nanoTime()));
        }
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_dongle_scan_uxstate).isShown(); i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        DevicesTestHost.clickRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Relay BLE");
        assertEquals("00:11:22:33:44:77", PreferenceManager.getDefaultSharedPreferences(app).getString("dongle_addr", null));
    }

    /** A BLE dongle out of reach: the lookup's scan ends and the caller is told there is no link. */
    @Test
    public void dongleOutOfReachEndsItsScan() throws Exception {
        DongleService service = Robolectric.buildService(DongleService.class).create().get();
        int scans = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().size();
        boolean[] answered = {false};
        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
        service.stopSession("00:11:22:33:44:88", uuid, uuid, uuid, connection -> answered[0] = connection == null);

        // the lookup's scan time passes on the device clock
        for (int i = 0; i < 200 && !answered[0]; i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        assertTrue(answered[0]);
        assertEquals(scans, shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().size());
    }

    private static int indexOf(byte[] bytes, byte[] part) {
        for (int i = 0; i + part.length <= bytes.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(bytes, i, i + part.length), part)) {
                return i;
            }
        }
        return -1;
    }
}
