/*
 * Logs each span's name, trace id and span id at debug level, then hands the whole batch to the
 * delegate unchanged; flush and shutdown go straight to the delegate.
 */
package com.fenvevo.base.analytics.observability.exporters.otel.signal

import com.fenvevo.android.logging.Log
import io.opentelemetry.sdk.common.CompletableResultCode
import io.opentelemetry.sdk.trace.data.SpanData
import io.opentelemetry.sdk.trace.export.SpanExporter

/**
 * Passes spans to [delegate] and writes each batch and its result to the debug log.
 */
class DebuggableSpanExporter(private val delegate: SpanExporter) : SpanExporter {

    override fun export(spans: Collection<SpanData>): CompletableResultCode {
        spans.forEach { Log.d("Exporting span ${it.name} trace=${it.traceId} span=${it.spanId}") }
        val result = delegate.export(spans)
        // The check waits for the delegate's result to complete, which may happen later, and the
        // caller still gets that same result object.
        result.whenComplete {
            if (!result.isSuccess) Log.w("Exporting ${spans.size} spans failed")
        }
        return result
    }

    override fun flush(): CompletableResultCode = delegate.flush()

    override fun shutdown(): CompletableResultCode = delegate.shutdown()
}
