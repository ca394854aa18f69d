package bluetooth.classic

import bluetooth.ScanEvent

/**
 * Holds a scan event, an exception, or both; each defaults to null.
 */
data class ClassicScanEvent(val event: ScanEvent? = null, val exception: Exception? = null)
