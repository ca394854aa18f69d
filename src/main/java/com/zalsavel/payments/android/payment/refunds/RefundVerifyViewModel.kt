/*
 * Keeps pending refunds in a private list that add and remove change under the instance's lock,
 * passing state.update a fresh copy of the list each time.
 */
package com.zalsavel.payments.android.payment.refunds

import store.StateStore

/**
 * The refunds waiting for the user's verification, which the verification screen finds by id.
 */
class RefundVerifyViewModel {

    sealed class LoadState {
        object Empty : LoadState()

        class Loaded(val refunds: List<Refund>) : LoadState()
    }

    val state = StateStore<LoadState>(LoadState.Empty)

    private val refunds = mutableListOf<Refund>()

    @Synchronized
    fun add(refund: Refund) {
        refunds.add(refund)
        state.update(LoadState.Loaded(refunds.toList()))
    }

    @Synchronized
    fun remove(refund: Refund) {
        refunds.remove(refund)
        // An emptied list returns to Empty, not to an empty Loaded.
        state.update(if (refunds.isEmpty()) LoadState.Empty else LoadState.Loaded(refunds.toList()))
    }
}
