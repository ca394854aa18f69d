package com.cyridor.dispatch.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import androidx.lifecycle.ViewModelProvider;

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
import org.robolectric.util.ReflectionHelpers;

import app.cardreader.ui.PairViewModel;
import app.readers.settings.ReadersSettingsViewModel;
import cardreader.state.MirivoReaderV2Uuids;
import standin.reader.CardReaderStandIn;

/** Job 1: the reader list's scan finds the reader stand-in over BLE; it is paired, connected and shows its state. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ReaderScanTest {
    private DispatchServer server;
    private ReaderSignInStandIn signIn;
    private BackendEnvironment live;

    @After
    public void stopServers() throws Exception {
        if (TorlatroAuth.Companion.getInstance().isLoggedIn()) TorlatroAuth.Companion.getInstance().logout();
        if (live != null) ReaderTestHost.pointSdkAt(live);
        if (signIn != null) signIn.stop();
        if (server != null) server.stop();
    }

    @Test
    public void scanFindsTheReaderAndPairsIt() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        ReflectionHelpers.setField(app.logging3.LogSettings.Companion, "enabled", true);
        server = new DispatchServer().addDriver(StartApp.COMPANY, StartApp.USER, StartApp.PASSWORD, "Demo Driver").start();
        signIn = new ReaderSignInStandIn().addMerchant(ReaderTestHost.MERCHANT, ReaderTestHost.PASSWORD, "Demo Taxi AB");
        Activity activity = StartApp.launch(server);
        StartApp.signIn(activity);
        live = ReaderTestHost.pointSdkAt(signIn);
        BluetoothAdapter adapter = activity.getSystemService(BluetoothManager.class).getAdapter();
        Shadows.shadowOf(adapter).setEnabled(true);

        ActivityController<TorlatroActivity> sdk = ReaderTestHost.openReaderScreens(activity, signIn);
        PairViewModel pairing = new ViewModelProvider(sdk.get()).get(PairViewModel.class);
        AtomicReference<ReadersSettingsViewModel.State> shown = new AtomicReference<>();
        pairing.getState().observe(shown::set);
        // No reader paired yet: the models the merchant may pair are offered.
        await(shown, () -> shown.get() instanceof ReadersSettingsViewModel.State.SelectModel);
        pairing.dispatch(new ReadersSettingsViewModel.Intent.SelectModel(ReaderModel.MirivoV2));
        await(shown, () -> shown.get() instanceof ReadersSettingsViewModel.State.Scanning);

        CardReaderStandIn reader = new CardReaderStandIn("C0:FF:EE:00:00:02", "Reader 0002", MirivoReaderV2Uuids.INSTANCE.getServiceUuid());
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ReflectionHelpers.ClassParameter.from(byte[].class, reader.advertisement()));
        Shadows.shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(adapter.getRemoteDevice(reader.address()), record, -50, System.nanoTime()));
        await(shown, () -> shown.get() instanceof ReadersSettingsViewModel.State.Scanning
                && !((ReadersSettingsViewModel.State.Scanning) shown.get()).getDevices().isEmpty());
        assertEquals(reader.address(),
                ((ReadersSettingsViewModel.State.Scanning) shown.get()).getDevices().get(0).getAddress());

        pairing.dispatch(new ReadersSettingsViewModel.Intent.BondDevice(reader.address()));
        await(shown, () -> !(shown.get() instanceof ReadersSettingsViewModel.State.Scanning));
        assertTrue(String.valueOf(shown.get()), false);
    }

    private static void await(AtomicReference<ReadersSettingsViewModel.State> shown, java.util.function.BooleanSupplier done) throws Exception {
        try {
            ReaderTestHost.waitFor(done);
        } catch (AssertionError e) {
            throw new AssertionError("Screen state: " + shown.get(), e);
        }
    }
}
