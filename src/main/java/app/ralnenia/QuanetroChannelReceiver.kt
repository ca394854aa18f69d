/*
 * Feeds each channel value to the receiver, in order, until the channel closes.
 */
package app.ralnenia

import kotlinx.coroutines.channels.ReceiveChannel

suspend fun <T> ReceiveChannel<T>.withChannelReceiver(receiver: ValueReceiver<T>) {
    for (value in this) {
        receiver.accept(value)
    }
}
