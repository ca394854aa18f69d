/*
 * Binds the transaction-failed layout to typed fields, so callers reach its dismiss button without
 * id lookups. inflate creates the view from the layout resource and hands it to bind, which checks
 * that the required child exists and wraps the root.
 */
package com.fenvevo.txresult.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvevo.designlib.circuitui.components.SumUpButton;
import com.fenvevo.txresult.R;

public final class FragmentTransactionFailedBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final SumUpButton btnDismiss;

    private FragmentTransactionFailedBinding(ConstraintLayout rootView, SumUpButton btnDismiss) {
        this.rootView = rootView;
        this.btnDismiss = btnDismiss;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * The root passed in must be a ConstraintLayout, or the cast below throws ClassCastException.
     */
    public static FragmentTransactionFailedBinding bind(View rootView) {
        int id = R.id.btn_dismiss;
        SumUpButton btnDismiss = ViewBindings.findChildViewById(rootView, id);
        // A missing dismiss button fails here with the id's full resource name in the message, so
        // the field is never null.
        if (btnDismiss == null) {
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(rootView.getResources().getResourceName(id))
            );
        }

        return new FragmentTransactionFailedBinding((ConstraintLayout) rootView, btnDismiss);
    }

    public static FragmentTransactionFailedBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentTransactionFailedBinding inflate(LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attachToRoot false still lets parent supply layout params; attaching is
        // done separately by addView when requested.
        View view = inflater.inflate(R.layout.fragment_transaction_failed, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }

        return bind(view);
    }
}
