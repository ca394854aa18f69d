/*
 * Events become Crashlytics breadcrumb lines without their parameters. Exceptions set every
 * parameter as a custom key and are then recorded as non-fatal. Metrics and spans are not handled.
 */
package com.fenvevo.observablib.crashreporting.exception

import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.exporter.Exporter
import com.fenvevo.observabilitylib.tracking.event.LogLevel
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Reports exceptions to Crashlytics as non-fatals and keeps events as Crashlytics log lines.
 */
class CrashlyticsExporter(private val crashlytics: FirebaseCrashlytics) : Exporter {

    override fun exportEvent(provider: String, name: String, level: LogLevel, parameters: Map<String, LogParameterValue>) {
        crashlytics.log("[$provider] $level $name")
    }

    override fun exportException(
        provider: String,
        errorCategory: String?,
        throwable: Throwable,
        parameters: Map<String, LogParameterValue>,
    ) {
        // The keys are set before recording so the report carries them, and they stay set for
        // later reports.
        parameters.forEach { (key, value) -> crashlytics.setCustomKey(key, value.rawValue) }
        crashlytics.recordException(throwable)
    }
}
