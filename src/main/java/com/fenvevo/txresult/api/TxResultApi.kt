/*
 * Single injected entry point that builds the success and failed result fragments and relays
 * result-screen events to registered callbacks. Events go through one rendezvous channel:
 * sendEvent suspends until a listener coroutine started by registerEventCallback receives the
 * event. When several callbacks are registered, each event reaches only one of them.
 */
package com.fenvevo.txresult.api

import androidx.lifecycle.LifecycleOwner
import com.fenvevo.txresult.api.model.TransactionSuccessScreenData
import com.fenvevo.txresult.failed.TransactionFailedFragment
import com.fenvevo.txresult.success.TransactionSuccessFragment
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel

@Singleton
class TxResultApi @Inject constructor() {
    /**
     * The channel has no buffer, so a send made while no listener is active stays suspended until
     * one starts receiving.
     */
    private val eventChannel = Channel<TxResultScreenEvent>()
    val receiveEventChannel: ReceiveChannel<TxResultScreenEvent> = eventChannel
    
    fun createTransactionSuccessScreen(
        transactionSuccessScreenData: TransactionSuccessScreenData
    ): TransactionResultFragment = TransactionSuccessFragment.newInstance(transactionSuccessScreenData)
    
    fun createTransactionFailedScreen(): TransactionResultFragment = TransactionFailedFragment()
    
    fun registerEventCallback(
        lifecycleOwner: LifecycleOwner,
        callback: TxResultEventListener.TxResultEventCallback
    ) {
        // Create event listener and wait for events until lifecycle Destroyed
        TxResultEventListener(
            eventChannel = this.receiveEventChannel,
            callback = callback
        ).waitForEventsUntilLifecycleDestroyed(lifecycleOwner)
    }
    
    suspend fun sendEvent(event: TxResultScreenEvent) {
        eventChannel.send(event)
    }
}
