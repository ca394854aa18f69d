/*
 * Snapshot of the printer link state, with two derived checks that combine its flags.
 */
package gardaria.printer

data class ConnectionStatus(
    val isStarted: Boolean = false,
    val isConnected: Boolean = false,
    val hasResponse: Boolean = false,
    val printerOnline: Boolean = false,
) {
    /**
     * True once started but before the printer is reported online, whatever the connection flags
     * say.
     */
    fun isStartedWithoutPrinter(): Boolean = isStarted && !printerOnline
    fun isStartedNotReady(): Boolean = isStarted && (!isConnected || !hasResponse)

    override fun toString(): String =
        "ConnectionChanged{ isStarted = '$isStarted', isConnected = '$isConnected', hasResponse = '$hasResponse', printerOnline = '$printerOnline' }"
}
