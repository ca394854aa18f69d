/*
 * Each record becomes one log line that starts with the provider in brackets and ends with its
 * parameters. Events keep their level by choosing the matching Log priority, metrics go at info,
 * and exceptions go at error with the stack trace attached. Spans are logged only when they end,
 * with their duration.
 */
package com.fenvevo.observabilitylib.core.exporter.tools

import android.util.Log
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.exporter.Exporter
import com.fenvevo.observabilitylib.tracking.event.LogLevel
import com.fenvevo.observabilitylib.tracking.trace.Span

/**
 * Writes every record to the Android log under the tag "Observability".
 */
class ConsoleExporter : Exporter {

    override fun exportEvent(provider: String, name: String, level: LogLevel, parameters: Map<String, LogParameterValue>) {
        val line = "[$provider] event $name ${format(parameters)}"
        when (level) {
            LogLevel.DEBUG -> Log.d(TAG, line)
            LogLevel.INFO -> Log.i(TAG, line)
            LogLevel.WARNING -> Log.w(TAG, line)
            LogLevel.ERROR -> Log.e(TAG, line)
        }
    }

    override fun exportMetric(provider: String, name: String, parameters: Map<String, LogParameterValue>) {
        Log.i(TAG, "[$provider] metric $name ${format(parameters)}")
    }

    override fun exportException(
        provider: String,
        errorCategory: String?,
        throwable: Throwable,
        parameters: Map<String, LogParameterValue>,
    ) {
        // A null category leaves an empty gap, e.g. "[pay] exception  {}".
        Log.e(TAG, "[$provider] exception ${errorCategory.orEmpty()} ${format(parameters)}", throwable)
    }

    override fun spanEnded(provider: String, span: Span, parameters: Map<String, LogParameterValue>) {
        // The duration is the wall-clock difference, e.g. start 1000 and end 1250 give "250ms".
        val duration = span.endTimeMillis - span.startTimeMillis
        Log.i(TAG, "[$provider] span ${span.name} ${duration}ms ${format(parameters)}")
    }

    /**
     * Entries are joined with ", ", e.g. {a=1, b=true}; an empty map prints "{}".
     */
    private fun format(parameters: Map<String, LogParameterValue>): String =
        parameters.entries.joinToString(prefix = "{", postfix = "}") { "${it.key}=${it.value.rawValue}" }

    companion object {
        const val TAG = "Observability"
    }
}
