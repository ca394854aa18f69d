/*
 * Checks that ReaderObservabilityAdapter reports a firmware download through the global
 * ObservabilityFactory. A recording Exporter is installed and a reader type is stored in shared
 * preferences. The adapter then logs a successful download that started 125 seconds ago. Exactly
 * one event must be exported, naming the reader provider, the event, the reader type, the step and
 * the download time. The factory is reset after each test because its set-up is global.
 */
package com.fenvevo.merchant.reader.monitoring.reader;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;
import com.fenvevo.observabilitylib.ObservabilityFactory;
import com.fenvevo.observabilitylib.core.LogParameterValue;
import com.fenvevo.observabilitylib.core.exporter.Exporter;
import com.fenvevo.observabilitylib.tracking.event.LogLevel;
import com.fenvevo.observabilitylib.tracking.trace.Span;
import com.fenvevo.observabilitylib.tracking.trace.ThirdPartySpan;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReaderObservabilityAdapterTest {

    /**
     * Filled by the recording exporter with one formatted line per exported event.
     */
    private final List<String> events = new ArrayList<>();

    @After
    public void tearDown() {
        // Reinstalls empty exporter lists so the recorder from this test is not called by later
        // tests that share the factory.
        ObservabilityFactory.setUp(Collections.emptyList(), Collections.emptyList(), false);
    }

    @Test
    public void slowFirmwareDownloadIsReportedAsSixtySecondsOnTheReaderProvider() {
        Exporter recorder = new Exporter() {
            @Override
            public void exportEvent(String provider, String name, LogLevel level,
                    Map<String, ? extends LogParameterValue> parameters) {
                // Flattens each event to provider/name followed by the raw values of three
                // parameters. All three must be present for the event to be recorded.
                events.add(provider + "/" + name + " " + parameters.get("reader_type").getRawValue()
                        + " " + parameters.get("step").getRawValue()
                        + " " + parameters.get("download_time").getRawValue());
            }

            @Override
            public void exportMetric(String provider, String name,
                    Map<String, ? extends LogParameterValue> parameters) {
            }

            @Override
            public void exportException(String provider, String errorCategory, Throwable throwable,
                    Map<String, ? extends LogParameterValue> parameters) {
            }

            @Override
            public ThirdPartySpan spanStarted(String provider, Span span) {
                return null;
            }

            @Override
            public void spanEnded(String provider, Span span,
                    Map<String, ? extends LogParameterValue> parameters) {
            }
        };
        // Only the recorder is registered as an exporter, so the events list sees everything the
        // adapter exports.
        ObservabilityFactory.setUp(Collections.emptyList(), Collections.singletonList(recorder), false);
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("reader", Context.MODE_PRIVATE);
        // The same preferences object is given to ReaderPreferencesManager below, so the stored
        // SOLO is what appears as the reader_type parameter.
        prefs.edit().putString(READER_TYPE_KEY, "SOLO").commit();

        ReaderObservabilityAdapter adapter = new ReaderObservabilityAdapter(
                HiltReaderObservabilityModule.Companion.provideReaderObservability(),
                new ReaderPreferencesManager(prefs));
        // The start time is 125 000 ms before now, but the expected download_time is 60. The
        // reported value is therefore held at 60 seconds rather than the elapsed 125.
        adapter.logFirmwareDownloadEvent(Step.Success.INSTANCE, System.currentTimeMillis() - 125_000L);

        assertEquals(Collections.singletonList("reader/download_firmware SOLO success 60"), events);
    }

    private static final String READER_TYPE_KEY = "reader_type";
}
