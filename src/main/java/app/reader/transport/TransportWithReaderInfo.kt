/*
 * Pairs an open transport with the reader it reaches, as listed by getTransports.
 */
package app.reader.transport

data class TransportWithReaderInfo(
    val transport: CardReaderTransport,
    val readerInfo: ReaderInfo,
)
