package usb.wrapper

import kotlinx.coroutines.channels.Channel

/**
 * Returns at once when empty; never suspends or closes the channel.
 */
fun Channel<*>.drainFlow() {
    drainFlowItems(this)
}

private fun <T> drainFlowItems(flow: Channel<T>) {
    // discard every element that is currently buffered
    while (flow.tryReceive().isSuccess) { }
}
