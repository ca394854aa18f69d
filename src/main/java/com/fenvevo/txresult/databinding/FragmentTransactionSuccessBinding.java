/*
 * Binds the transaction-success layout to typed fields: the success icon, three text views and a
 * nested binding for the toast-and-buttons block. inflate creates the view from its layout and
 * passes it to bind. bind looks up each child in turn, and builds the nested binding from the
 * included view before it checks the remaining text views. Any missing view stops binding with a
 * NullPointerException.
 */
package com.fenvevo.txresult.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvevo.txresult.R;

public final class FragmentTransactionSuccessBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final ImageView ivSuccess;

    /**
     * Nested binding for the included block, so its buttons and toast are reached through this
     * field.
     */
    public final LayoutToastAndButtonsSuccessBinding notificationAndButtons;

    public final TextView tvAmount;

    public final TextView tvDetails;

    public final TextView tvTransactionSuccessful;

    private FragmentTransactionSuccessBinding(ConstraintLayout rootView, ImageView ivSuccess,
            LayoutToastAndButtonsSuccessBinding notificationAndButtons, TextView tvAmount,
            TextView tvDetails, TextView tvTransactionSuccessful) {
        this.rootView = rootView;
        this.ivSuccess = ivSuccess;
        this.notificationAndButtons = notificationAndButtons;
        this.tvAmount = tvAmount;
        this.tvDetails = tvDetails;
        this.tvTransactionSuccessful = tvTransactionSuccessful;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * The id variable is reassigned before each lookup, so the exception after the nested checks
     * names the first view that was not found; for example, if tv_details is absent, the lookups
     * for icon, block and amount succeed and the message names tv_details.
     */
    public static FragmentTransactionSuccessBinding bind(View rootView) {
        int id = R.id.iv_success;
        ImageView ivSuccess = ViewBindings.findChildViewById(rootView, id);
        if (ivSuccess != null) {
            id = R.id.notification_and_buttons;
            View notificationAndButtons = ViewBindings.findChildViewById(rootView, id);
            if (notificationAndButtons != null) {
                // Binding the nested block can itself throw for views missing inside it, before
                // the remaining text views here are checked.
                LayoutToastAndButtonsSuccessBinding binding =
                        LayoutToastAndButtonsSuccessBinding.bind(notificationAndButtons);
                id = R.id.tv_amount;
                TextView tvAmount = ViewBindings.findChildViewById(rootView, id);
                if (tvAmount != null) {
                    id = R.id.tv_details;
                    TextView tvDetails = ViewBindings.findChildViewById(rootView, id);
                    if (tvDetails != null) {
                        id = R.id.tv_transaction_successful;
                        TextView tvTransactionSuccessful = ViewBindings.findChildViewById(rootView, id);
                        if (tvTransactionSuccessful != null) {
                            return new FragmentTransactionSuccessBinding((ConstraintLayout) rootView, ivSuccess, binding, tvAmount, tvDetails, tvTransactionSuccessful);
                        }
                    }
                }
            }
        }

        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static FragmentTransactionSuccessBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentTransactionSuccessBinding inflate(LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        // Inflated unattached; addView attaches it only when attachToParent is true.
        View view = inflater.inflate(R.layout.fragment_transaction_success, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }

        return bind(view);
    }
}
