package bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import app.ble.gatt.ScanFiltersKt;
import bluetooth.BluetoothManager2.BluetoothState;
import com.cyridor.dispatch.reader.ReaderTestHost;
import device.Services;
import standin.reader.CardReaderStandIn;
import ui.EventsLoop;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BluetoothScanTest {
    private static final String READER = "C0:FF:EE:00:00:07";
    private final CardReaderStandIn standIn = ReaderTestHost.v2Reader(READER, "Reader 0007");

    /** A lookup that reads a result left over from the last scan and closes at once leaves no scan running. */
    @Test
    public void lookupOnALeftOverResultLeavesNoScanRunning() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The manager's events run on the main loop, which the test drives.
        EventsLoop loop = EventsLoop.Main.INSTANCE.get();
        BluetoothManager3 bluetooth = new BluetoothManager3(app, Services.Instance,
                BluetoothReceiver.BluetoothReceiverFactory.createReceiver(), loop,
                ScanFiltersKt.createScanSettings(Services.Instance.getSystemInfo()));
        AtomicReference<BluetoothState> state = new AtomicReference<>();
        bluetooth.getState().observe(state::set, loop);
        bluetooth.start();
        ScanFilter2 reader = new ScanFilter2.ScanFilterBuilder(TransportType.LowEnergy).setAddress(READER).build();

        // A first lookup finds the reader and closes; its scan is stopped 800 ms later.
        NotificationReader first = bluetooth.scan(reader);
        ShadowLooper.idleMainLooper();
        ReaderTestHost.advertise(standIn);
        ShadowLooper.idleMainLooper();
        assertNotNull(first.readWithTimeout(100, TimeUnit.MILLISECONDS));
        first.close();
        ShadowLooper.idleMainLooper();
        // One more advertisement comes in as the stop is due: it lands after the stop cleared the results.
        ShadowSystemClock.advanceBy(Duration.ofMillis(800));
        ReaderTestHost.advertise(standIn);
        ShadowLooper.idleMainLooper();

        // The next lookup reads that result and closes before its scan start has come back.
        NotificationReader second = bluetooth.scan(reader);
        assertNotNull(second.readWithTimeout(100, TimeUnit.MILLISECONDS));
        second.close();
        ShadowLooper.idleMainLooper();

        assertEquals(BluetoothState.WorkingState.INSTANCE, state.get());
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        bluetooth.stop();
    }
}
