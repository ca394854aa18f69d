/*
 * Connects the shared event channel to a callback by consuming events in a coroutine tied to a
 * lifecycle owner.
 */
package com.fenvevo.txresult.api

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch

class TxResultEventListener(
    private val eventChannel: ReceiveChannel<TxResultScreenEvent>,
    private val callback: TxResultEventCallback
) {
    private suspend fun receiveEvents() {
        // The loop ends only when the channel is closed or the coroutine is cancelled, which
        // lifecycleScope does when the owner is destroyed.
        for (event in eventChannel) {
            callback.onTxResultScreenEvent(event)
        }
    }
    
    fun waitForEventsUntilLifecycleDestroyed(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycleScope.launch {
            receiveEvents()
        }
    }
    
    interface TxResultEventCallback {
        fun onTxResultScreenEvent(event: TxResultScreenEvent)
    }
}
