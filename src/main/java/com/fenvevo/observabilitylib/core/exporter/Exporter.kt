package com.fenvevo.observabilitylib.core.exporter

import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.tracking.event.LogLevel
import com.fenvevo.observabilitylib.tracking.trace.Span
import com.fenvevo.observabilitylib.tracking.trace.ThirdPartySpan

/**
 * Sends records to one backend. [parameters] are the record's own merged over the modifiers';
 * [provider] names the ObservabilityProvider that logged it. Each kind is ignored unless
 * overridden.
 */
interface Exporter {
    fun exportEvent(provider: String, name: String, level: LogLevel, parameters: Map<String, LogParameterValue>) {}

    fun exportMetric(provider: String, name: String, parameters: Map<String, LogParameterValue>) {}

    fun exportException(
        provider: String,
        errorCategory: String?,
        throwable: Throwable,
        parameters: Map<String, LogParameterValue>,
    ) {}

    /** Called when [span] starts; returns this backend's own span for it, if it keeps one. */
    fun spanStarted(provider: String, span: Span): ThirdPartySpan? = null

    /** Called when [span] ends, with the modifiers' parameters merged under the span's. */
    fun spanEnded(provider: String, span: Span, parameters: Map<String, LogParameterValue>) {}
}
