package com.cyridor.dispatch.meter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyridor.dispatch.R;
import com.cyridor.dispatch.StartApp;
import com.cyridor.dispatch.activity.JobViewTabActivity;
import com.cyridor.dispatch.standin.DispatchServer;
import com.cyridor.dispatch.standin.JobsStandIn;
import com.cyridor.dispatch.standin.MeterStandIn;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.quanetro.activity.QuanetroActivity;
import com.cyridor.taximeterconnection.quanetro.QuaneTro;
import com.cyridor.taximeterconnection.quanetro.meterconnection.bt.MeterBluetoothService;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.jobs.JobController;
import app.location.MeterStatus;
import standin.meter.S600MeterStandIn;

/**
 * A Centrodyne S600 paired with the signed-in app: the shift's meter mode names it, the app links to it
 * over Bluetooth, hiring it starts a street job, and the meter screen shows the fare it counted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class MeterScreenTest {
    DispatchServer server;
    S600MeterStandIn meter;
    MeterBluetoothService link;

    @After
    public void stop() {
        if (meter != null) meter.stop();
        // The link is taken down as Android would: its receivers stay in the process-wide LocalBroadcastManager
        // otherwise, and a later test's connect would open a second link on its socket.
        if (link != null) {
            link.disconnect();
            link.onDestroy();
        }
        server.stop();
    }

    @Test
    public void s600HiredThenVacantShowsTheFareOnTheMeterScreen() throws Exception {
        server = new DispatchServer().addDriver(StartApp.COMPANY, StartApp.USER, StartApp.PASSWORD, "Demo Driver").start();
        new JobsStandIn(server);
        new MeterStandIn(server, "centrodyne_s600");
        Application context = RuntimeEnvironment.getApplication();
        link = pairMeter(context);
        Activity activity = StartApp.launch(server);
        StartApp.signIn(activity);
        DriverApp app = (DriverApp) context;
        JobController controller = app.getJobController();
        controller.startTripWithInspection(1, 0, null);
        waitFor(() -> socketOf(link) != null);
        BluetoothSocket socket = socketOf(link);
        meter = new S600MeterStandIn(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
        QuaneTro device = app.getRideController().getMeterDevice();
        settle(1000);

        meter.hire();
        waitFor(() -> controller.getActiveJob() != null);
        // The hailed job is posted on its own thread, after the job is made.
        waitFor(() -> server.calls().contains("hailedjob"));
        meter.fare(1250, 42);
        settle(1500);
        // the main menu's job view opens the job tabs; the meter tab holds the meter screen (Robolectric's
        // TabActivity stand-in sets up no tab widget, so the screen is started as the tab starts it)
        View jobView = find(activity.getWindow().getDecorView(), activity.getString(R.string.Job_view));
        while (!jobView.isClickable()) jobView = (View) jobView.getParent();
        jobView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(JobViewTabActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(QuanetroActivity.class).setup().get();
        TextView fare = screen.findViewById(R.id.activity_quanetro_text_view_fare);
        waitFor(() -> "12.50".contentEquals(fare.getText()));
        assertEquals("12.50", fare.getText().toString());

        meter.vacant();
        waitFor(() -> device.getStatus().getStatus() == MeterStatus.MeterState.VACANT);
        settle(500);
        assertEquals("12.50", fare.getText().toString());
    }

    /** The paired meter's address as the settings store it, Bluetooth on, and the meter link service bindable. */
    static MeterBluetoothService pairMeter(Application context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.pref_main_key_quanetro_device_address), "00:11:22:33:44:55").commit();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MeterBluetoothService link = Robolectric.buildService(MeterBluetoothService.class).create().get();
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(new Intent(context, MeterBluetoothService.class),
                new ComponentName(context, MeterBluetoothService.class), link.onBind(null));
        return link;
    }

    static BluetoothSocket socketOf(MeterBluetoothService service) {
        try {
            Field field = MeterBluetoothService.class.getDeclaredField("socket");
            field.setAccessible(true);
            return (BluetoothSocket) field.get(service);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The view showing this text, in the view tree under root. */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs the main looper for a while; the meter link and the app's requests run on other threads. */
    static void settle(long ms) throws InterruptedException {
        for (long i = 0; i < ms; i += 50) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /** Up to 40 s of wall time: the meter link and the app's requests answer later on a busy machine. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 40_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached");
    }
}
