package com.cyridor.dispatch.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.cyridor.dispatch.R;
import com.cyridor.dispatch.StartApp;
import com.cyridor.dispatch.standin.DispatchServer;
import com.cyridor.dispatch.standin.ReaderSignInStandIn;
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel;
import com.torlatro.sdk.ui.TorlatroActivity;
import com.zalsavel.android.auth.BackendEnvironment;
import com.zalsavel.android.auth.TorlatroAuth;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.cardreader.ui.PairViewModel;
import asn1.CardReaderState;
import app.readers.settings.ReadersSettingsViewModel;
import readers.pairing.BondingController;
import standin.reader.CardReaderStandIn;
import ui.EventsLoop;

/**
 * Job 1: with no reader paired, the reader settings offer the merchant's reader models; the chosen model's scan finds
 * the reader stand-in over Bluetooth LE, and choosing it starts the pairing over a GATT connection to it.
 * The card-reader feature is set up once per sandbox, with the first app's Bluetooth: the class runs in a
 * sandbox of its own (its own instrumented package), so its app sets the feature up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", instrumentedPackages = "standin.reader.scan")
public class ReaderScanTest {
    private DispatchServer server;
    private ReaderSignInStandIn signIn;
    private BackendEnvironment live;
    private CardReaderStandIn reader;

    @After
    public void stopServers() throws Exception {
        ReaderTestHost.signOut();
        // Pairing puts its crypto provider first in the JVM-wide list, where the JVM's own TLS trust store
        // would then be read through it in later tests; the device keeps its own trust store.
        java.security.Security.removeProvider("SC");
        if (live != null) ReaderTestHost.pointSdkAt(live);
        if (signIn != null) signIn.stop();
        if (server != null) server.stop();
        if (reader != null) reader.stop();
    }

    @Test
    public void scanFindsTheReaderAndPairsIt() throws Exception {
        server = new DispatchServer().addDriver(StartApp.COMPANY, StartApp.USER, StartApp.PASSWORD, "Demo Driver").start();
        signIn = new ReaderSignInStandIn().addMerchant(ReaderTestHost.MERCHANT, ReaderTestHost.PASSWORD, "Demo Taxi AB");
        Activity activity = StartApp.launch(server);
        StartApp.signIn(activity);
        live = ReaderTestHost.pointSdkAt(signIn);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Shadows.shadowOf(adapter).setEnabled(true);

        reader = ReaderTestHost.v2Reader("C0:FF:EE:00:00:02", "Reader 0002");
        ReaderTestHost.inReach(reader);
        ActivityController<TorlatroActivity> sdk = ReaderTestHost.openReaderScreens(activity, signIn);
        PairViewModel pairing = new ViewModelProvider(sdk.get()).get(PairViewModel.class);
        AtomicReference<ReadersSettingsViewModel.State> shown = new AtomicReference<>();
        pairing.getState().observe(shown::set);
        // No reader paired yet: the models the merchant may pair are offered.
        await(shown, () -> shown.get() instanceof ReadersSettingsViewModel.State.SelectModel);
        tap(sdk.get().findViewById(R.id.recyclerView), "Mirivo 2", null, () -> { });
        await(shown, () -> shown.get() instanceof ReadersSettingsViewModel.State.Scanning);
        assertEquals(ReaderModel.MirivoV2, ((ReadersSettingsViewModel.State.Scanning) shown.get()).getModel());

        // The switched-on reader advertises: the scan lists it, below the screen's app bar, and the driver taps it.
        await(shown, () -> shown.get() instanceof ReadersSettingsViewModel.State.Scanning
                && !((ReadersSettingsViewModel.State.Scanning) shown.get()).getDevices().isEmpty(), () -> ReaderTestHost.advertise(reader));
        String code = ((ReadersSettingsViewModel.State.Scanning) shown.get()).getDevices().get(0).getCode();
        assertEquals(reader.address(),
                ((ReadersSettingsViewModel.State.Scanning) shown.get()).getDevices().get(0).getAddress());
        tap(sdk.get().findViewById(R.id.reader_list), code, sdk.get().findViewById(R.id.app_bar_layout), () -> ReaderTestHost.advertise(reader));
        // Pairing starts: the connect screen, and the app opens its link to the reader (a GATT connection).
        BluetoothDevice device = adapter.getRemoteDevice(reader.address());
        await(shown, () -> shown.get() instanceof ReadersSettingsViewModel.State.Bonding
                && !Shadows.shadowOf(device).getBluetoothGatts().isEmpty(), () -> ReaderTestHost.advertise(reader));
        assertEquals(reader.address(), ((ReadersSettingsViewModel.State.Bonding) shown.get()).getDevice().getAddress());

        // The keys are exchanged: the phone shows the check value the reader shows; the driver confirms it on the reader.
        await(shown, () -> shown.get() instanceof ReadersSettingsViewModel.State.ConfirmCodeOnReader);
        assertEquals("Check that the code on the reader matches the code shown here, then confirm it on the reader.",
                ((TextView) sdk.get().findViewById(R.id.descriptionText)).getText().toString());
        assertEquals(reader.displayedCode(), ((ReadersSettingsViewModel.State.ConfirmCodeOnReader) shown.get()).getCode().replace(" ", ""));
        // The reader's user rejects the code: the pairing fails, its screen closes by itself back to the scan.
        reader.pressConfirm(false);
        await(shown, () -> shown.get() instanceof ReadersSettingsViewModel.State.BondFailed);
        assertEquals(BondingController.BondingError.CodeRejected, ((ReadersSettingsViewModel.State.BondFailed) shown.get()).getError());
        assertFalse(reader.isPaired());
        await(shown, () -> shown.get() instanceof ReadersSettingsViewModel.State.Scanning
                && !((ReadersSettingsViewModel.State.Scanning) shown.get()).getDevices().isEmpty(), () -> ReaderTestHost.advertise(reader));

        // Paired again: a new code, confirmed this time.
        tap(sdk.get().findViewById(R.id.reader_list), code, sdk.get().findViewById(R.id.app_bar_layout), () -> ReaderTestHost.advertise(reader));
        await(shown, () -> shown.get() instanceof ReadersSettingsViewModel.State.ConfirmCodeOnReader, () -> ReaderTestHost.advertise(reader));
        assertEquals(reader.displayedCode(), ((ReadersSettingsViewModel.State.ConfirmCodeOnReader) shown.get()).getCode().replace(" ", ""));
        // The phone's main thread is busy while the reader finishes the pairing: the screens hear of its last
        // steps (finalizing, success) together.
        AtomicReference<ReadersSettingsViewModel.State> reached = new AtomicReference<>();
        pairing.getState().observe(reached::set, EventsLoop.Companion.getDefault());
        reader.pressConfirm(true);
        for (int i = 0; i < 500 && !(reached.get() instanceof ReadersSettingsViewModel.State.BondSuccess); i++) {
            Thread.sleep(20);
        }
        await(shown, () -> shown.get() instanceof ReadersSettingsViewModel.State.BondSuccess);
        assertTrue(reader.isPaired());
        assertEquals("0000012345", ((ReadersSettingsViewModel.State.BondSuccess) shown.get()).getInfo().getSerial());

        // The success screen closes by itself: the paired reader is listed, connected.
        await(shown, () -> shown.get() instanceof ReadersSettingsViewModel.State.Readers
                && !((ReadersSettingsViewModel.State.Readers) shown.get()).getReaders().isEmpty());
        CardReaderState listed = ((ReadersSettingsViewModel.State.Readers) shown.get()).getReaders().get(0);
        assertEquals(reader.address(), listed.getTag());
        assertTrue(listed instanceof CardReaderState.CardReaderUpdating);
    }

    /**
     * Taps the row of [list] that shows [text] as a driver does, once the list shows its items: the row is laid out
     * and its middle lies on the screen, within the list's shown area and below [above] (the app bar over the list),
     * if given.
     */
    private static void tap(RecyclerView list, String text, View above, Runnable eachRound) throws Exception {
        ReaderTestHost.waitFor(() -> list.getAdapter().getItemCount() > 2 && list.getTranslationY() == 0
                && !list.isLayoutRequested(), eachRound);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ReaderTestHost.hasText(list.getChildAt(i), text)) row = list.getChildAt(i);
        }
        assertTrue("No row of the list shows " + text, row != null && row.isShown());
        int[] at = new int[2];
        row.getLocationOnScreen(at);
        int x = at[0] + row.getWidth() / 2;
        int y = at[1] + row.getHeight() / 2;
        Rect shownArea = new Rect();
        assertTrue(text + " is off screen", list.getGlobalVisibleRect(shownArea) && shownArea.contains(x, y));
        if (above != null) {
            above.getLocationOnScreen(at);
            assertTrue(text + " lies under the app bar", y > at[1] + above.getHeight());
        }
        row.performClick();
    }

    private static void await(AtomicReference<ReadersSettingsViewModel.State> shown, java.util.function.BooleanSupplier done) throws Exception {
        await(shown, done, () -> { });
    }

    private static void await(AtomicReference<ReadersSettingsViewModel.State> shown, java.util.function.BooleanSupplier done,
            Runnable eachRound) throws Exception {
        try {
            ReaderTestHost.waitFor(done, eachRound);
        } catch (AssertionError e) {
            throw new AssertionError("Screen state: " + shown.get(), e);
        }
    }
}
