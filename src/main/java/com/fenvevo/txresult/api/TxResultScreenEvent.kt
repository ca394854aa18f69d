/*
 * Closed set of result-screen dismissal events, each tagged with a fixed name.
 */
package com.fenvevo.txresult.api

sealed class TxResultScreenEvent(val name: String) {
    object TxSuccessScreenDismissedEvent : TxResultScreenEvent("SuccessScreenDismissed")
    
    object TxFailedScreenDismissedEvent : TxResultScreenEvent("FailedScreenDismissed")
}
