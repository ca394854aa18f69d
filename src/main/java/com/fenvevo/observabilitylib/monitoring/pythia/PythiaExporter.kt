/*
 * Each record is built as a JSON object on the calling thread and then appended as one line by a
 * single-thread executor. Lines therefore land in the order the exports were called, and the file
 * write stays off the caller's thread. Spans are not written. Instances come only from
 * createAndStart.
 */
package com.fenvevo.observabilitylib.monitoring.pythia

import android.content.Context
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.exporter.Exporter
import com.fenvevo.observabilitylib.tracking.event.LogLevel
import org.json.JSONObject
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Keeps events, metrics and exceptions for the monitoring backend in an outbox file (one JSON
 * object a line), written on its own thread. Debug events are kept on internal builds only.
 */
class PythiaExporter private constructor(
    private val outbox: File,
    private val isInternal: Boolean,
    private val executor: ExecutorService,
) : Exporter {

    override fun exportEvent(provider: String, name: String, level: LogLevel, parameters: Map<String, LogParameterValue>) {
        // A DEBUG event on a non-internal build stops here and writes nothing; INFO and higher
        // levels go on.
        if (level == LogLevel.DEBUG && !isInternal) return
        write("event", provider, name, parameters) { put("level", level.name) }
    }

    override fun exportMetric(provider: String, name: String, parameters: Map<String, LogParameterValue>) {
        write("metric", provider, name, parameters) {}
    }

    override fun exportException(
        provider: String,
        errorCategory: String?,
        throwable: Throwable,
        parameters: Map<String, LogParameterValue>,
    ) {
        // The category serves as the record's name, empty when null, and the throwable is kept
        // only as its class name and message.
        write("exception", provider, errorCategory.orEmpty(), parameters) {
            put("error", throwable.javaClass.name)
            put("message", throwable.message.orEmpty())
        }
    }

    private fun write(
        kind: String,
        provider: String,
        name: String,
        parameters: Map<String, LogParameterValue>,
        extra: JSONObject.() -> Unit,
    ) {
        // The time is taken here, so it marks the export call, not the moment the line is written.
        val record = JSONObject()
            .put("kind", kind)
            .put("provider", provider)
            .put("name", name)
            .put("time", System.currentTimeMillis())
            .put("parameters", JSONObject(parameters.mapValues { it.value.rawValue }))
            .apply(extra)
        executor.execute { outbox.appendText(record.toString() + "\n") }
    }

    companion object {
        private const val OUTBOX_DIR = "pythia"
        private const val OUTBOX_FILE = "outbox.jsonl"

        @JvmStatic
        fun createAndStart(context: Context, isInternal: Boolean): PythiaExporter {
            // The directory is made first because appendText does not create missing parent
            // directories.
            val dir = File(context.filesDir, OUTBOX_DIR).apply { mkdirs() }
            return PythiaExporter(File(dir, OUTBOX_FILE), isInternal, Executors.newSingleThreadExecutor())
        }
    }
}
