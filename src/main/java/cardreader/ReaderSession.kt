/*
 * A CommandHandler that also exposes its connection type, both as a nullable current value and as
 * a StateFlow to observe.
 */
package cardreader

import app.reader.connection.ConnectionType
import kotlinx.coroutines.flow.StateFlow

interface ReaderSession : CommandHandler {
    val deviceInfo: ConnectionType?
    val deviceInfoFlow: StateFlow<ConnectionType>
}
