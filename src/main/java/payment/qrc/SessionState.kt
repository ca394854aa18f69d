/*
 * Session lifecycle states delivered by createSession; only Active carries data, the
 * QrcSessionInfo describing the open session.
 */
package payment.qrc

import qrc.transaction.QrcSessionInfo

sealed class SessionState {
    object Opening : SessionState()
    class Active(val session: QrcSessionInfo) : SessionState()
    object Idle : SessionState()
    object Expired : SessionState()
    object Closed : SessionState()
    object Paused : SessionState()
    object Resumed : SessionState()
    object Stopped : SessionState()
}
