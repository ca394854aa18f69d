package com.fenvevo.merchant.helpers;

import android.app.Activity;
import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import com.fenvevo.merchant.R;

/**
 * The "processing" dialog shown while a request is out; it can't be cancelled by the merchant.
 */
public final class ProgressDialogHelper {
    private ProgressDialogHelper() {
    }

    public static Dialog getProcessingDialog(Activity activity) {
        Dialog dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.sumup_processing)
                .setCancelable(false)
                .create();
        dialog.show();
        return dialog;
    }
}
