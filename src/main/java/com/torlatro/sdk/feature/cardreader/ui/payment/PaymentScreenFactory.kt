/*
 * Declares how to pick the next screen from the current fragment class and reader state, and
 * create backs it with a TransitionResolver built from the given providers.
 */
package com.torlatro.sdk.feature.cardreader.ui.payment

import android.content.Context
import androidx.fragment.app.Fragment
import app.navigation.TransitionProvider
import app.navigation.TransitionResolver
import app.navigation.TransitionTarget
import payment.reader.ReaderStateMachine.ReaderState

interface PaymentScreenFactory {
    fun createScreen(context: Context, current: Class<out Fragment>?, state: ReaderState): TransitionTarget?

    companion object {
        fun create(providers: List<TransitionProvider>): PaymentScreenFactory {
            return TransitionResolver(providers)
        }
    }
}
