/*
 * Walks from the main menu into the settings screen on a fixed screen size. It signs in against a
 * local server and clicks Settings. It then builds the settings activity from the intent
 * Robolectric recorded, since Robolectric only records started activities and does not launch
 * them. A change to the printer preference must show in ReceiptSettings and in the summary. A
 * Bluetooth device is then bonded and DongleService made bindable. The dongle dialog is opened,
 * and choosing the device must store its address and show its name.
 */
package com.cyridor.dispatch.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.cyridor.dispatch.R;
import com.cyridor.dispatch.StartApp;
import com.cyridor.dispatch.activity.MainPreferenceActivity;
import com.cyridor.dispatch.standin.DispatchServer;
import com.cyridor.dongle.service.DongleService;

import app.receipt.ReceiptSettings;
import printer.Printer;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The main menu's Settings entry opens the settings screen; the printer chosen there prints the receipts,
 * and the relay dongle is picked there from the phone's bonded devices.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class SettingsTest {
    /**
     * Assigned only inside the test, so stopServer checks for null in case the test fails before
     * the server starts.
     */
    private DispatchServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void settingsEntryOpensThePreferencesAndSetsThePrinterAndTheDongle() throws Exception {
        server = new DispatchServer().addDriver(StartApp.COMPANY, StartApp.USER, StartApp.PASSWORD, "Demo Driver").start();
        Activity activity = StartApp.launch(server);
        StartApp.signIn(activity);
        DevicesTestHost.clickMenuEntry(activity, "Settings");

        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MainPreferenceActivity.class.getName(), started.getComponent().getClassName());
        MainPreferenceActivity settings = Robolectric.buildActivity(MainPreferenceActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        ListPreference printer = (ListPreference) settings.findPreference("pref_main_printer_type");
        // No printer format is stored before a choice is made here.
        assertEquals(null, ReceiptSettings.getDefaultFormat());

        // The stored string is the enum constant's toString(), and getDefaultFormat maps it back
        // to STAR.
        printer.setValue(Printer.PrinterType.STAR.toString());

        assertEquals(Printer.PrinterType.STAR, ReceiptSettings.getDefaultFormat());
        assertEquals("Star", printer.getSummary());

        // a relay dongle bonded with the phone, and the dongle service bindable as Android makes it
        Application context = (Application) settings.getApplicationContext();
        // Reading a bonded device's name on Android requires BLUETOOTH_CONNECT, so it is granted
        // first.
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice bonded = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        shadowOf(bonded).setName("Relay box");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(bonded));
        Intent dongleService = new Intent(context, DongleService.class);
        // Any bindService with this intent now returns the binder of a freshly created
        // DongleService.
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(dongleService,
                new ComponentName(context, DongleService.class),
                Robolectric.buildService(DongleService.class).create().get().onBind(dongleService));
        Preference dongle = settings.findPreference(settings.getString(R.string.pref_main_key_dongle));
        ListView list = settings.getListView();
        // Finds the dongle preference's row by identity in the list adapter and clicks that
        // position, as a tap on the list would.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == dongle) list.performItemClick(null, i, i);
        }
        // while it reaches its service the dialog says it is looking for dongles
        TextView status = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_dongle_scan_uxstate);
        assertTrue(status.isShown());
        assertEquals(settings.getString(R.string.ble_searching), status.getText().toString());
        // Idling lets the service bind and the dialog fill its list from the bonded devices.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // the paired devices' mode shows its own buttons alone
        assertFalse(dialog.findViewById(R.id.dialog_dongle_ble_cancel).isShown());

        // Picks the row by the device's shown name, not by its position.
        DevicesTestHost.clickRow(dialog.getWindow().getDecorView(), "Relay box");

        assertEquals("00:11:22:33:44:66", PreferenceManager.getDefaultSharedPreferences(context).getString("dongle_addr", null));
        assertEquals("Relay box", dongle.getSummary());
    }
}
