package bluetooth

/**
 * The radio a scan uses. ScanFilter2.matches does not check it.
 */
internal enum class TransportType {
    Classic, LowEnergy
}
