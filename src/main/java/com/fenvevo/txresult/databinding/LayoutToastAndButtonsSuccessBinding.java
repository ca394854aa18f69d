/*
 * Binds the block that holds the notification toast and the done, print and send-receipt buttons
 * to typed fields. bind is used both directly and by the success screen binding for its included
 * block; inflate creates a standalone copy from the layout resource.
 */
package com.fenvevo.txresult.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvevo.designlib.circuitui.components.SumUpButton;
import com.fenvevo.designlib.circuitui.components.SumUpNotificationToast;
import com.fenvevo.txresult.R;

public final class LayoutToastAndButtonsSuccessBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final SumUpButton btnDone;

    public final SumUpButton btnPrint;

    public final SumUpButton btnSendReceipt;

    public final SumUpNotificationToast toastNotification;

    private LayoutToastAndButtonsSuccessBinding(ConstraintLayout rootView, SumUpButton btnDone,
            SumUpButton btnPrint, SumUpButton btnSendReceipt,
            SumUpNotificationToast toastNotification) {
        this.rootView = rootView;
        this.btnDone = btnDone;
        this.btnPrint = btnPrint;
        this.btnSendReceipt = btnSendReceipt;
        this.toastNotification = toastNotification;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Lookups run in field order: done, print, send receipt, then toast. The first one that
     * returns null leaves id on that view, so the exception names it. The root must be a
     * ConstraintLayout for the cast to succeed.
     */
    public static LayoutToastAndButtonsSuccessBinding bind(View rootView) {
        int id = R.id.btn_done;
        SumUpButton btnDone = ViewBindings.findChildViewById(rootView, id);
        if (btnDone != null) {
            id = R.id.btn_print;
            SumUpButton btnPrint = ViewBindings.findChildViewById(rootView, id);
            if (btnPrint != null) {
                id = R.id.btn_send_receipt;
                SumUpButton btnSendReceipt = ViewBindings.findChildViewById(rootView, id);
                if (btnSendReceipt != null) {
                    id = R.id.toast_notification;
                    SumUpNotificationToast toastNotification = ViewBindings.findChildViewById(rootView, id);
                    if (toastNotification != null) {
                        return new LayoutToastAndButtonsSuccessBinding((ConstraintLayout) rootView, btnDone, btnPrint, btnSendReceipt, toastNotification);
                    }
                }
            }
        }

        // Reached only when some lookup above failed; a complete layout returns from inside the
        // nested checks.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * Standalone inflate with no parent, so the root gets no parent layout params.
     */
    public static LayoutToastAndButtonsSuccessBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LayoutToastAndButtonsSuccessBinding inflate(LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        // Inflation passes parent for layout params but never attaches; attaching happens by
        // addView only when attachToParent is true.
        View view = inflater.inflate(R.layout.layout_toast_and_buttons_success, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }

        return bind(view);
    }
}
