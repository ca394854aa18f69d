package com.cyridor.dispatch.reader;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.net.Uri;

import androidx.lifecycle.ViewModelProvider;

import com.cyridor.dispatch.StartApp;
import com.cyridor.dispatch.standin.DispatchServer;
import com.cyridor.dispatch.standin.ReaderSignInStandIn;
import com.torlatro.sdk.feature.cardreader.ui.CardReaderAction;
import com.torlatro.sdk.features.ActionUtils;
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
import app.readers.settings.ReadersSettingsViewModel;
import cardreader.state.MirivoReaderV2Uuids;
import standin.reader.CardReaderStandIn;

/**
 * Job 2: a direct-pair link (as a reader's QR code or its USB attach gives) opens the card-reader SDK on the reader
 * it names; with its Bluetooth address the reader is paired at once, without a scan or a model choice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ReaderDirectPairTest {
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
    public void pairLinkPairsTheNamedReader() throws Exception {
        server = new DispatchServer().addDriver(StartApp.COMPANY, StartApp.USER, StartApp.PASSWORD, "Demo Driver").start();
        signIn = new ReaderSignInStandIn().addMerchant(ReaderTestHost.MERCHANT, ReaderTestHost.PASSWORD, "Demo Taxi AB");
        Activity activity = StartApp.launch(server);
        StartApp.signIn(activity);
        live = ReaderTestHost.pointSdkAt(signIn);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Shadows.shadowOf(adapter).setEnabled(true);
        CardReaderStandIn reader = new CardReaderStandIn("C0:FF:EE:00:00:07", "Reader 0007", MirivoReaderV2Uuids.INSTANCE.getServiceUuid());

        Uri link = Uri.parse("https://localhost/pair?device=007&model=v2&color=1&bt-address=" + reader.address());
        ActivityController<TorlatroActivity> sdk = ReaderTestHost.openReaderScreens(activity,
                ActionUtils.show(new CardReaderAction.DirectPair(link), activity), signIn);
        PairViewModel pairing = new ViewModelProvider(sdk.get()).get(PairViewModel.class);
        AtomicReference<ReadersSettingsViewModel.State> shown = new AtomicReference<>();
        pairing.getState().observe(shown::set);

        BluetoothDevice device = adapter.getRemoteDevice(reader.address());
        ReaderTestHost.waitFor(() -> shown.get() instanceof ReadersSettingsViewModel.State.Bonding
                && !Shadows.shadowOf(device).getBluetoothGatts().isEmpty(), () -> ReaderTestHost.advertise(reader));
        ReadersSettingsViewModel.State.Bonding bonding = (ReadersSettingsViewModel.State.Bonding) shown.get();
        assertEquals(reader.address(), bonding.getDevice().getAddress());
        assertEquals("MirivoV2", bonding.getModel().toString());
    }
}
