/*
 * Checks how the fare announcer speaks. One test runs a logged-in app with the in-app GPS meter
 * and the announcer turned on. It feeds a GPS fix, starts a job and moves it to status 3 with a
 * manual meter start, then waits for text to be synthesized to file. The test itself fires the
 * speech engine's init callback, so synthesis can proceed. The other test calls Fare.formatFare
 * directly to check how cents below ten are spoken.
 */
package com.cyridor.dispatch.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import com.cyridor.dispatch.R;
import com.cyridor.dispatch.StartApp;
import com.cyridor.dispatch.standin.DevicesStandIn;
import com.cyridor.dispatch.standin.DispatchServer;
import com.cyridor.dispatch.standin.JobsStandIn;
import com.cyridor.dispatch.standin.MeterStandIn;
import com.cyridor.driver.app.DriverApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowTextToSpeech;

import app.jobs.JobController;
import app.speech.CurrencyUnit;
import app.speech.Fare;

/** With the fare announcer on in the settings, starting the in-app meter on a job speaks the trip start with the fare. */
@RunWith(RobolectricTestRunner.class)
public class SpokenFareTest {
    /**
     * Set only inside the first test; the null check covers the second test and an early failure.
     */
    DispatchServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void meterStartIsAnnounced() throws Exception {
        server = new DispatchServer().addDriver(StartApp.COMPANY, StartApp.USER, StartApp.PASSWORD, "Demo Driver").start();
        JobsStandIn jobs = new JobsStandIn(server);
        // Both are created only for what their constructors set on the server; no reference is
        // kept.
        new DevicesStandIn(server);
        new MeterStandIn(server, "in_app_gps");
        Context context = RuntimeEnvironment.getApplication();
        // The announcer preference is written before login, so it is already on when the trip
        // starts.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.pref_main_key_fare_announcer), true).commit();
        StartApp.pointAtStandIn(context, server);
        android.provider.Settings.Secure.putString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5f3c9a2e71d04b68");
        StartApp.bindableService(context, "com.cyridor.dispatch.service.SessionService");
        DriverApp app = (DriverApp) context;
        app.getSessionManager().loginWithCompany(StartApp.COMPANY, StartApp.USER, StartApp.PASSWORD);
        ReceiptPrintTest.waitFor(() -> app.getSessionManager().isLoggedIn());

        // the in-app meter is ready once the phone has a GPS fix
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(59.33);
        fix.setLongitude(18.06);
        fix.setAccuracy(5);
        // The fix carries current wall-clock and elapsed-realtime stamps, so it reads as fresh.
        // simulateLocation delivers it to the registered listeners.
        fix.setTime(ShadowSystem.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        JobsStandIn.Job job = jobs.addJob("Main Street 1", 59.33, 18.06, "Station", 59.35, 18.06, "Anna", "+46700000001");
        JobController controller = app.getJobController();
        controller.startTripWithInspection(1, 0, null);
        ReceiptPrintTest.waitFor(() -> controller.getActiveJob() != null);
        // This status change with MANUAL is the step that starts the in-app meter here.
        controller.setJobStatus(job.id, 3, JobController.MeterStartMode.MANUAL, null);

        // the speech engine comes up, as the platform's does once bound
        ReceiptPrintTest.waitFor(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        // The shadowed engine never calls its init listener on its own, so the test reports
        // SUCCESS through it.
        Shadows.shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        // Speech goes through synthesizeToFile rather than speak, so the check is on the last
        // synthesized text.
        ReceiptPrintTest.waitFor(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null
                && Shadows.shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSynthesizeToFileText() != null);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        String spoken = Shadows.shadowOf(tts).getLastSynthesizeToFileText();
        // Only the prefix and the unit are checked; the amount between them depends on the meter.
        assertTrue(spoken, spoken.startsWith("Driver Demo, vehicle 1. Trip started. Fare "));
        assertTrue(spoken, spoken.endsWith(" eur"));
    }

    /** 12.05 is spoken "12 point 0 5", not "12 point 5". */
    @Test
    public void centsUnderTenKeepTheirLeadingZero() {
        Context context = RuntimeEnvironment.getApplication();
        // Fare(12, 5) reads as 12 whole units and 5 cents. The cents are kept as two digits, "05",
        // and spoken digit by digit as "0 5" after "point", then the unit name "eur".
        assertEquals("12 point 0 5 eur", new Fare(12, 5).formatFare(new CurrencyUnit("eur", "cent", ","), context));
    }
}
