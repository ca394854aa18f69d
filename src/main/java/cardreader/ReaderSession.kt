package cardreader

import app.reader.connection.ConnectionType
import mr.k0_2

/**
 * A CommandHandler that also exposes its ConnectionType, which may be null.
 */
interface ReaderSession : CommandHandler {
    val deviceInfo: ConnectionType?
    val deviceInfoFlow: k0_2<ConnectionType>
}
