package cardreader

import kotlinx.coroutines.flow.StateFlow

/**
 * A reader that keeps track of its link: the connection open now, and the last one it had once
 * that link is closed.
 */
interface StatefulCardReader : CommandHandler {
    val connectionState: StateFlow<Connection?>
    val lastConnection: Connection?

    /**
     * One link to the reader; connectionType names its kind as the payment result reports it.
     */
    interface Connection {
        val connectionType: String
    }
}
