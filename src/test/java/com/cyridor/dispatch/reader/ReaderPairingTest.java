/*
 * Launches the app against a DispatchServer with one driver and signs the driver in. It opens the
 * reader settings and checks that the started Intent targets TorlatroActivity, with
 * CardReaderAction.Settings as its action extra. The activity is then built from that Intent. Its
 * first fragment must be a RequirementsFragment, whose view model is polled until it publishes the
 * unmet prerequisites, and the first of those must be the SDK authentication.
 */
package com.cyridor.dispatch.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.cyridor.dispatch.StartApp;
import com.cyridor.dispatch.standin.DispatchServer;
import com.torlatro.sdk.core.permission.Prerequisite;
import com.torlatro.sdk.feature.cardreader.ui.CardReaderAction;
import com.torlatro.sdk.ui.TorlatroActivity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import permissions.requirements.RequirementsFragment;
import permissions.requirements.RequirementsViewModel;

/** Settings' card reader entry opens the card-reader SDK's reader settings, which first ask for what they need. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ReaderPairingTest {
    private DispatchServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void readerSettingsAskForTheSdkSignInFirst() throws Exception {
        server = new DispatchServer().addDriver(StartApp.COMPANY, StartApp.USER, StartApp.PASSWORD, "Demo Driver").start();
        Activity activity = StartApp.launch(server);
        StartApp.signIn(activity);

        Intent started = ReaderTestHost.openReaderSettings(activity);
        assertEquals(TorlatroActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(CardReaderAction.Settings.INSTANCE, started.getParcelableExtra("TorlatroSDKActivity::Action"));
        // setup() drives the SDK activity through create, start and resume, so its first fragment
        // is attached before the check below.
        FragmentActivity sdk = Robolectric.buildActivity(TorlatroActivity.class, started).setup().get();

        Fragment shown = sdk.getSupportFragmentManager().getFragments().get(0);
        assertTrue(shown instanceof RequirementsFragment);
        RequirementsViewModel requirements = new ViewModelProvider(shown).get(RequirementsViewModel.class);
        List<Prerequisite> unmet = null;
        // The loop drains the main looper and sleeps 50 ms for at most 100 rounds, about 5
        // seconds, and stops as soon as the requirements are published; if they never are, unmet
        // is still null and the get(0) below throws NullPointerException.
        for (int i = 0; i < 100 && unmet == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            unmet = requirements.getRequirements().getValue();
        }
        // The SDK account is not signed in: its sign-in comes first, before the reader screens.
        assertTrue(unmet.get(0) instanceof Prerequisite.Authentication.Granted);
    }
}
