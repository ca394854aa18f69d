package com.fenvevo.merchant.reader.monitoring.reader

/**
 * Sends the reader's logs, events and metrics to observability; a no-op stub may stand behind it.
 */
interface ReaderObservabilityAdapterApi {
    fun logEvent(name: String, tags: Map<String, String>)

    fun logException(message: String)

    fun logFirmwareDownloadEvent(step: Step, startDownloadTime: Long?)

    fun logMetric(name: String, tags: Map<String, String>)
}
