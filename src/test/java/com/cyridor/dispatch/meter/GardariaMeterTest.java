/*
 * Checks the Gardaria meter link at two levels. The first test signs in with meter mode gardaria_f
 * and the meter's address in preferences. It intercepts the GATT connection so a
 * GardariaMeterStandIn answers the app, starts a trip, and waits for the QuaneTroController to
 * fail after sending RG. The second test drives RequestResponseDispatcher directly, with a
 * transport whose send always throws, and checks that an incoming message still reaches the result
 * flow afterwards.
 */
package com.cyridor.dispatch.meter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.preference.PreferenceManager;

import com.cyridor.dispatch.R;
import com.cyridor.dispatch.StartApp;
import com.cyridor.dispatch.standin.DispatchServer;
import com.cyridor.dispatch.standin.JobsStandIn;
import com.cyridor.dispatch.standin.MeterStandIn;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.taximeterconnection.quanetro.QuaneTro;
import com.cyridor.taximeterconnection.quanetro.QuaneTroController;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;

import app.protocol.CommandException;
import bluetooth.ConnectionState;
import gardaria.printer.ManagedMessage;
import gardaria.printer.PrinterRequest;
import gardaria.printer.RequestResponseDispatcher;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.TimeoutKt;
import standin.meter.GardariaMeterStandIn;

/**
 * A Gardaria meter on Bluetooth LE, named by the shift's meter mode: the app links to it over GATT and
 * asks it for its general information first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class GardariaMeterTest {
    /**
     * The same address goes into the preference and into the Bluetooth device that is looked up.
     */
    static final String ADDRESS = "00:11:22:33:44:66";
    DispatchServer server;
    /**
     * Set by the GATT connection interceptor and read by the test thread, so it is volatile. It
     * stays null if no connection is ever made.
     */
    volatile GardariaMeterStandIn meter;

    @After
    public void stop() {
        // The second test sets neither field, so both may be null here.
        if (meter != null) meter.stop();
        if (server != null) server.stop();
    }

    @Test
    public void meterThatDoesNotAnswerItsGeneralInformationFailsTheLink() throws Exception {
        server = new DispatchServer().addDriver(StartApp.COMPANY, StartApp.USER, StartApp.PASSWORD, "Demo Driver").start();
        // Both are created only for their effect on the server; neither object is kept.
        new JobsStandIn(server);
        new MeterStandIn(server, "gardaria_f");
        Application context = RuntimeEnvironment.getApplication();
        // Stores the meter's address under the app's preference key, where the app looks for the
        // device to link to.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.pref_main_key_quanetro_device_address), ADDRESS).commit();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        // When the app connects, the meter object takes over the app's GATT callback, offers its
        // service and reports the connection from a new thread.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt link = shadowOf(gatt);
            meter = new GardariaMeterStandIn(gatt, link.getGattCallback());
            link.setGattCallback(meter);
            link.addDiscoverableService(meter.service());
            new Thread(() -> link.notifyConnection(ADDRESS)).start();
        });
        Activity activity = StartApp.launch(server);
        StartApp.signIn(activity);
        DriverApp app = (DriverApp) context;
        // Starting a trip is what brings up the meter device in the ride controller.
        app.getJobController().startTripWithInspection(1, 0, null);

        waitFor(() -> app.getRideController().getMeterDevice() != null);
        QuaneTro quanetro = app.getRideController().getMeterDevice();
        assertTrue(quanetro instanceof QuaneTroController);
        waitFor(() -> meter != null && meter.received().contains("RG"));
        // The meter never answers RG, so the link is expected to end in STATE_FAILED.
        waitFor(() -> quanetro.getState() == ConnectionState.STATE_FAILED);
        // RG must be the first message the meter received.
        assertEquals("RG", meter.received().get(0));
    }

    @Test
    public void meterEventsStillArriveAfterARequestWhoseSendKeepsFailing() throws Exception {
        // The dispatcher runs in this scope on the default dispatcher; the scope is cancelled once
        // the event has been read.
        CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault());
        RequestResponseDispatcher dispatcher = new RequestResponseDispatcher(new RequestResponseDispatcher.Transport() {
            @Override
            public long getTimeout() {
                return 5000;
            }

            @Override
            public Object send(PrinterRequest request, Continuation<? super Unit> continuation) {
                // rethrow lets the checked IOException escape send, which does not declare it, on
                // every call.
                throw GardariaMeterTest.<RuntimeException>rethrow(new IOException("link lost"));
            }

            @Override
            public Object keepAlive(Continuation<? super Unit> continuation) {
                return Unit.INSTANCE;
            }
        }, scope);
        PrinterRequest request = new PrinterRequest("RG", "rg", false, 700, 0, false, false, false);
        // A send whose transport throws is expected to give null rather than throw.
        assertNull(BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (s, c) -> dispatcher.send(request, 0, c)));

        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (s, c) -> dispatcher.responseReceived(new CommandException("EV"), c));
        // Waits at most 2000 ms for the result flow; withTimeoutOrNull gives null if it times out,
        // and the assertNotNull below then fails.
        Object event = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (s, c) -> TimeoutKt.withTimeoutOrNull(2000L, (s2, c2) -> dispatcher.getResultFlow().receive(c2), c));
        CoroutineScopeKt.cancel(scope, null);
        assertNotNull("the event was not forwarded", event);
        assertEquals("EV", ((ManagedMessage<CommandException>) event).getMessageData().getCommand());
    }

    @SuppressWarnings("unchecked")
    static <T extends Throwable> T rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /** Lets the main looper's clock run until condition holds; the link and the meter client run on other threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 40 s of real time. Each round advances the main looper's clock by 100 ms
        // and sleeps 20 ms.
        long end = System.currentTimeMillis() + 40_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }
}
