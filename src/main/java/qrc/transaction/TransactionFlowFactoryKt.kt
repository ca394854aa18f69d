/*
 * Builds the NotAuthenticated failure emitted when user data is missing; it carries no session.
 */
package qrc.transaction

import java.util.UUID

private fun buildFlow(id: UUID): TransactionFlow {
    return TransactionFlow(
        state = QrcSession.SessionState.Failed(id = id,reason = CancelReason.NotAuthenticated)
    )
}

internal fun createFlow(id: UUID) = buildFlow(id)
