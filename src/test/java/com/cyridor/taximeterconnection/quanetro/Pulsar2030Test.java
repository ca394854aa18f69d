/*
 * Drives a Pulsar2030 against a Pulsar2030MeterStandIn wired to the Robolectric Bluetooth socket
 * of a real MeterBluetoothService, and checks that destroying the device before its service binds
 * leaves nothing bound. The first test binds the service into the application, waits for the link,
 * attaches the meter to the socket's streams, then steps it through hire, fare and vacant, polling
 * with waitFor after each step. The fields keep the meter, service and device so that stopMeter
 * can tear down whatever either test created.
 */
package com.cyridor.taximeterconnection.quanetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.os.Looper;

import com.cyridor.taximeterconnection.quanetro.meterconnection.bt.MeterBluetoothService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import app.location.MeterStatus;
import bluetooth.ConnectionState;
import standin.meter.Pulsar2030MeterStandIn;

/** A Pulsar 2030 on the Bluetooth serial link: hired, a fare counted, then vacant. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Pulsar2030Test {
    Pulsar2030MeterStandIn meter;
    MeterBluetoothService service;
    Pulsar2030 device;

    @Test
    public void hiredThenVacantReportsTheFare() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The service's connect needs BLUETOOTH_CONNECT granted and the adapter enabled; without
        // both the state never reaches STATE_CONNECTED and waitFor fails at its limit.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        service = Robolectric.buildService(MeterBluetoothService.class).create().get();
        // Bind requests for this component are answered with the binder of the service built
        // above, so the device and the test share one service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MeterBluetoothService.class), service.onBind(null));

        device = new Pulsar2030(app);
        device.setAddress("00:11:22:33:44:55");
        // initiate is handed over as the callback, so the connection starts from that callback
        // rather than from a direct call in the test.
        device.setCallback(device::initiate);
        waitFor(() -> service.getState() == ConnectionState.STATE_CONNECTED);

        // The socket only exists once the service has connected, which is why it is read after the
        // wait.
        BluetoothSocket socket = socketOf(service);
        // The meter writes its frames into the socket's input feeder and receives what the device
        // sends through the output sink.
        meter = new Pulsar2030MeterStandIn(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
        waitFor(() -> device.getState() == ConnectionState.STATE_CONNECTED);

        meter.hire();
        waitFor(() -> device.getStatus().getStatus() == MeterStatus.MeterState.HIRED);

        meter.fare(1250, 42);
        // fare(1250, 42) is expected to surface as an extra count of 1250 × 10 = 12500 and, after
        // vacant, as 42 × 100 = 4200 passengers.
        waitFor(() -> device.getTripData().getExtraCount() == 12500);

        meter.vacant();
        waitFor(() -> device.getStatus().getStatus() == MeterStatus.MeterState.VACANT);
        assertEquals(12500, device.getTripData().getExtraCount());
        assertEquals(4200, device.getTripData().getPassengers());
    }

    @Test
    public void destroyBeforeTheServiceConnectsUnbindsIt() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MeterBluetoothService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MeterBluetoothService.class), service.onBind(null));

        device = new Pulsar2030(app);
        device.setCallback(device::initiate);
        // the meter screen is left before the service has connected
        device.destroy();
        // Destroying before the bind completes must leave no service connection registered with
        // the application.
        assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
    }

    @After
    public void stopMeter() {
        // The second test never creates a meter, so it is null there.
        if (meter != null) {
            meter.stop();
        }
        // The meter and its link are taken down as Android would: their receivers stay in the process-wide
        // LocalBroadcastManager otherwise, and a later test's connect would open a second link on its socket.
        if (device != null) {
            device.destroy();
        }
        if (service != null) {
            service.disconnect();
            service.onDestroy();
        }
    }

    /**
     * Reads the private socket field by reflection; the non-null assertion makes a missing
     * connection fail here rather than later.
     */
    static BluetoothSocket socketOf(MeterBluetoothService service) throws Exception {
        Field field = MeterBluetoothService.class.getDeclaredField("socket");
        field.setAccessible(true);
        BluetoothSocket socket = (BluetoothSocket) field.get(service);
        assertNotNull(socket);
        return socket;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 2000 rounds: each advances the main looper by 50 ms and sleeps 10 ms of real
        // time so the socket threads can run, about 20 s real and 100 s simulated in the worst
        // case.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // The condition is checked once more so that running out of rounds fails the test instead
        // of passing silently.
        assertEquals(true, condition.getAsBoolean());
    }
}
