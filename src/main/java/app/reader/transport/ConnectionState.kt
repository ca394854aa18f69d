package app.reader.transport

/**
 * Whether a wired transport to the reader is available: Connected carries it; Disconnected means
 * the reader is to be reached over Bluetooth.
 */
internal sealed class ConnectionState {
    class Connected(val transport: CardReaderTransport) : ConnectionState()

    object Disconnected : ConnectionState()
}
