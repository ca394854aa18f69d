package com.cyridor.dispatch.meter;

import static com.cyridor.dispatch.meter.MeterScreenTest.settle;
import static com.cyridor.dispatch.meter.MeterScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.cyridor.common.data.tariff.formula.StandardWaitFormula;
import com.cyridor.common.quanetro.core.CoreMeterModel;
import com.cyridor.common.quanetro.core.CoreMeterState;
import com.cyridor.dispatch.R;
import com.cyridor.dispatch.StartApp;
import com.cyridor.dispatch.standin.DispatchServer;
import com.cyridor.dispatch.standin.JobsStandIn;
import com.cyridor.dispatch.standin.MeterStandIn;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.taximeterconnection.obd.bt.AbstractGatewayService;
import com.cyridor.taximeterconnection.obd.bt.ObdGatewayService;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.jobs.JobController;
import app.payment2.FareView;
import meter.MeterTicker;
import quanetro.model.WaitModel;
import standin.meter.Elm327StandIn;

/** The in-app meter fed by the car's speed, read through an ELM327 OBD-II adapter over Bluetooth. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ObdMeterTest {
    DispatchServer server;
    /**
     * Speaks the adapter's side of the socket; it stays null until the gateway has connected,
     * hence the check in stop().
     */
    Elm327StandIn adapter;
    ObdGatewayService gateway;

    @After
    public void stop() {
        if (adapter != null) adapter.stop();
        // the gateway's link would outlive the test, on the address a later test's dongle uses
        if (gateway != null) gateway.stopConnection();
        // The second test starts no server, so this field is null there.
        if (server != null) server.stop();
    }

    @Test
    public void speedFromTheCarIsChargedByTheTariff() throws Exception {
        server = new DispatchServer().addDriver(StartApp.COMPANY, StartApp.USER, StartApp.PASSWORD, "Demo Driver").start();
        JobsStandIn jobs = new JobsStandIn(server);
        new MeterStandIn(server, "in_app_obd2");
        Application context = RuntimeEnvironment.getApplication();
        // Storing a device address and enabling the shadow Bluetooth adapter give the gateway
        // something to connect to; registering the built service's binder makes the app's bind to
        // ObdGatewayService reach this very instance, which socketOf then reads.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.pref_main_key_quanetro_device_address), "00:11:22:33:44:66").commit();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        gateway = Robolectric.buildService(ObdGatewayService.class).create().get();
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(new Intent(context, ObdGatewayService.class),
                new ComponentName(context, ObdGatewayService.class), gateway.onBind(null));
        Activity activity = StartApp.launch(server);
        StartApp.signIn(activity);
        DriverApp app = (DriverApp) context;

        JobsStandIn.Job job = jobs.addJob("Main Street 1", 59.33, 18.06, "Station", 59.35, 18.06, "Anna", "+46700000001");
        JobController controller = app.getJobController();
        controller.startTripWithInspection(1, 0, null);
        // Starting the trip is what makes the gateway open its socket; the wait polls the private
        // field until it is set.
        waitFor(() -> socketOf(gateway) != null);
        BluetoothSocket socket = socketOf(gateway);
        adapter = new Elm327StandIn(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
        adapter.speed(72);
        waitFor(() -> controller.getActiveJob() != null);
        controller.setJobStatus(job.id, 3, JobController.MeterStartMode.MANUAL, null);
        waitFor(() -> jobs.job(job.id).state == 3);
        // Waits until the speed read from the adapter reaches the ride controller, so the run
        // below starts from OBD data already flowing.
        waitFor(() -> app.getRideController().getObdValue() == 72);

        // the car drives on at 250 km/h until the meter has counted its first km
        adapter.speed(250);
        FareView fare = app.getDriverStateHub().getActiveView();
        // Each pass advances the looper clock 500 ms, about 34.7 m at 250 km/h, so 1000 is passed
        // after about 29 passes; the cap of 100 passes allows 50 s, about 3.5 km. The value is
        // compared as metres here.
        for (int i = 0; i < 100 && fare.getRunDistanceKm() <= 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            settle(550);
        }
        assertEquals(250, app.getRideController().getObdValue());
        double metres = fare.getRunDistanceKm();
        // The loop stops at the first step past 1000, so the count lands a little above it and
        // well under 2000. The expected 5000 is 3.00 plus 2.00 on the scale where TariffPickTest
        // expects 3000 for the 3.00 drop.
        assertTrue(metres > 1000 && metres < 2000);
        // 3.00 covers the first km; the second km is charged as it begins
        waitFor(() -> fare.getRoundedTotalFare() == 5000);
    }

    @Test
    public void speedSampledMoreOftenThanEvery500msIsCountedOnceWhileWaiting() {
        // The state is put in wait mode before the ticker is built, and the model's consume does
        // nothing, so only the wait model records distance.
        CoreMeterState state = new CoreMeterState();
        state.mode = CoreMeterState.Mode.wait;
        // A one-element array lets the anonymous source read the clock that the loop below
        // advances.
        long[] now = {1000};
        MeterTicker ticker = new MeterTicker(new MeterTicker.FixSource() {
            @Override
            public long getTime() {
                return now[0];
            }

            @Override
            public int getAccuracy() {
                // The source reports 36, which the assertion's comment treats as 36 km/h, that is
                // 10 m/s.
                return 36;
            }
        }, new CoreMeterModel() {
            @Override
            public void consume(long distance, long time, long timestamp) {
            }

            @Override
            public CoreMeterState getState() {
                return state;
            }
        }, new WaitModel(state, new StandardWaitFormula()));
        // Ticks run at 1000, 1200, 1400 and 1600 ms: four samples spanning 600 ms, which at 10 m/s
        // is 6 m, counted once rather than per sample.
        for (; now[0] <= 1600; now[0] += 200) ticker.tick();
        // 600 ms at 36 km/h is 6 m, in millimetres
        assertEquals(6000, state.wait_counters.get(CoreMeterState.WaitType.initial).distance);
    }

    /**
     * The socket field is declared on AbstractGatewayService, so it is looked up there rather than
     * on the concrete class. It is null until the gateway connects, and a missing field surfaces
     * as IllegalStateException.
     */
    static BluetoothSocket socketOf(AbstractGatewayService service) {
        try {
            Field field = AbstractGatewayService.class.getDeclaredField("socket");
            field.setAccessible(true);
            return (BluetoothSocket) field.get(service);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
