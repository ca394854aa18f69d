package bluetooth

/**
 * A scanned item together with the kind of change it reports.
 */
data class ScanEvent(
    val type: DeviceChange,
    val item: ScanResult2
)
