/*
 * Pairs a session state with the session that produced it, if any.
 */
package qrc.transaction

internal data class TransactionFlow(
    val state: QrcSession.SessionState,
    val transaction: QrcFlow? = null
)
