/*
 * Logs each span's name at debug level when it starts and when it ends, each time before passing
 * the span to the delegate; shutdown and forceFlush are passed straight through.
 */
package com.fenvevo.base.analytics.observability.exporters.otel.signal

import com.fenvevo.android.logging.Log
import io.opentelemetry.context.Context
import io.opentelemetry.sdk.common.CompletableResultCode
import io.opentelemetry.sdk.trace.ReadWriteSpan
import io.opentelemetry.sdk.trace.ReadableSpan
import io.opentelemetry.sdk.trace.SpanProcessor

/**
 * Passes span starts and ends to [delegate] and writes them to the debug log.
 */
class DebuggableSpanProcessor(private val delegate: SpanProcessor) : SpanProcessor {

    override fun onStart(parentContext: Context, span: ReadWriteSpan) {
        Log.d("Span started: ${span.name}")
        delegate.onStart(parentContext, span)
    }

    /**
     * Both this and isEndRequired always answer true, so the SDK calls onStart and onEnd for every
     * span, whatever the delegate would need.
     */
    override fun isStartRequired(): Boolean = true

    override fun onEnd(span: ReadableSpan) {
        Log.d("Span ended: ${span.name}")
        delegate.onEnd(span)
    }

    override fun isEndRequired(): Boolean = true

    override fun shutdown(): CompletableResultCode = delegate.shutdown()

    override fun forceFlush(): CompletableResultCode = delegate.forceFlush()
}
