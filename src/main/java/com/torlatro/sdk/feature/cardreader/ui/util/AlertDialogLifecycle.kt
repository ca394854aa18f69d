package com.torlatro.sdk.feature.cardreader.ui.util

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner

/**
 * Shows an [AlertDialog], then monitors [lifecycleOwner] for lifecycle events.
 * Specifically monitors the [Lifecycle.Event.ON_PAUSE] event so that the
 * [AlertDialog] can be dismissed at the same time as [lifecycleOwner] pauses.
 */
fun AlertDialog.showWithLifecycle(lifecycleOwner: LifecycleOwner) {
    val dialogLifecycleObserver = AlertDialogLifecycleObserver(this)
    // Any dismissal, not only one from onPause, removes the observer.
    setOnDismissListener {
        lifecycleOwner.lifecycle.removeObserver(dialogLifecycleObserver)
    }

    show()

    // Added after show(), so the dialog is already showing when a pause dismisses it.
    lifecycleOwner.lifecycle.addObserver(dialogLifecycleObserver)
}
