/*
 * Checks ObservabilityWrapperImpl.init against the ObservabilityFactory it configures. With every
 * remote flag on, an event logged through the "identity" provider shows up in the Robolectric log
 * under the "Observability" tag and as a line in a JSON-lines outbox under the app's files
 * directory. With every flag off, the factory is first reset to no exporters and the same event
 * leaves neither trace. Flags is a RemoteConfig that answers every boolean flag lookup with a
 * single value.
 */
package com.fenvevo.base.analytics.observability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.analyticskit.model.RemoteFeatureConfiguration;
import com.fenvevo.base.analytics.model.AppConfiguration;
import com.fenvevo.base.analytics.observability.modifiers.AppExceptionModifier;
import com.fenvevo.base.analytics.observability.modifiers.LocaleModifier;
import com.fenvevo.base.common.util.LocaleUtils;
import com.fenvevo.observabilitylib.ObservabilityFactory;
import com.fenvevo.observabilitylib.core.LogParameterValue;
import com.fenvevo.observabilitylib.core.modifier.Modifier;
import com.fenvevo.observabilitylib.tracking.event.LogEvent;
import com.fenvevo.observabilitylib.tracking.event.LogLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** Observability events reach the exporters the wrapper sets up: the log and the monitoring outbox. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ObservabilityWrapperImplTest {

    /**
     * The outbox is looked up under this context's files directory in both tests.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eventIsExportedToLogAndOutboxWithModifierParameters() throws Exception {
        // LinkedHashSet keeps the two modifiers in the order they were added.
        Set<Modifier> modifiers = new LinkedHashSet<>();
        modifiers.add(new LocaleModifier(new LocaleUtils()));
        modifiers.add(new AppExceptionModifier());
        // Flags(true) makes every boolean and cached boolean flag read true.
        new ObservabilityWrapperImpl(new Flags(true), new AppConfiguration(false), null, context, modifiers).init();

        // The event carries one boolean parameter, success, which the log check expects rendered
        // as success=true.
        ObservabilityFactory.getProvider("identity").getEventLogger().logEventSupport(new LogEvent(
                "mobile_login",
                Collections.singletonMap("success", new LogParameterValue.BooleanLiteral(true)),
                LogLevel.INFO));

        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Observability")) {
            // The |= means any single matching entry passes, and other entries under the tag are
            // ignored.
            logged |= item.msg.startsWith("[identity] event mobile_login") && item.msg.contains("success=true");
        }
        assertTrue(logged);

        File outbox = new File(context.getFilesDir(), "pythia/outbox.jsonl");
        String line = "";
        // The outbox is polled up to 50 times at 50 ms, about 2.5 s, since the line may be written
        // after logEventSupport returns; a file that exists but is still empty counts as not
        // written.
        for (int i = 0; i < 50 && line.isEmpty(); i++) {
            if (outbox.exists()) {
                line = new String(Files.readAllBytes(outbox.toPath()), StandardCharsets.UTF_8);
            }
            if (line.isEmpty()) {
                Thread.sleep(50);
            }
        }
        // The content is passed as the assertion message so that a failure shows it; only the name
        // and level fragments are checked, not the whole line.
        assertTrue(line, line.contains("\"name\":\"mobile_login\""));
        assertTrue(line, line.contains("\"level\":\"INFO\""));
    }

    @Test
    public void nothingIsSetUpWhenRemoteConfigTurnsObservabilityOff() {
        // The factory is reached through static calls, so it is reset to empty exporter lists
        // first and no setup from another test carries over.
        ObservabilityFactory.setUp(Collections.emptyList(), Collections.emptyList(), false);
        new ObservabilityWrapperImpl(new Flags(false), new AppConfiguration(false), null, context,
                Collections.<Modifier>emptySet()).init();

        ObservabilityFactory.getProvider("identity").getEventLogger().logEventSupport(
                new LogEvent("mobile_login", Collections.emptyMap(), LogLevel.INFO));

        assertEquals(0, ShadowLog.getLogsForTag("Observability").size());
        assertFalse(new File(context.getFilesDir(), "pythia/outbox.jsonl").exists());
    }

    /** Remote config whose boolean flags all read [enabled]. */
    private static final class Flags implements RemoteConfig {
        /**
         * Only the boolean lookups read this value; the other lookups return null and the last
         * fetch time reads 0.
         */
        private final boolean enabled;

        Flags(boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * isEnabled reports true whatever enabled holds, so only the flag lookups tell the two
         * tests apart.
         */
        @Override public boolean isEnabled() { return true; }
        @Override public void setEnabled(boolean value) { }
        @Override public void fetch(long minimumIntervalSeconds) { }
        @Override public void clearCache() { }
        @Override public boolean boolForIdentifier(String identifier) { return enabled; }
        @Override public Long longForIdentifier(String identifier) { return null; }
        @Override public Double doubleForIdentifier(String identifier) { return null; }
        @Override public String stringForIdentifier(String identifier) { return null; }
        @Override public boolean cachedBoolForIdentifier(String identifier) { return enabled; }
        @Override public Long cachedLongForIdentifier(String identifier) { return null; }
        @Override public Double cachedDoubleForIdentifier(String identifier) { return null; }
        @Override public String cachedStringForIdentifier(String identifier) { return null; }
        @Override public RemoteFeatureConfiguration remoteFeatureConfigurationForIdentifier(String identifier) { return null; }
        @Override public long lastSuccessfulFetchTimeMillis() { return 0L; }
    }
}
