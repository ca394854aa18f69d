package com.cyridor.dispatch.standin;

import android.os.Environment;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.util.ContextInitializer;
import ch.qos.logback.core.joran.spi.JoranException;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.slf4j.LoggerFactory;

/**
 * Stands in for the device's process environment as the app's logging sees it: the device's init exports
 * EXTERNAL_STORAGE (the shared storage root), which assets/logback.xml names; here it is each test's external
 * storage, and the logging reads its configuration anew for each test, as a new process does. Runs before each
 * test's Application is created (listed in META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin).
 */
public final class ExternalStorageStandIn implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        System.setProperty("EXTERNAL_STORAGE", Environment.getExternalStorageDirectory().getPath());
        LoggerContext logging = (LoggerContext) LoggerFactory.getILoggerFactory();
        logging.reset();
        try {
            new ContextInitializer(logging).autoConfig();
        } catch (JoranException e) {
            throw new IllegalStateException(e);
        }
    }
}
