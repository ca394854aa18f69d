/*
 * Binds one row of the reader list. bind finds the reader's icon and name below the LinearLayout
 * root and stores both as public fields for the row to fill in. The inflate overloads inflate the
 * layout and pass its root to bind.
 */
package com.fenvevo.merchant.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvevo.merchant.reader.R;

/** View binding of layout sumup_item_reader: one reader of the selection list: its picture and name. */
public final class SumupItemReaderBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final ImageView ivReaderIcon;

    public final TextView tvReaderName;

    private SumupItemReaderBinding(LinearLayout rootView, ImageView ivReaderIcon, TextView tvReaderName) {
        this.rootView = rootView;
        this.ivReaderIcon = ivReaderIcon;
        this.tvReaderName = tvReaderName;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static SumupItemReaderBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SumupItemReaderBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflated without attaching, so the root still gets layout parameters for the parent. It
        // is attached below only when asked, which needs a non-null parent.
        View view = inflater.inflate(R.layout.sumup_item_reader, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /** Throws NullPointerException naming the first id the layout lacks. */
    public static SumupItemReaderBinding bind(View rootView) {
        int id;
        // A failed lookup breaks out of this block to the throw, with id still set to the view not
        // found. A missing icon throws before the name is looked up.
        missingId: {
            id = R.id.iv_reader_icon;
            ImageView ivReaderIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivReaderIcon == null) {
                break missingId;
            }
            id = R.id.tv_reader_name;
            TextView tvReaderName = ViewBindings.findChildViewById(rootView, id);
            if (tvReaderName == null) {
                break missingId;
            }
            // Both views were found. A root other than a LinearLayout fails the cast.
            return new SumupItemReaderBinding((LinearLayout) rootView, ivReaderIcon, tvReaderName);
        }
        // The message gives the resource name of the id whose view was not found.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
