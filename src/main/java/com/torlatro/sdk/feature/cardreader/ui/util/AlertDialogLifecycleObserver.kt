package com.torlatro.sdk.feature.cardreader.ui.util

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Lifecycle observer for [AlertDialog] which dismisses the dialog during
 * [onPause]. It is removed as a lifecycle observer when the [AlertDialog]
 * has been dismissed (see [showWithLifecycle]).
 */
internal class AlertDialogLifecycleObserver(
    private val dialog: AlertDialog
) : DefaultLifecycleObserver {

    /**
     * Dismissing here also fires the dismiss listener set in showWithLifecycle, which removes this
     * observer.
     */
    override fun onPause(owner: LifecycleOwner) {
        dialog.dismiss()
    }
}
