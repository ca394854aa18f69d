/*
 * Exposes reader availability as an observable: Idle, Empty, or Readers carrying a list of
 * ReaderSnapshot.
 */
package com.torlatro.sdk.feature.cardreader.payment

import app.cardpayment.ReaderSnapshot
import state.observable.Observable

/**
 * A wrapper interface for readers event
 */
interface ReadersProviderHolder {

    sealed class ReadersState {

        object Idle : ReadersState()
        class Readers(val readers: List<ReaderSnapshot>) : ReadersState()
        object Empty : ReadersState()
    }

    val state: Observable<ReadersState>
}
