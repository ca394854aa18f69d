package com.zalsavel.payments.android.ui.util;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Dismisses the given dialog each time onDestroy is called; the dialog is held for the observer's whole
 * life.
 */
public final class AlertDialogLifecycleObserver implements DefaultLifecycleObserver {
    private final AlertDialog dialog;

    public AlertDialogLifecycleObserver(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        dialog.dismiss();
    }
}
