package cardreader

/**
 * What a connected reader is doing at the moment: idle or ready for a payment, or preparing,
 * connecting or processing.
 */
sealed class ReaderOperation {
    object Idle : ReaderOperation()
    object Ready : ReaderOperation()
    object Preparing : ReaderOperation()
    object Connecting : ReaderOperation()
    object Processing : ReaderOperation()
}
