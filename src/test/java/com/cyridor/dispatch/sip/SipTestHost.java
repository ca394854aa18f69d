package com.cyridor.dispatch.sip;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.cyridor.dispatch.R;
import com.cyridor.dispatch.StartApp;
import com.cyridor.dispatch.standin.DispatchServer;
import com.cyridor.dispatch.standin.StartStandIn;
import com.cyridor.driver.app.DriverApp;

import com.pellano.ReactNativePjSip.PjSipService;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import app.sip.SipBackend;
import standin.sip.SipServer;

/**
 * Runs the SIP part's surroundings in a Robolectric test: the device features of the Android SIP
 * API, the started app signed in against the dispatch server stand-in, and PjSipService, which
 * Robolectric does not run by itself (startService only records the intent; pump hands every
 * recorded intent for it to one running service). Starts with an empty SIP server stand-in that
 * knows user 101 with password "secret".
 */
public final class SipTestHost {
    public static final String PHONE = "{\"active\":1,\"sip_account\":{\"user\":\"101\",\"domain\":\"127.0.0.1\","
            + "\"port\":\"5060\",\"register_expires\":\"300\"}}";

    private final DriverApp app;
    private ServiceController<PjSipService> service;
    private DispatchServer server;

    public SipTestHost(DriverApp app) {
        this.app = app;
        SipServer.reset();
        SipServer.addAccount("101", "secret");
    }

    /** The device has the Android SIP API and the app holds USE_SIP. */
    public void enableAndroidSip() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SIP, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SIP_VOIP, true);
        shadowOf(app).grantPermissions(Manifest.permission.USE_SIP);
    }

    /**
     * Starts the app and signs in through its screens against the dispatch server stand-in, whose
     * login gives the phone settings of account 101, with this SIP password stored and the given
     * backend, and lets the phone register. Returns the launcher activity, showing the main menu.
     */
    public Activity signIn(SipBackend backend, String password) throws Exception {
        app.getSipClient().setBackend(backend);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_main_key_sip_password), password).commit();
        server = new DispatchServer().addDriver(StartApp.COMPANY, StartApp.USER, StartApp.PASSWORD, "Demo Driver").start();
        StartStandIn.phone(server, PHONE);
        Activity activity = StartApp.launch(server);
        StartApp.signIn(activity);
        pump();
        return activity;
    }

    /** Runs the main thread, broadcasts and started service requests until nothing is left. */
    public void pump() {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            boolean ran = false;
            Intent request;
            while ((request = shadowOf(app).getNextStartedService()) != null) {
                if (!PjSipService.class.getName().equals(request.getComponent().getClassName())) {
                    continue;
                }
                if (service == null) {
                    service = Robolectric.buildService(PjSipService.class).create();
                }
                service.get().onStartCommand(request, 0, round);
                ran = true;
            }
            if (!ran && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
        }
    }

    public void stop() {
        if (service != null) {
            service.destroy();
        }
        if (server != null) {
            server.stop();
        }
    }
}
