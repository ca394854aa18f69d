package com.cyridor.dispatch.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.net.Uri;

import androidx.lifecycle.ViewModelProvider;

import com.cyridor.dispatch.R;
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
import standin.reader.CardReaderStandIn;

/**
 * Job 2: a direct-pair link (as the reader's USB attach builds it, or a scanned code) opens the card-reader SDK,
 * which asks for the network first; once signed in, the reader named by the link's code is scanned for and paired
 * without choosing a model. Runs in a sandbox of its own, as the card-reader feature is set up once per sandbox.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", instrumentedPackages = "standin.reader.directpair")
public class ReaderDirectPairTest {
    private DispatchServer server;
    private ReaderSignInStandIn signIn;
    private BackendEnvironment live;
    private CardReaderStandIn reader;

    @After
    public void stopServers() throws Exception {
        if (TorlatroAuth.Companion.getInstance().isLoggedIn()) {
            analytics.TorlatroAuth2.holder.getManager().signOut(null);
            ReaderTestHost.waitFor(() -> !TorlatroAuth.Companion.getInstance().isLoggedIn());
        }
        java.security.Security.removeProvider("SC");
        if (live != null) ReaderTestHost.pointSdkAt(live);
        if (signIn != null) signIn.stop();
        if (server != null) server.stop();
        if (reader != null) reader.stop();
    }

    @Test
    public void directPairLinkPairsTheReaderItNames() throws Exception {
        server = new DispatchServer().addDriver(StartApp.COMPANY, StartApp.USER, StartApp.PASSWORD, "Demo Driver").start();
        signIn = new ReaderSignInStandIn().addMerchant(ReaderTestHost.MERCHANT, ReaderTestHost.PASSWORD, "Demo Taxi AB");
        Activity activity = StartApp.launch(server);
        StartApp.signIn(activity);
        live = ReaderTestHost.pointSdkAt(signIn);
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        reader = ReaderTestHost.v2Reader("C0:FF:EE:00:00:07", "Acme 7Q2").color(1);
        ReaderTestHost.inReach(reader);

        Uri link = new Uri.Builder().scheme("https").authority(activity.getString(R.string.direct_pair_host))
                .appendPath(activity.getString(R.string.direct_pair_path))
                .appendQueryParameter("device", "7Q2").appendQueryParameter("color", "1").appendQueryParameter("model", "v2")
                .build();
        // The link's action needs the network first: the phone's network comes up as the platform reports it.
        ReaderTestHost.networkUp(activity);
        ActivityController<TorlatroActivity> sdk = ReaderTestHost.openReaderScreens(activity,
                ActionUtils.show(new CardReaderAction.DirectPair(link), activity), signIn);

        PairViewModel pairing = new ViewModelProvider(sdk.get()).get(PairViewModel.class);
        AtomicReference<ReadersSettingsViewModel.State> shown = new AtomicReference<>();
        pairing.getState().observe(shown::set);
        // The reader with the link's code is looked for, and bonded as soon as it advertises.
        ReaderTestHost.waitFor(() -> shown.get() instanceof ReadersSettingsViewModel.State.ConfirmCodeOnReader,
                () -> ReaderTestHost.advertise(reader));
        assertEquals(reader.displayedCode(), ((ReadersSettingsViewModel.State.ConfirmCodeOnReader) shown.get()).getCode().replace(" ", ""));
        reader.pressConfirm(true);
        ReaderTestHost.waitFor(() -> shown.get() instanceof ReadersSettingsViewModel.State.BondSuccess);
        assertTrue(reader.isPaired());
        assertEquals(reader.address(), ((ReadersSettingsViewModel.State.BondSuccess) shown.get()).getTag());
    }
}
