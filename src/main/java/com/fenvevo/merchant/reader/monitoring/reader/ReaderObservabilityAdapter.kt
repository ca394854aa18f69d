/*
 * Forwards reader events, metrics and exceptions to the injected observability provider. Plain
 * string tag maps become LogEvent and LogMetric objects, and each tag value first goes through
 * observabilityStringValueOrEmpty. Firmware download tracking builds its own tags from the saved
 * reader type, the step name and an optional elapsed time in seconds. It then reuses logEvent, so
 * those tags get the same conversion.
 */
package com.fenvevo.merchant.reader.monitoring.reader

import com.fenvevo.android.logging.Log
import com.fenvevo.base.analytics.observability.observabilityStringValueOrEmpty
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager
import com.fenvevo.observabilitylib.ObservabilityProvider
import com.fenvevo.observabilitylib.tracking.event.LogEvent
import com.fenvevo.observabilitylib.tracking.exception.LogException
import com.fenvevo.observabilitylib.tracking.metric.LogMetric
import javax.inject.Inject

class ReaderObservabilityAdapter @Inject constructor(
    @ReaderObservability private val observabilityProvider: ObservabilityProvider,
    private val readerPreferencesManager: ReaderPreferencesManager,
) : ReaderObservabilityAdapterApi {

    override fun logEvent(name: String, tags: Map<String, String>) {
        val observabilityTags = tags.mapValues { observabilityStringValueOrEmpty(it.value) }
            .toMutableMap()
        val logEvent = LogEvent(name, observabilityTags)
        observabilityProvider.eventLogger.logEventSupport(logEvent)
    }

    override fun logException(message: String)  {
        Log.e(message)
        // The message is also written to the local log, then wrapped in an IllegalStateException
        // so the exception logger receives a throwable.
        val logException = LogException(null, IllegalStateException(message))
        observabilityProvider.exceptionLogger.logExceptionSupport(logException)
    }

    override fun logFirmwareDownloadEvent(step: Step, startDownloadTime: Long?) {
        val tags = mutableMapOf<String, String>()
        // Throws NullPointerException when no reader type is saved, so a reader type must be
        // stored before this is called.
        tags[READER_TYPE] = readerPreferencesManager.getSavedReaderType()!!.name
        // Duration is tagged only when a start time is given; a start 61600 ms ago gives (61600 +
        // 500) / 1000 = 62 seconds, which sanitizeDownloadTime lowers to 60.
        startDownloadTime?.let { startTime ->
            val durationMillis = System.currentTimeMillis() - startTime
            // rounded to the nearest second
            val durationRounded = (durationMillis + 500).toInt() / 1000
            val downloadTimeSeconds = sanitizeDownloadTime(durationRounded)
            tags[DOWNLOAD_TIME] = downloadTimeSeconds.toString()
        }
        tags[STEP] = step.name
        logEvent(EVENT_DOWNLOAD_FIRMWARE, tags)
    }

    /**
     * Clamps only the upper end, so a negative duration from a start time in the future passes
     * through unchanged.
     */
    private fun sanitizeDownloadTime(downloadTime: Int): Int =
        if (downloadTime > MAX_DOWNLOAD_TIME_IN_SECOND) {
            MAX_DOWNLOAD_TIME_IN_SECOND
        } else {
            downloadTime
        }

    override fun logMetric(name: String, tags: Map<String, String>) {
        val observabilityTags = tags.mapValues { observabilityStringValueOrEmpty(it.value) }
            .toMutableMap()
        val logMetric = LogMetric(name, observabilityTags)
        observabilityProvider.metricLogger.logMetricSupport(logMetric)
    }

    companion object {
        private const val EVENT_DOWNLOAD_FIRMWARE = "download_firmware"
        internal const val READER_TYPE = "reader_type"
        private const val STEP = "step"
        private const val DOWNLOAD_TIME = "download_time"
        private const val MAX_DOWNLOAD_TIME_IN_SECOND = 60
    }
}
