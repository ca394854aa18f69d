/*
 * Starts the observability library when remote config allows it, handing it the injected modifier
 * set and a list of exporters. init is the only entry point, and when the observabilitykit_enabled
 * flag is off nothing is set up and no exporter is created. The exporter list always holds
 * console, Crashlytics and Pythia exporters, and its fourth entry is either an OpenTelemetry span
 * exporter or null.
 */
package com.fenvevo.base.analytics.observability

import android.content.Context
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.fenvevo.analyticskit.RemoteConfig
import com.fenvevo.base.analytics.model.AppConfiguration
import com.fenvevo.observabilitylib.ObservabilityFactory
import com.fenvevo.observabilitylib.core.exporter.Exporter
import com.fenvevo.observabilitylib.core.exporter.tools.ConsoleExporter
import com.fenvevo.observabilitylib.core.modifier.Modifier
import com.fenvevo.observabilitylib.instrumentation.span.OtelSpanExporter
import com.fenvevo.observabilitylib.monitoring.pythia.PythiaExporter
import com.fenvevo.observablib.crashreporting.exception.CrashlyticsExporter
import io.opentelemetry.sdk.OpenTelemetrySdk
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ObservabilityWrapperImpl @Inject constructor(
    private val remoteConfig: RemoteConfig,
    private val appConfiguration: AppConfiguration,
    private val openTelemetrySdk: OpenTelemetrySdk?,
    private val context: Context,
    private val modifiers : Set<@JvmSuppressWildcards Modifier>
) : ObservabilityWrapper {

    /**
     * Called only from init, so PythiaExporter.createAndStart runs only once observability is
     * enabled.
     */
    private fun observabilityLibExporters(): List<Exporter?> = listOf(
        ConsoleExporter(),
        CrashlyticsExporter(FirebaseCrashlytics.getInstance()),
        PythiaExporter.createAndStart(context, appConfiguration.isInternalBuild),
        if (!remoteConfig.boolForIdentifier(REMOTE_CONFIG_OTEL_ENABLED) || openTelemetrySdk == null) {
            // Null when the OpenTelemetry flag is off or the SDK provider returned null; the list
            // keeps this null entry, since it is typed List<Exporter?>.
            null
        } else {
            OtelSpanExporter(openTelemetrySdk.getTracer(OTEL_INSTRUMENTATION_NAME, SNAPSHOT))
        }
    )

    override fun init() {
        if (remoteConfig.boolForIdentifier(REMOTE_CONFIG_OBSERVABILITY_ENABLED)) {
            ObservabilityFactory.setUp(
                modifiers = modifiers.toList(),
                obsExporters = observabilityLibExporters(),
                isInternal = appConfiguration.isInternalBuild
            )
        }
    }

    companion object {
        private const val REMOTE_CONFIG_OBSERVABILITY_ENABLED = "observabilitykit_enabled"
        private const val REMOTE_CONFIG_OTEL_ENABLED = "open_telemetry_enabled"
        private const val OTEL_INSTRUMENTATION_NAME = "merchant-app"
        private const val SNAPSHOT = "1.0.0"
    }
}
