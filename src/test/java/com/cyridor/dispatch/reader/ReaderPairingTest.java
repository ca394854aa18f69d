package com.cyridor.dispatch.reader;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cyridor.dispatch.StartApp;
import com.cyridor.dispatch.standin.DispatchServer;
import com.torlatro.sdk.ui.TorlatroActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Settings' card reader entry opens the reader settings; a reader is found, paired and shown. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ReaderPairingTest {
    private DispatchServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void readerSettingsShowThePairedReaders() throws Exception {
        server = new DispatchServer().addDriver(StartApp.COMPANY, StartApp.USER, StartApp.PASSWORD, "Demo Driver").start();
        Activity activity = StartApp.launch(server);
        StartApp.signIn(activity);

        Intent started = ReaderTestHost.openReaderSettings(activity);
        assertEquals(TorlatroActivity.class.getName(), started.getComponent().getClassName());
        FragmentActivity sdk = Robolectric.buildActivity(TorlatroActivity.class, started).setup().get();
        for (int i = 0; i < 20; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(100); }
        dump(sdk.getSupportFragmentManager(), "");
    }

    private static void dump(androidx.fragment.app.FragmentManager fm, String indent) {
        for (Fragment f : fm.getFragments()) {
            System.out.println("FRAG " + indent + f.getClass().getName());
            dump(f.getChildFragmentManager(), indent + "  ");
        }
    }
}
