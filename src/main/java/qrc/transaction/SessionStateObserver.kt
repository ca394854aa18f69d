package qrc.transaction

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import state.observable.Observer

/**
 * Turns the states a session publishes into a flow. The flow ends after the session reaches
 * Completed or Failed, the states it never leaves.
 */
internal class SessionStateObserver : Observer<QrcSession.SessionState> {
    private val channel = Channel<QrcSession.SessionState>(Channel.UNLIMITED)

    val eventFlow: Flow<QrcSession.SessionState> = channel.receiveAsFlow()

    override fun onChanged(state: QrcSession.SessionState) {
        channel.trySend(state)
        if (state is QrcSession.SessionState.Completed || state is QrcSession.SessionState.Failed) {
            channel.close()
        }
    }
}
