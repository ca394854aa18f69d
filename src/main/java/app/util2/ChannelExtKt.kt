package app.util2

import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.channels.SendChannel

/**
 * Only ClosedSendChannelException is swallowed, and the object is then dropped.
 */
suspend fun <T> SendChannel<T>.safeSend(obj: T) {
    try {
        send(obj)
    }
    catch(e: ClosedSendChannelException) {
        // Sending to a closed channel is ignored.
    }
}
