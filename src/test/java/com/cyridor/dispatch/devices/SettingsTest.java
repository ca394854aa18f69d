package com.cyridor.dispatch.devices;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.preference.ListPreference;

import com.cyridor.dispatch.StartApp;
import com.cyridor.dispatch.activity.MainPreferenceActivity;
import com.cyridor.dispatch.standin.DispatchServer;

import app.receipt.ReceiptSettings;
import printer.Printer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The main menu's Settings entry opens the settings screen; the printer chosen there prints the receipts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class SettingsTest {
    private DispatchServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void settingsEntryOpensThePreferencesAndSetsThePrinter() throws Exception {
        server = new DispatchServer().addDriver(StartApp.COMPANY, StartApp.USER, StartApp.PASSWORD, "Demo Driver").start();
        Activity activity = StartApp.launch(server);
        StartApp.signIn(activity);
        DevicesTestHost.clickMenuEntry(activity, "Settings");

        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MainPreferenceActivity.class.getName(), started.getComponent().getClassName());
        MainPreferenceActivity settings = Robolectric.buildActivity(MainPreferenceActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        ListPreference printer = (ListPreference) settings.findPreference("pref_main_printer_type");
        assertEquals(null, ReceiptSettings.getDefaultFormat());

        printer.setValue(Printer.PrinterType.STAR.toString());

        assertEquals(Printer.PrinterType.STAR, ReceiptSettings.getDefaultFormat());
        assertEquals("Star", printer.getSummary());
    }
}
