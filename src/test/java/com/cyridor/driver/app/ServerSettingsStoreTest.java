package com.cyridor.driver.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.cyridor.driver.settings.ServerSettings;
import com.cyridor.driver.settings.ServiceServerSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The debug server switch keeps the server settings here; the start reads them back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerSettingsStoreTest {

    private static ServerSettings standIn(int port) {
        ServerSettings settings = new ServerSettings("http", "127.0.0.1");
        settings.auth_server.use_auth_server = false;
        settings.service_server = new ServiceServerSetting("http", "127.0.0.1", port);
        settings.debug = true;
        return settings;
    }

    @Test
    public void savedSettingsAreReadBackUntilCleared() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ServerSettings defaults = ServerSettingsStore.getSettings(context);
        assertEquals("admin.fleet.example", defaults.auth_server.domain);
        assertTrue(defaults.auth_server.use_auth_server);

        ServerSettingsStore.saveSettings(context, standIn(18080));
        ServerSettings loaded = ServerSettingsStore.getSettings(context);
        assertFalse(loaded.auth_server.use_auth_server);
        assertEquals("127.0.0.1", loaded.service_server.domain);
        assertEquals(18080, loaded.service_server.port);
        assertEquals("http", loaded.service_server.protocol);
        assertTrue(loaded.debug);

        ServerSettingsStore.clearSettings(context);
        // After clearing, the default auth domain is back, so nothing saved is read any more.
        assertEquals("admin.fleet.example", ServerSettingsStore.getSettings(context).auth_server.domain);
    }

    @Test
    public void theSettingsFileWinsOverTheStoredSettings() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ServerSettingsStore.saveSettings(context, standIn(18080));
        File file = new File(Environment.getExternalStorageDirectory(), ".tcdriver/server_settings.json");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("{\"auth_server\":{\"protocol\":\"https\",\"domain\":\"admin-t1.dispatch.example\",\"use_auth_server\":true},"
                    + "\"service_server\":{\"protocol\":\"https\",\"domain\":\"\",\"port\":9090}}").getBytes(StandardCharsets.UTF_8));
        }
        try {
            ServerSettings loaded = ServerSettingsStore.getSettings(context);
            assertEquals("admin-t1.dispatch.example", loaded.auth_server.domain);
            assertTrue(loaded.auth_server.use_auth_server);
        } finally {
            file.delete();
        }
    }

    @Test
    public void aBrokenSettingsFileFallsBackToTheStoredSettings() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ServerSettingsStore.saveSettings(context, standIn(18081));
        File file = new File(Environment.getExternalStorageDirectory(), ".tcdriver/server_settings.json");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not json".getBytes(StandardCharsets.UTF_8));
        }
        try {
            // Port 18081 differs from the 18080 of the other tests, so this value can only come
            // from this test's save.
            assertEquals(18081, ServerSettingsStore.getSettings(context).service_server.port);
        } finally {
            file.delete();
        }
    }
}
