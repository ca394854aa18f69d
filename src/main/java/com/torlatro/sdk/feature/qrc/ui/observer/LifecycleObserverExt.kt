/*
 * Registers a one-shot lifecycle observer that, on the first event whose target state is
 * DESTROYED, unregisters itself and then runs the block, so the block runs at most once.
 */
package com.torlatro.sdk.feature.qrc.ui.observer

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal inline fun Lifecycle.runOnDestroy(crossinline block: () -> Unit) = addObserver(object : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event.targetState == Lifecycle.State.DESTROYED) {
            removeObserver(this)
            block()
        }
    }
})
